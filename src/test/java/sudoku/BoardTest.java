/*
 * Plays free-mode boards of the first level through the real canvas. It covers keys and cursor
 * movement, notes, the paused clock, a finished board's result screen and record table, a wrong
 * digit that keeps the board open, and the ranking of times in a level's five-slot table.
 */
package sudoku;

import java.util.Calendar;

import org.junit.Test;

import static org.junit.Assert.*;
import static sudoku.Play.*;

public class BoardTest {
    /**
     * The primary board's solution in row order; fillAllButOne types its digits into the editable
     * cells.
     */
    static final String PRIMARY = "462813975195627348873594126516482739924376581738951462281739654349265817657148293";

    private static Play freePlay() throws Exception {
        Play play = start();
        register();
        play.saveMenuRow(2);
        play.until(BOARD);
        return play;
    }

    @Test
    public void aCorrectlyFilledBoardEndsOnTheResultWithItsTimeAndRank() throws Exception {
        Play play = freePlay();
        SudokuBoard board = (SudokuBoard) play.get("board");
        // Left and right wrap within the row; up and down stop at the edges.
        assertEquals(1, play.getInt("cellIndex"));
        play.press(UP, LEFT);
        assertEquals(9, play.getInt("cellIndex"));
        // RIGHT wraps cell 9 back to 1, and the nine DOWN moves stop at the bottom row, cell 73.
        play.press(RIGHT, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(73, play.getInt("cellIndex"));
        // A given cell keeps its digit; in note mode a digit becomes a note.
        play.moveTo(0);
        play.press('7');
        assertEquals(4, board.values[0][0]);
        play.press(RIGHT, RIGHT, '*', '3', '5');
        assertEquals(0, board.values[0][2]);
        // The note for digit d sits at index d - 1 and holds d.
        assertEquals(3, board.notes[0][2][2]);
        assertEquals(5, board.notes[0][2][4]);
        play.press('#', '9');
        assertEquals(9, board.values[0][2]);
        play.press(CLEAR);
        assertEquals(0, board.values[0][2]);
        // The pause menu stops the clock.
        play.press(SOFT_LEFT);
        assertTrue(((Boolean) play.get("pauseActive")).booleanValue());
        Thread.sleep(1100);
        play.press(FIRE);
        assertFalse(((Boolean) play.get("pauseActive")).booleanValue());
        // The 1.1 s spent in the pause menu does not count, so the clock still shows 0 seconds.
        assertEquals(0, GameTimer.getInstance().seconds);

        int last = play.fillAllButOne(PRIMARY);
        assertEquals(BOARD, play.state());
        // Waiting over a second before the last digit makes the time at least 1, which the score
        // check needs.
        Thread.sleep(1100);
        play.press(last);
        play.until(RESULT);
        int score = play.getInt("scoreValue");
        assertTrue(score >= 1 && score < 10);
        assertEquals(1, SystemInfo.getInstance().rank);
        // Tables are read from index 1; the first entry in a fresh store takes slot 1.
        assertEquals(score, ((int[]) play.get("recordTimes"))[1]);
        // The table shows the month and day the time was set.
        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, the stored month from 1.
        assertEquals(now.get(Calendar.MONTH) + 1, ((int[]) play.get("recordMonths"))[1]);
        assertEquals(now.get(Calendar.DATE), ((int[]) play.get("recordDays"))[1]);
        play.press(FIRE);
        assertEquals(MAIN_MENU, play.state());
    }

    @Test
    public void aRepeatedDigitKeepsTheBoardOpenUntilItIsCleared() throws Exception {
        Play play = freePlay();
        int last = play.fillAllButOne(PRIMARY);
        // Any digit but the solution's: 9 becomes 8, and other digits go up by one.
        int wrong = last == '9' ? '8' : last + 1;
        play.press(wrong);
        play.frames(3);
        assertEquals(BOARD, play.state());
        assertTrue(((SudokuBoard) play.get("board")).solvedCount < 81);
        play.press(CLEAR, last);
        play.until(RESULT);
        // The pause menu's second item quits a board to the title menu.
        play.press(FIRE);
        play.saveMenuRow(2);
        play.until(BOARD);
        play.press(SOFT_LEFT, DOWN, FIRE);
        play.until(MAIN_MENU);
    }

    @Test
    public void aLevelsTableKeepsItsFiveBestTimesAndRanksASlowerOneNowhere() throws Exception {
        start();
        int[] times = {50, 30, 40, 10, 20, 60, 5, 45};
        // Trace: 50 and 30 each enter first. 40 is second of 30, 40, 50. 10 is first and 20
        // second. 60 is slower than a full table and gets 0. 5 is first and pushes out 50. 45 is
        // slower than all five left.
        int[] ranks = {1, 1, 2, 1, 2, 0, 1, 0};
        int[] table = null;
        for (int i = 0; i < times.length; i++) {
            SystemInfo.getInstance().rank = 0;
            // A new GameState each time shows that the table lives in the record store, not in the
            // object.
            table = new GameState("primary").rankScores(times[i]);
            assertEquals("rank of " + times[i], ranks[i], SystemInfo.getInstance().rank);
        }
        int[] best = {5, 10, 20, 30, 40};
        for (int i = 0; i < 5; i++) {
            assertEquals(best[i], table[i + 1]);
        }
        // A time that enters nowhere leaves the best time in place.
        assertEquals(best[0], new GameState("primary").rankScores(10000)[1]);
    }
}
