/*
 * Runs the image loading that SudokuCanvas.loadMode selects on its own thread: UI images for the
 * menu mode, board images for the board mode, and nothing for the story mode.
 */
package sudoku;

class LoadThread extends Thread
{

 LoadThread(SudokuCanvas maincanvas)
 {
     canvas = maincanvas;
 }

 public void run()
 {
     if(canvas.loadMode == SudokuCanvas.LOAD_MENU)
     {
         canvas.loadUiImages();
     } else
     if(canvas.loadMode == SudokuCanvas.LOAD_BOARD)
     {
         canvas. loadBoardImages();
     } else
     if(canvas.loadMode == SudokuCanvas.LOAD_STORY)
     {
     }
 }

 private final SudokuCanvas canvas;
}
