/*
 * Abstract MIDlet base that routes the lifecycle through overridable hooks: startApp calls
 * onStart, and destroyApp calls releaseResources, clears the current displayable and reports
 * destruction. Subclasses must supply showScreen.
 */
package app.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class BaseMidlet extends MIDlet {
	public Display display;
	public BaseMidlet() {
	}
	
	protected void startApp() throws MIDletStateChangeException {
		onStart();
	}
	
	public void onStart() throws MIDletStateChangeException{
	}
	
	public abstract void showScreen();
		
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		releaseResources();
		 
		Display.getDisplay( this ).setCurrent( null ) ;
		notifyDestroyed();
		
	}
	
	/**
	 * Any exception raised during shutdown is swallowed, so quit never throws.
	 */
	public void quit(){
		try{
			destroyApp(false);
			notifyDestroyed();
		}
		catch( Exception e ){
		}
	}

	public void releaseResources() throws MIDletStateChangeException {

	}
}
