/*
 * Holds one shared instance of the settings, the unlocks and the latest score. It converts three
 * groups of fields to and from byte arrays: a score slot of five ints, the story progress as one
 * int, and the settings as an int followed by six booleans. Each read method must take fields in
 * the order its write method put them, because the bytes carry no field names.
 */
package sudoku;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The settings and progress shared by the whole game, and the encoding of the records that keep
 * them: a slot of a level's table of times, the story's progress, and the settings themselves.
 */
public class SystemInfo {
    /**
     * Index n - 1 gives level n's name, so n must be 1 to 5; any other value throws from the array
     * lookup.
     */
    private static final String[] LEVEL_NAMES = {"primary", "middle", "Superior", "tiptop", "top"};
    private static SystemInfo instance;

    /**
     * level and levelName are kept apart: setLevel changes only the name. MenuTest checks this by
     * viewing the name of level 4 while the stored level stays 3.
     */
    public int level = 1;
    public String levelName = LEVEL_NAMES[0];
    public boolean soundOn = true;
    public boolean musicOn = true;
    public boolean stage2Unlocked;
    public boolean stage3Unlocked;
    public boolean stage4Unlocked;
    public boolean stage5Unlocked;
    public int storyProgress;
    /**
     * BoardTest expects 1 to 5 for a time that entered a level's table and 0 for a time that did
     * not.
     */
    public int rank;

    public int score;
    public int month;
    public int day;
    public int hour;
    public int minute;

    public static SystemInfo getInstance() {
        if (instance == null) {
            instance = new SystemInfo();
        }
        return instance;
    }

    /**
     * Names level n's record store and board file.
     */
    public void setLevel(int n) {
        levelName = LEVEL_NAMES[n - 1];
    }

    public byte[] writeScore() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // Five big-endian ints make each score record 20 bytes.
            out.writeInt(score);
            out.writeInt(month);
            out.writeInt(day);
            out.writeInt(hour);
            out.writeInt(minute);
            out.close();
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }

    public void readScore(byte[] b) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        try {
            // A record shorter than 20 bytes ends in an EOFException, which is caught. The fields
            // read before it hold new values and the rest keep their old ones.
            score = in.readInt();
            month = in.readInt();
            day = in.readInt();
            hour = in.readInt();
            minute = in.readInt();
            in.close();
        } catch (IOException e) {
        }
    }

    public byte[] writeState() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // A state record is 4 bytes.
            out.writeInt(storyProgress);
            out.close();
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }

    public void readState(byte[] b) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        try {
            storyProgress = in.readInt();
            in.close();
        } catch (IOException e) {
        }
    }

    public byte[] writeCachedState() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // This record is 4 + 6 = 10 bytes. A new setting must be appended at the end here and
            // read at the same position in readCachedState.
            out.writeInt(level);
            out.writeBoolean(soundOn);
            out.writeBoolean(musicOn);
            out.writeBoolean(stage2Unlocked);
            out.writeBoolean(stage3Unlocked);
            out.writeBoolean(stage4Unlocked);
            out.writeBoolean(stage5Unlocked);
            out.close();
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }

    public void readCachedState(byte[] b) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        try {
            level = in.readInt();
            soundOn = in.readBoolean();
            musicOn = in.readBoolean();
            stage2Unlocked = in.readBoolean();
            stage3Unlocked = in.readBoolean();
            stage4Unlocked = in.readBoolean();
            stage5Unlocked = in.readBoolean();
            in.close();
        } catch (IOException e) {
        }
    }
}
