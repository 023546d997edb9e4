/*
 * Caches one media player per resource name in a table, creating it on the first play and reusing
 * it afterwards. play starts the player only when it is not already running. stop halts it but
 * keeps it cached. Every media exception is swallowed.
 */
package sudoku;

import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the MIDI resources by name. A sound that is still playing is left playing; a media error
 * leaves the game silent.
 */
public class SoundManager {
    private static SoundManager instance;
    private Hashtable players = new Hashtable();

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public void play(String name, boolean loop) {
        Player player = (Player) players.get(name);
        try {
            if (player == null) {
                // If creation throws, nothing is stored, so the next play of that name tries
                // again.
                player = Manager.createPlayer(getClass().getResourceAsStream("/" + name), "audio/midi");
                players.put(name, player);
                // The loop count is set once, at creation: -1 repeats without end, and a later
                // play of the same name with another loop flag keeps the first setting.
                player.setLoopCount(loop ? -1 : 1);
            }
            if (player.getState() != Player.STARTED) {
                player.start();
            }
        } catch (Exception e) {
        }
    }

    public void stop(String name) {
        Player player = (Player) players.get(name);
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }
}
