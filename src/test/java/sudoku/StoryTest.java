/*
 * Plays whole story runs by key presses through Play and checks screen ids, SystemInfo fields and
 * the "sudoku_story" record store. Three solved grids tell firstEditable which cells to try digits
 * on. Later stages are reached by setting SystemInfo.storyProgress, writing it with
 * GameState.updateSlot(1) and restarting, so each test begins from its own saved progress.
 */
package sudoku;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;
import static sudoku.Play.*;

public class StoryTest {
    /**
     * Each string gives a solved grid's 81 digits row by row, so index cell is row cell / 9,
     * column cell % 9. For example, cell 10 is row 1, column 1.
     */
    static final String START = "593846217126759834478231956651478329934512678782693541247965183365187492819324765";
    static final String TOP = "641859723573241896982763145316924587428375619795186234159632478267498351834517962";
    static final String MIDDLE = "296148357174395682358672941623854179985731264417269538742516893531987426869423715";

    /**
     * Scans cells from 0 and returns the first that is editable and whose answer is digit. The
     * loop has no bound, so it relies on such a cell existing.
     */
    private static int firstEditable(Play play, String solution, char digit) {
        SudokuBoard board = (SudokuBoard) play.get("board");
        for (int cell = 0; ; cell++) {
            if (board.editable[cell / 9][cell % 9] && solution.charAt(cell) == digit) {
                return cell;
            }
        }
    }

    /** Title item 1, save menu row one, then a row of the continue menu. */
    private static void continueMenuRow(Play play, int row) throws InterruptedException {
        play.saveMenuRow(1);
        assertEquals(CONTINUE_MENU, play.state());
        // Row 1 needs no move, row 2 one DOWN; any other value also picks row 1.
        if (row == 2) {
            play.press(DOWN);
        }
        play.press(FIRE);
    }

    @Test
    public void aNewStoryRunsThroughStageOneToStageTwoAndSavesItsProgress() throws Exception {
        Play play = start();
        register();
        continueMenuRow(play, 1);
        play.until(STORY);
        assertEquals(411, play.getInt("screenId"));
        play.press(FIRE);
        assertEquals(1, play.getInt("selectedIndex"));
        play.press(FIRE);
        assertEquals(412, play.getInt("screenId"));
        // Thirteen fires, then a wait for STORY, must land on screen 413, which is also recorded
        // as storyProgress.
        for (int i = 0; i < 13; i++) {
            play.press(FIRE);
        }
        play.until(STORY);
        assertEquals(413, play.getInt("screenId"));
        assertEquals(413, SystemInfo.getInstance().storyProgress);
        // Soft right skips the rest of a dialog.
        play.press(FIRE, SOFT_RIGHT);
        play.until(BOARD);
        // Stage one takes digits up to 4 only.
        int cell = firstEditable(play, START, '4');
        play.moveTo(cell);
        play.press('5');
        assertEquals(0, ((SudokuBoard) play.get("board")).values[cell / 9][cell % 9]);
        play.press(play.fillAllButOne(START));
        play.until(STORY);
        assertEquals(424, play.getInt("screenId"));
        // After ending screen 424, two fires reach 414 and set stage2Unlocked.
        play.press(FIRE, FIRE);
        play.until(STORY);
        assertEquals(414, play.getInt("screenId"));
        assertTrue(SystemInfo.getInstance().stage2Unlocked);
        // Pause a dialog: resume, then save, then quit to the menu.
        play.press(SOFT_LEFT, FIRE);
        assertFalse(((Boolean) play.get("pauseActive")).booleanValue());
        play.press(SOFT_LEFT, DOWN, FIRE);
        play.press(SOFT_LEFT, DOWN, DOWN, FIRE);
        play.until(MAIN_MENU);
        // Both stage2Unlocked and, read from record 1, progress 414 survive the restart, so the
        // save kept the paused dialog's screen.
        play.restart();
        assertTrue(SystemInfo.getInstance().stage2Unlocked);
        RecordStore story = RecordStore.openRecordStore("sudoku_story", false);
        SystemInfo.getInstance().readState(story.getRecord(1));
        story.closeRecordStore();
        assertEquals(414, SystemInfo.getInstance().storyProgress);
    }

    @Test
    public void resumingStartsTheSavedStageWithItsDigitLimit() throws Exception {
        Play play = start();
        register();
        continueMenuRow(play, 2);
        // With no saved story yet, row 2 does nothing: after 30 frames the menu is unchanged.
        play.frames(30);
        assertEquals(CONTINUE_MENU, play.state());

        // Progress 426 in slot 1 makes row 2 resume; the stage opens at screen 415 on the MIDDLE
        // grid.
        SystemInfo.getInstance().storyProgress = 426;
        new GameState("sudoku_story").updateSlot(1);
        play.restart();
        continueMenuRow(play, 2);
        play.until(STORY);
        assertEquals(415, play.getInt("screenId"));
        assertEquals(0, play.getInt("selectedIndex"));
        play.press(SOFT_RIGHT);
        play.until(BOARD);
        int cell = firstEditable(play, MIDDLE, '6');
        play.moveTo(cell);
        SudokuBoard board = (SudokuBoard) play.get("board");
        // On a cell whose answer is 6, 7 stays 0 while 6 is written.
        play.press('7');
        assertEquals(0, board.values[cell / 9][cell % 9]);
        play.press('6');
        assertEquals(6, board.values[cell / 9][cell % 9]);
        // A new story entered by keys alone takes stage one's limit again.
        play.press(SOFT_LEFT, DOWN, DOWN, FIRE);
        play.until(MAIN_MENU);
        continueMenuRow(play, 1);
        // Bounded at 40 fires so a dialog that never ends fails the test rather than hanging.
        for (int i = 0; i < 40 && play.state() != BOARD; i++) {
            play.press(FIRE);
        }
        play.until(BOARD);
        cell = firstEditable(play, START, '4');
        play.moveTo(cell);
        play.press('5');
        assertEquals(0, ((SudokuBoard) play.get("board")).values[cell / 9][cell % 9]);
    }

    @Test
    public void theEndingGoesBackToTheMenuWhereFreePlayLoadsItsBoard() throws Exception {
        Play play = start();
        register();
        // Progress 418 resumes on the TOP grid; finishing it shows ending screen 429.
        SystemInfo.getInstance().storyProgress = 418;
        new GameState("sudoku_story").updateSlot(1);
        play.restart();
        continueMenuRow(play, 2);
        play.until(STORY);
        play.press(SOFT_RIGHT);
        play.until(BOARD);
        play.press(play.fillAllButOne(TOP));
        play.until(STORY);
        assertEquals(429, play.getInt("screenId"));
        for (int i = 0; i < 20 && play.state() == STORY; i++) {
            play.press(FIRE);
        }
        play.until(MAIN_MENU);
        // Save menu row 2 goes straight to a board, with rank still 0.
        play.saveMenuRow(2);
        play.until(BOARD);
        assertEquals(0, SystemInfo.getInstance().rank);
    }
}
