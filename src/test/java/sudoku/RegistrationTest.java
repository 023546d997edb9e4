/*
 * Checks registration through the Play harness: fire on the title opens the registration form,
 * whose back command returns to the canvas. A send ends in a "不能发送" alert, and dismissing it
 * leaves regState 0 and the "gs_sudoku2_regist" store empty, so fire opens the form again and the
 * state stays MAIN_MENU. Only after register() and a restart does fire reach SAVE_MENU.
 */
package sudoku;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;
import static sudoku.Play.*;

public class RegistrationTest {

    /**
     * Polls the display every 20 ms, at most 100 times (about two seconds), until the current
     * Displayable is of the given type. On timeout it returns whatever is current, even null, so a
     * caller's cast fails instead of hanging.
     */
    private static Displayable shown(Play play, Class type) throws Exception {
        Displayable current = null;
        for (int i = 0; i < 100 && !type.isInstance(current); i++) {
            Thread.sleep(20);
            current = Display.getDisplay(play.midlet).getCurrent();
        }
        return current;
    }

    @Test
    public void sendingFailsInTheHostAndOnlyAStoredRegistrationOpensTheSaveMenu() throws Exception {
        Play play = start();
        play.press(FIRE);
        Form form = (Form) shown(play, Form.class);
        assertEquals("注册", form.getTitle());
        assertEquals(MAIN_MENU, play.state());
        Game game = play.canvas.smsListener;
        game.commandAction(game.backCommand, form);
        assertSame(play.canvas, shown(play, SudokuCanvas.class));

        play.press(FIRE);
        form = (Form) shown(play, Form.class);
        game = play.canvas.smsListener;
        game.commandAction(game.sendCommand, form);
        Alert alert = (Alert) shown(play, Alert.class);
        assertEquals("不能发送", alert.getString());
        // The player dismisses the alert with its Done command.
        Field listener = Alert.class.getDeclaredField("defaultListener");
        // setAccessible is needed because the field is not public, and it is read with a null
        // target, so it must be static.
        listener.setAccessible(true);
        ((CommandListener) listener.get(null)).commandAction(Alert.DISMISS_COMMAND, alert);
        assertSame(play.canvas, shown(play, SudokuCanvas.class));
        // No state change and no stored record after the failed send are why the next fire opens
        // the form again.
        assertEquals(0, game.regState);
        RecordStore store = RecordStore.openRecordStore("gs_sudoku2_regist", true);
        assertEquals(0, store.getNumRecords());
        store.closeRecordStore();
        play.press(FIRE);
        assertTrue(shown(play, Form.class) instanceof Form);
        assertEquals(MAIN_MENU, play.state());

        register();
        play.restart();
        play.press(FIRE);
        assertEquals(SAVE_MENU, play.state());
    }
}
