/*
 * MIDlet entry point that builds the single SudokuCanvas and keeps itself in a static field, so
 * exitGame can end the application from anywhere. It shows the canvas on start and asks the canvas
 * to release its resources when the application is released.
 */
package sudoku;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import app.midlet.BaseMidlet;

public class sudokugame extends BaseMidlet {
	static sudokugame instance;
    public sudokugame() {
    	canvas=new SudokuCanvas(this);
      instance=this;
      display = Display.getDisplay(this);
    }

	public void destroyApp(boolean flag){}

	public void releaseResources() throws MIDletStateChangeException
	{
		canvas.releaseAll();
	}

	public void onStart() {
		display.setCurrent(canvas);
	}

	public void pauseApp() {}


    public static void exitGame(){
      instance.notifyDestroyed();
    }
    SudokuCanvas canvas;
    public void showScreen()
    {
    	onStart();
    }
}
