/*
 * Checks the title menu and the screens under it through the canvas. It covers the splash handing
 * over on its own timer, wrapping menus, the sound and music settings, the About pages, exit,
 * level options kept across a restart, and the records screen. Sound state is read straight from
 * SoundManager's table of players.
 */
package sudoku;

import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;
import static sudoku.Play.*;

public class MenuTest {

    private static Player player(String name) throws Exception {
        // Reads the private table by reflection; null means that sound has not been played since
        // the singletons were last cleared.
        Field f = SoundManager.class.getDeclaredField("players");
        f.setAccessible(true);
        return (Player) ((Hashtable) f.get(SoundManager.getInstance())).get(name);
    }

    @Test
    public void startsOnTheSplashAndReachesTheTitleMenuByItsOwnTimer() throws Exception {
        Play play = launch();
        // With the timer still running, polls up to 100 times at 50 ms, about five seconds, for
        // the splash to give way.
        for (int i = 0; i < 100 && play.state() != MAIN_MENU; i++) {
            Thread.sleep(50);
        }
        assertSame(play.canvas, Display.getDisplay(play.midlet).getCurrent());
        // Stopping the timer and waiting lets a frame already under way finish before the test
        // paints frames itself.
        play.canvas.timer.cancel();
        Thread.sleep(100);
        assertEquals(MAIN_MENU, play.state());
        // Five items, wrapping both ways.
        play.press(DOWN, DOWN, DOWN, DOWN);
        assertEquals(5, play.getInt("titleCursor"));
        play.press(DOWN);
        assertEquals(1, play.getInt("titleCursor"));
        play.press(UP);
        assertEquals(5, play.getInt("titleCursor"));
        // Sound and music are on at first: the menu music loops and keys click.
        assertEquals(Player.STARTED, player("bg.mid").getState());
        // The key presses above have created the click player.
        assertNotNull(player("caidan.mid"));
    }

    @Test
    public void soundAndMusicOffKeepTheMenusSilent() throws Exception {
        Play play = start();
        // DOWN, FIRE opens options. DOWN, RIGHT turns sound off, DOWN, RIGHT turns music off, and
        // FIRE stores both.
        play.press(DOWN, FIRE, DOWN, RIGHT, DOWN, RIGHT, FIRE);
        assertEquals(MAIN_MENU, play.state());
        assertFalse(SystemInfo.getInstance().soundOn);
        assertFalse(SystemInfo.getInstance().musicOn);
        assertTrue(player("bg.mid").getState() != Player.STARTED);
        play.restart();
        play.press(DOWN, UP);
        // After a restart with both off, moving through the menu never creates either player.
        assertNull(player("bg.mid"));
        assertNull(player("caidan.mid"));
    }

    @Test
    public void aboutTurnsItsFourPagesAndStartsAgain() throws Exception {
        Play play = start();
        // UP twice from item 1 wraps to item 4, About.
        play.press(UP, UP, FIRE);
        assertEquals(ABOUT, play.state());
        assertEquals(0, play.getInt("selectedIndex"));
        play.press(FIRE, FIRE, FIRE);
        assertEquals(3, play.getInt("selectedIndex"));
        play.press(FIRE);
        assertEquals(0, play.getInt("selectedIndex"));
        // A page that has not been drawn yet does not turn.
        play.canvas.keyPressed(FIRE);
        play.canvas.keyPressed(FIRE);
        assertEquals(1, play.getInt("selectedIndex"));
        // SOFT_LEFT does nothing on this screen; SOFT_RIGHT goes back.
        play.press(SOFT_LEFT);
        assertEquals(ABOUT, play.state());
        play.press(SOFT_RIGHT);
        assertEquals(MAIN_MENU, play.state());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Play play = start();
        // UP from item 1 wraps to item 5, exit.
        play.press(UP, FIRE);
        assertNotSame(play.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void optionsCycleUnlockedLevelsStoreOnConfirmAndDropOnCancel() throws Exception {
        Play play = start();
        play.press(DOWN, FIRE);
        assertEquals(OPTIONS, play.state());
        // Nothing unlocked: the level stays 1 both ways.
        play.press(RIGHT, LEFT);
        assertEquals(1, play.getInt("levelCursor"));
        play.press(SOFT_RIGHT);
        SystemInfo.getInstance().stage2Unlocked = true;
        SystemInfo.getInstance().stage3Unlocked = true;
        play.press(FIRE);
        // With levels 1 to 3 open, RIGHT goes to 2, then 3, then wraps to 1, and LEFT wraps back
        // to 3.
        play.press(RIGHT, RIGHT, RIGHT);
        assertEquals(1, play.getInt("levelCursor"));
        play.press(LEFT);
        assertEquals(3, play.getInt("levelCursor"));
        play.press(SOFT_RIGHT);
        // SOFT_RIGHT left options without storing the cursor, so the level is still 1.
        assertEquals(1, SystemInfo.getInstance().level);
        // Level 3, then DOWN to the sound row, LEFT to turn it off, and FIRE to store both.
        play.press(FIRE, RIGHT, RIGHT, DOWN, LEFT, FIRE);
        assertEquals(3, SystemInfo.getInstance().level);
        assertFalse(SystemInfo.getInstance().soundOn);
        play.restart();
        assertEquals(3, SystemInfo.getInstance().level);
        assertFalse(SystemInfo.getInstance().soundOn);
        assertTrue(SystemInfo.getInstance().musicOn);
        assertTrue(SystemInfo.getInstance().stage3Unlocked);
        // The toggles open on the stored settings: changing only the level keeps sound off.
        play.press(DOWN, FIRE, LEFT, FIRE);
        assertEquals(2, SystemInfo.getInstance().level);
        assertFalse(SystemInfo.getInstance().soundOn);
    }

    @Test
    public void recordsShowEachLevelsTableAndKeepTheStoredLevel() throws Exception {
        Play play = start();
        SystemInfo.getInstance().stage2Unlocked = true;
        SystemInfo.getInstance().stage3Unlocked = true;
        play.press(DOWN, FIRE, RIGHT, RIGHT, FIRE);
        play.restart();
        play.press(DOWN, DOWN, FIRE);
        assertEquals(LEVEL_SELECT, play.state());
        // The fourth row opens level 4's table under the name tiptop, while the stored level stays
        // 3.
        play.press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(STAGE_LIST, play.state());
        assertEquals("tiptop", SystemInfo.getInstance().levelName);
        assertEquals(3, SystemInfo.getInstance().level);
        play.press(FIRE);
        assertEquals(LEVEL_SELECT, play.state());
        play.press(SOFT_RIGHT);
        assertEquals(MAIN_MENU, play.state());
        RecordStore store = RecordStore.openRecordStore("tiptop", false);
        // A level's table holds five records, one per slot.
        assertEquals(5, store.getNumRecords());
        store.closeRecordStore();
    }
}
