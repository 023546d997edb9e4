/*
 * Loads one board's givens, marks its empty cells editable, lays out the note positions and
 * restarts the shared game clock. The canvas then feeds it cells 1 to 81 and the cursor cell every
 * frame.
 */
package sudoku;

import java.io.IOException;
import java.io.InputStream;

/**
 * One board, read from a resource of 81 digits in rows (0 for an empty cell). Each frame the
 * canvas hands every cell to updateCell, which counts the cells whose digit no other cell of its
 * row, column or box repeats; after a key has changed the board, markSelected publishes that count
 * as solvedCount, which is 81 only for a correctly filled board. tick keeps the play time.
 */
public class SudokuBoard {
    public int[][] values = new int[9][9];
    public boolean[][] editable = new boolean[9][9];
    public boolean[][] noteMode = new boolean[9][9];
    public int[][][] notes = new int[9][9][9];
    public int[][] noteOffsets = new int[9][2];
    public boolean changed;
    public int solvedCount;
    private int count;

    public SudokuBoard(String name) {
        InputStream in = getClass().getResourceAsStream("/" + name);
        try {
            int cell = 0;
            int c;
            // Non-digit bytes such as line breaks are skipped, and reading stops after 81 digits.
            // A shorter resource leaves the remaining cells at 0 and not editable.
            while (cell < 81 && (c = in.read()) != -1) {
                if (c >= '0' && c <= '9') {
                    values[cell / 9][cell % 9] = c - '0';
                    // Only cells given as 0 take keys; a given digit stays fixed.
                    editable[cell / 9][cell % 9] = c == '0';
                    cell++;
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Notes are 3x5-pixel digits in a 3x3 pattern inside the 11-pixel cell, placed from the
        // cell's origin plus the 2 pixels that paintGrid adds.
        for (int k = 0; k < 9; k++) {
            // For example, k = 4 gives the offset (2, 1) and k = 8 gives (6, 4).
            noteOffsets[k][0] = (k % 3) * 4 - 2;
            noteOffsets[k][1] = (k / 3) * 3 - 2;
        }
        // Every new board restarts the shared timer at 0:00.
        GameTimer.getInstance().start();
    }

    public void updateCell(int n) {
        if (n == 1) {
            // Cell 1 opens a new pass, so the count is complete only after the canvas has handed
            // over cells 1 through 81 in order.
            count = 0;
        }
        // n is 1-based: n = 10 gives row 1, column 0.
        int row = (n - 1) / 9;
        int col = (n - 1) % 9;
        int v = values[row][col];
        if (v == 0) {
            return;
        }
        for (int i = 0; i < 9; i++) {
            // i walks the 3x3 box. For row 4, column 7 the box starts at (3, 6), and i = 5 gives
            // (4, 8).
            int r = row / 3 * 3 + i / 3;
            int c = col / 3 * 3 + i % 3;
            // Each test skips the cell itself. One repeat anywhere in the row, column or box keeps
            // this cell out of the count, and both copies of a repeated digit are left out.
            if ((i != col && values[row][i] == v) || (i != row && values[i][col] == v)
                    || ((r != row || c != col) && values[r][c] == v)) {
                return;
            }
        }
        count++;
    }

    /**
     * Called after the grid with the cursor's cell, the only cell a key changes: once a key has
     * been handled there, the count just taken over the changed board becomes solvedCount.
     */
    public void markSelected(int cellIndex) {
        if (changed) {
            solvedCount = count;
            changed = false;
        }
    }

    public void tick() {
        GameTimer.getInstance().update();
    }
}
