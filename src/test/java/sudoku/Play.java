/*
 * Gives the tests a scripted phone. start and launch build a fresh MIDlet after clearing the
 * singletons, and restart builds another over the same record store. press and frames drive the
 * canvas by hand, and get reads the canvas's private fields by reflection. Helpers built on these
 * move the cursor, fill a board and enter free play. Once the canvas's timer is cancelled, nothing
 * paints unless the test calls frames, so a key's effect can only be checked after a frame.
 */
package sudoku;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;

/**
 * Starts the MIDlet under MicroEmulator's Headless host and drives its canvas: keys through
 * keyPressed, frames through paint() on an offscreen Graphics, as the canvas's timer does.
 */
class Play {
    /**
     * Key codes passed to keyPressed as the canvas receives them.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, CLEAR = -8;
    /**
     * Values of the canvas's private state field; they must match the canvas, or until and state
     * compare against the wrong screens.
     */
    static final int MAIN_MENU = 2, SAVE_MENU = 21, OPTIONS = 22, LEVEL_SELECT = 23, ABOUT = 24, STAGE_LIST = 231,
            RESULT = 43, CONTINUE_MENU = 42, STORY = 41, BOARD = 51;

    sudokugame midlet;
    SudokuCanvas canvas;
    /**
     * Frames paint into this 176 by 220 offscreen image, so no real screen is needed.
     */
    final Graphics g = Image.createImage(176, 220).getGraphics();

    /** A fresh host and record store, with the title menu on screen; the canvas's timer is stopped. */
    static Play start() throws Exception {
        Play play = launch();
        play.take(play.midlet);
        return play;
    }

    /** A fresh host and record store, with the canvas's timer running. */
    static Play launch() throws Exception {
        // Singletons are cleared first so the new MIDlet does not inherit settings, sounds, text
        // or clock from the previous test.
        resetSingletons();
        // The system class loader gives the MIDlet the test's own classes, so sudokugame.instance
        // and the singletons are shared with the test.
        Headless.main(new String[] {"--appclassloader", "system", "sudoku.sudokugame"});
        Play play = new Play();
        play.midlet = sudokugame.instance;
        play.canvas = play.midlet.canvas;
        return play;
    }

    /** A new MIDlet on the same record store, as after the phone has closed and reopened it. */
    void restart() throws Exception {
        resetSingletons();
        sudokugame next = new sudokugame();
        // The timer is stopped before onStart so that only the test paints this MIDlet's frames.
        next.canvas.timer.cancel();
        next.onStart();
        take(next);
    }

    private void take(sudokugame m) throws Exception {
        midlet = m;
        canvas = m.canvas;
        // Cancelling does not stop a frame already running; the 100 ms sleep lets it end before
        // frames are painted here.
        canvas.timer.cancel();
        Thread.sleep(100);
        until(MAIN_MENU);
    }

    private static void resetSingletons() throws Exception {
        Class[] classes = {SystemInfo.class, SoundManager.class, TextMenu.class, GameTimer.class};
        for (int i = 0; i < classes.length; i++) {
            Field f = classes[i].getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(g);
        }
    }

    void until(int state) {
        // At most 200 frames; after that the assertion fails and reports the state reached.
        for (int i = 0; i < 200 && state() != state; i++) {
            frames(1);
        }
        assertEquals(state, state());
    }

    /** Each key is followed by one frame. */
    void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            // One frame after each key lets the canvas act on it and draw, which a text page needs
            // before the next key can turn it.
            frames(1);
        }
    }

    int state() {
        return ((Integer) get("state")).intValue();
    }

    Object get(String name) {
        try {
            // Only fields declared on SudokuCanvas itself are found.
            Field f = SudokuCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    int getInt(String name) {
        return ((Integer) get(name)).intValue();
    }

    /** The test's own call: stores the registered state that a completed SMS registration stores. */
    static void register() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(2);
        RecordStore store = RecordStore.openRecordStore("gs_sudoku2_regist", true);
        store.addRecord(bytes.toByteArray(), 0, 4);
        store.closeRecordStore();
    }

    /**
     * From the title menu, registered: title item 1, then a row of the save menu. The host's own
     * repaint of the canvas, which the registration check shows again, is let run first.
     */
    void saveMenuRow(int row) throws InterruptedException {
        press(FIRE);
        Thread.sleep(100);
        assertEquals(SAVE_MENU, state());
        if (row == 2) {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * Types the digits of solution into the board's editable cells, row by row from cell 1, all
     * but the last one; the cursor is left on that one and its digit's key is returned.
     */
    int fillAllButOne(String solution) {
        SudokuBoard board = (SudokuBoard) get("board");
        moveTo(0);
        int last = 80;
        while (!board.editable[last / 9][last % 9]) {
            // last is the highest editable cell. It is left unfilled so the test decides when the
            // board completes.
            last--;
        }
        for (int cell = 0; cell < last; cell++) {
            if (board.editable[cell / 9][cell % 9]) {
                press(solution.charAt(cell));
            }
            // At column 8, DOWN drops a row and RIGHT wraps to column 0: from cell 8, DOWN reaches
            // 17 and RIGHT wraps to 9.
            press(cell % 9 == 8 ? DOWN : RIGHT);
            if (cell % 9 == 8) {
                press(RIGHT);
            }
        }
        // The char is the key code for its digit, which is how press takes digits.
        return solution.charAt(last);
    }

    /** Moves the cursor to cell (0 to 80, row-major) with the arrow keys. */
    void moveTo(int cell) {
        // cellIndex is 1-based and cell 0-based. Rows are matched first, then columns, one key per
        // step.
        for (int cur = getInt("cellIndex") - 1; cur != cell; cur = getInt("cellIndex") - 1) {
            press(cur / 9 > cell / 9 ? UP : cur / 9 < cell / 9 ? DOWN : cur % 9 < cell % 9 ? RIGHT : LEFT);
        }
    }
}
