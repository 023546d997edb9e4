/*
 * Keeps one shared clock for the board in play. start zeroes it, and pause and resume shift the
 * start time so that paused time never counts. update, called once a frame, turns the elapsed
 * milliseconds into whole minutes and seconds.
 */
package sudoku;

/**
 * Play time of the current board: a new board starts it from zero, the pause menu pauses and
 * resumes it, and the board brings minutes and seconds up to date once a frame.
 */
public class GameTimer {
    private static GameTimer instance;
    public int minutes;
    public int seconds;
    private long startTime;
    private long pauseTime;
    private boolean paused;

    public static GameTimer getInstance() {
        if (instance == null) {
            instance = new GameTimer();
        }
        return instance;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        paused = false;
        minutes = 0;
        seconds = 0;
    }

    public void pause() {
        if (!paused) {
            paused = true;
            pauseTime = System.currentTimeMillis();
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            // Shifting the start by the paused span removes that span from the elapsed time.
            // Started at 0 s, paused at 10 s and resumed at 15 s, the start becomes 5 s, so at 20
            // s update shows 0:15.
            startTime += System.currentTimeMillis() - pauseTime;
        }
    }

    public void update() {
        if (!paused) {
            // While paused, minutes and seconds keep the values from the last update before the
            // pause.
            long elapsed = (System.currentTimeMillis() - startTime) / 1000;
            minutes = (int) (elapsed / 60);
            seconds = (int) (elapsed % 60);
        }
    }
}
