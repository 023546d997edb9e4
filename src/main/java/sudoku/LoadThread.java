package sudoku;

class LoadThread extends Thread
{

 LoadThread(SudokuCanvas maincanvas)
 {
     canvas = maincanvas;
 }

 public void run()
 {
     if(canvas.loadMode == 1)
     {
         canvas.loadUiImages();
     } else
     if(canvas.loadMode == 2)
     {
         canvas. loadBoardImages();
     } else
     if(canvas.loadMode == 3)
     {
     }
 }

 private final SudokuCanvas canvas;
}
