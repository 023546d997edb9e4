/*
 * Runs a whole sudoku game on one full-screen canvas: splash and logo, the menus, options, record
 * lists, a story mode made of dialog pages between puzzles, and the puzzle board itself. A timer
 * asks for a repaint every 50 ms. Each paint first calls updateFrame, which advances the current
 * state by one tick, and then draws that state, so the frame is the only clock. Key presses reach
 * keyPressed, which passes them to a handler for the current state; handlers move cursors, change
 * state and SystemInfo, save records through GameState and start image loads through startLoading.
 * The fields state, screenId and selectedIndex are shared by the drawing, update and key code, and
 * picture groups are loaded per screen and dropped by the clear methods.
 */
package sudoku;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Extends FullCanvas, so the whole display is drawn here and the soft keys arrive in keyPressed as
 * the negative codes listed below. All per-frame logic lives in updateFrame, which paint calls
 * before it draws anything.
 */
public class SudokuCanvas extends FullCanvas {

    /**
     * Codes held in state. paint, updateFrame and keyPressed only compare them for equality, so
     * the numbers just need to differ from each other. STATE_SPLASH is the starting value, and
     * STATE_LOADING and STATE_TRANSITION are drawn by paint itself rather than by a painter
     * method.
     */
    private static final int STATE_SPLASH = -1,
            STATE_LOGO = 1,
            STATE_MAIN_MENU = 2,
            STATE_LOADING = 100,
            STATE_BOARD = 51,
            STATE_OPTIONS = 22,
            STATE_LEVEL_SELECT_UNUSED_4 = 4,
            STATE_STAGE_LIST = 231,
            STATE_SAVE_MENU = 21,
            STATE_LEVEL_SELECT = 23,
            STATE_RESULT = 43,
            STATE_STORY = 41,
            STATE_CONTINUE_MENU = 42,
            STATE_ABOUT = 24,
            STATE_TRANSITION = -5;
    /**
     * Story screen codes held in screenId. They are also written to SystemInfo.storyProgress and
     * saved, and the continue menu compares the saved number with these constants, so changing a
     * value would stop saved progress from matching. Each stage has a screen shown before its
     * board and an _END screen shown after the board is solved; a storyProgress of 0 is treated as
     * no saved story.
     */
    private static final int SCREEN_INTRO = 411,
            SCREEN_OPENING = 412,
            SCREEN_STORY_1 = 413,
            SCREEN_STORY_1_END = 424,
            SCREEN_STORY_2 = 414,
            SCREEN_STORY_2_END = 425,
            SCREEN_STORY_3 = 415,
            SCREEN_STORY_3_END = 426,
            SCREEN_STORY_4 = 416,
            SCREEN_STORY_4_END = 427,
            SCREEN_STORY_5 = 417,
            SCREEN_STORY_5_END = 428,
            SCREEN_STORY_6 = 418,
            SCREEN_ENDING = 429;
    private static final int STORY_ONE = 1,
            STORY_TWO = 2,
            STORY_THREE = 3;
    /**
     * loadMode values passed to startLoading; when a loading screen ends, updateFrame picks
     * STATE_MAIN_MENU, STATE_BOARD or STATE_STORY from them. MENU_ROW_ONE and MENU_ROW_TWO are the
     * two rows of the save and continue menus, kept in menuRow.
     */
    static final int LOAD_MENU = 1,
            LOAD_BOARD = 2,
            LOAD_STORY = 3,
            MENU_ROW_ONE = 1,
            MENU_ROW_TWO = 2;
    private static final int LEVEL_ONE = 1,
            LEVEL_TWO = 2,
            LEVEL_THREE = 3,
            LEVEL_FOUR = 4,
            LEVEL_FIVE = 5;
    private static final int DIFFICULTY_TWO = 2,
            DIFFICULTY_FIVE = 5,
            DIFFICULTY_ONE = 1,
            DIFFICULTY_THREE = 3;

    /**
     * Key codes as keyPressed receives them. The digit, star and pound keys use their character
     * codes, so '5' is 53 and '*' is 42, while the arrows, fire, clear and both soft keys arrive
     * as negative codes.
     */
    private static final int KEY_STAR = 42;
    private static final int KEY_CLEAR = -8;
    private static final int KEY_SOFT_RIGHT = -7;
    private static final int KEY_DOWN = -2;
    private static final int KEY_FIRE = -5;
    private static final int KEY_LEFT = -3;
    private static final int KEY_0 = 48;
    private static final int KEY_1 = 49;
    private static final int KEY_2 = 50;
    private static final int KEY_3 = 51;
    private static final int KEY_4 = 52;
    private static final int KEY_5 = 53;
    private static final int KEY_6 = 54;
    private static final int KEY_7 = 55;
    private static final int KEY_8 = 56;
    private static final int KEY_9 = 57;
    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_RIGHT = -4;
    private static final int KEY_POUND = 35;
    private static final int KEY_UP = -1;
    MIDlet midlet;
    Font smallFont;
    Font largeFont;
    private Image gameLogo;
    private Image okIcon;
    /**
     * Selected pause item, counted from 1. The story pause menu has three items and the free-play
     * one has two; loadPauseImages sets it back to 1 whenever a pause opens.
     */
    private int pauseCursor = 1;
    TimerTask timerTask;
    private Image optionsButton;
    private Image logo0;
    /**
     * False asks updateFrame to build a new SudokuBoard on the next board frame. The paths in this
     * class that start a board clear it next to their startLoading(LOAD_BOARD) call, and
     * updateFrame sets it true once the board exists.
     */
    private boolean boardLoaded = false;
    private GameState gameState;
    private GameTimer gameTimer;
    /**
     * While true, paint draws the pause overlay on top of the board or story screen, and
     * keyPressed sends keys to the pause menu instead of the game.
     */
    private boolean pauseActive = false;
    private SudokuBoard board;
    private Image selectButton;
    /**
     * Seconds taken on the last solved free-play board, computed from GameTimer and shown on the
     * result screen.
     */
    private int scoreValue = 0;
    /**
     * Highest digit the player may enter in story mode: 4 on the first stage and one more per
     * stage, up to 9 on the last. paintGrid also marks given digits above it with hintMark. It
     * goes back to 4 when the story ends.
     */
    private int maxHint = 4;
    private Image chooseWord;
    private Image gameoverImage;
    private Image kingImage;
    private Image devilImage;
    private Image injuryImage;
    private MenuModel menuModel;
    private Image dialogFrame;
    /**
     * True while a story is being played. It limits digits by maxHint, chooses the story board
     * files and gives the pause menu its third item; quitting or finishing the story clears it.
     */
    private boolean storyMode = false;
    /**
     * Set during the frames between solving a story board and leaving it, so handleBoardKey
     * ignores moves and digits while the finished board is still shown.
     */
    private boolean transitionHold = false;
    /**
     * Scratch pixel offsets written by setCursorColumn and setCursorRow just before each drawing
     * call in paintGrid; they carry nothing from one frame to the next.
     */
    private int cursorX = 0;
    /**
     * Selected board cell, 1 to 81 in row-major order: row (cellIndex - 1) / 9 and column
     * (cellIndex - 1) % 9, so 23 is row 2, column 4, counting from 0.
     */
    private int cellIndex = 1;
    private Image gameKImage;
    private int cursorY = 0;
    private Image pauseBackground;
    private Image spBgImage;
    private boolean soundChanging = false;
    /**
     * Counts splash frames for choosing between the two splash pictures; paint adds 2 to it per
     * frame.
     */
    private int splashTicks;
    private Image hMBgImage;
    private Image humanImage;
    private Image backgroundFrame;
    private Image aiBackground;
    private Image pigImage;
    private Image gameBackground2;
    private Image lineImage;
    private Image orcBgImage;
    private Image hMImage;
    /**
     * Level shown on the options screen while it is being changed; it reaches SystemInfo.level
     * only when the screen is confirmed.
     */
    private int levelCursor = 1;
    /**
     * Number of story boards solved since a stage screen last reset it to 0; updateFrame opens the
     * stage's end dialog when it becomes 1.
     */
    private int stageIndex;
    private Image onoffWord;
    /**
     * Selected main-menu item, 1 to 5 from top to bottom.
     */
    private int titleCursor = 1;
    /**
     * Frames spent in STATE_TRANSITION; updateFrame leaves the transition on the third frame and
     * resets it.
     */
    private int transitionCounter = 0;
    private int[] recordDays;
    private Image pigFullImage;
    /**
     * Selected row of the save and continue menus; both screens share it, and opening the continue
     * menu sets it to row one.
     */
    private int menuRow = 1;
    /**
     * Current story screen, one of the SCREEN_ codes. It selects the dialog arrays and pictures,
     * the board file in story mode, and it is the value saved as story progress.
     */
    private int screenId = SCREEN_INTRO;
    private Image overWord;
    /**
     * Music setting being edited on the options screen; shown only after the music row has been
     * touched, and stored on confirm.
     */
    private boolean pendingMusicOn = true;
    private Image huBgImage;
    private int[] recordHours;
    private Image kingBackground;
    /**
     * Page index into the text array menuModel currently provides, used by the story dialogs and
     * the about screen alike. Stage changes reset it to 0, and the end dialog after a board opens
     * at this index, so handleStoryKey zeroes it before each story board loads.
     */
    private int selectedIndex = 0;
    private boolean pendingSoundOn = true;
    private Image overWinWord;
    private Image resumeWord;
    private Image arrowIcon;
    private Image story3Image;
    private Image story4Image;
    private Image donkeyImage;
    private Image huImage;
    /**
     * Frames spent on the splash; updateFrame moves on to the logo when it passes 30.
     */
    private int logoFrames = 0;
    /**
     * Start of the current arrow blink cycle in milliseconds. The menu painters draw the arrows
     * two pixels further out after 200 ms and restart the cycle once more than 400 ms have passed.
     */
    private long blinkTime;
    private Image pauseWord;
    private Image pauseKImage;
    private int[] recordMinutes;
    /**
     * Stage chosen on the stage menu; its records are read under this stage's level name.
     */
    private int chosenStage = 1;
    private Image orcImage;
    private Image smallNumImage;
    /**
     * Frames spent on the logo screen; more than 20 leads to the main menu.
     */
    private int logoTicks = 0;
    /**
     * True once the level row has been changed, so paintOptions shows levelCursor instead of the
     * stored level.
     */
    private boolean levelChanging = false;
    private Image gameBackground;
    Timer timer;
    /**
     * Current screen, one of the STATE_ codes; paint, updateFrame and keyPressed all branch on it.
     */
    private int state = STATE_SPLASH;
    Game smsListener;
    private Image mainWord;
    private Image story5Image;
    private int optionCursor = 1;
    private Image classificationTitle;
    private Image aiFace;
    /**
     * Frames since a story board was solved; the board stays on screen until it reaches 20.
     */
    private int transitionTicks = 0;
    private Image buttonImage;
    /**
     * Selected button on the stage menu, 1 to 5.
     */
    private int stageCursor = 1;
    private Image aboutWord;
    /**
     * Loading progress, raised by 3 per frame. Starting from 1 it passes 25 after nine frames,
     * when the load work runs, and 62 after 21 frames, when the target state takes over and it
     * goes back to 0. Later loads start from 0 and reach the same points on frames 9 and 21.
     */
    private int loadTicks = 1;
    private Image loadingImage;
    private Image chooseKImage;
    private Image endImage;
    private Image returnIcon;
    /**
     * Which LOAD_ code the current loading screen was started with; it decides the state that
     * follows.
     */
    int loadMode = 0;
    private Image classificationButton;
    Thread loadingThread;
    private Image loadingBgFrame;
    /**
     * True until the load work has run for the current loading screen, so it runs once per
     * startLoading call.
     */
    private boolean loadStarted = true;
    private Image numImage;
    private Image loadingBg;
    private Image loadingBackground;
    private Image classificationWord;
    /**
     * True while the splash pictures are still to be loaded; updateFrame clears it after its first
     * attempt so they are not reloaded on every splash frame.
     */
    private boolean imagesLoaded = true;
    private int[] recordMonths;
    private Image backgroundAccent;
    private boolean musicChanging = false;
    private Image optionsWord;
    private Image story2Image;
    private Image background;
    private Image story1Image;

    /**
     * Sets up the fonts, the shared TextMenu and a timer that calls repaint every 50 ms after a 10
     * ms delay; that timer drives the whole state machine. It also opens the system record through
     * GameState with pushSlot(1) and sizes the record arrays.
     */
    public SudokuCanvas(MIDlet midlet) {
        super();
        // Starts the first arrow blink cycle from construction time.
        blinkTime = System.currentTimeMillis();
        smallFont = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_MONOSPACE,
                Font.STYLE_BOLD, Font.SIZE_LARGE);

        textMenu = TextMenu.getInstance();
        timer = new Timer();
        // Each run only asks for a repaint; all game progress happens inside paint, so the pace of
        // the game follows this 50 ms period and how quickly the device actually paints.
        timerTask = new TimerTask() {
            public void run() {
                repaint();
            }
        };
        // updateFrame calls run on this object directly during a loading screen, so its work
        // happens inside a paint call.
        loadingThread = new LoadThread(this);
        this.midlet = midlet;
        imagesLoaded = true;
        gameTimer = GameTimer.getInstance();
        timer.schedule(timerTask, 10, 50);
        // Opens the system record and calls pushSlot(1) on it; the object is needed only for that
        // call and the reference is dropped at once.
        gameState = new GameState("sudoku_SystemInfo");
        gameState.pushSlot(1);
        gameState = null;

        // Six entries, so stage numbers 1 to 5 index these arrays directly; paintStageList never
        // reads index 0.
        recordTimes = new int[6];
        recordMonths = new int[6];
        recordDays = new int[6];
        recordHours = new int[6];
        recordMinutes = new int[6];
    }
    private int[] recordTimes;
    TextMenu textMenu;
    private Image hintMark;
    private Image humanBgImage;
    private Image logo1;
    private Image spImage;
    private boolean reloadFlag = false;

    /**
     * Drops the menu, board, pause and opening-scene pictures along with the loading thread and
     * timer task references held by this canvas.
     */
    public void releaseAll() {
        clearGameImages();
        clearMainImages();
        clearPauseImages();
        clearStoryImages();
        loadingThread = null;
        timerTask = null;
    }

    /**
     * Makes this canvas the current screen of the MIDlet's display.
     */
    public void showCanvas() {
        Display.getDisplay(midlet).setCurrent(this);
    }

    private void clearDialogImages() {
        dialogFrame = null;
        endImage = null;
    }

    /**
     * Drops the board pictures that loadBoardImages fills and requests a collection. Paths into a
     * new board call it before startLoading(LOAD_BOARD), so the previous board's pictures are
     * released before new ones are loaded.
     */
    private void clearGameImages() {
        gameBackground = null;
        gameBackground2 = null;
        numImage = null;
        chooseKImage = null;
        gameKImage = null;
        smallNumImage = null;
        hintMark = null;
        System.gc();
    }

    /**
     * Called when a loading screen ends; startLoading loads these four pictures again each time it
     * runs.
     */
    public void clearLoadingImages() {
        loadingImage = null;
        loadingBackground = null;
        loadingBg = null;
        loadingBgFrame = null;
    }

    /**
     * Drops the pause overlay pictures; loadPauseImages loads them again on the next pause.
     */
    private void clearPauseImages() {
        pauseBackground = null;
        pauseWord = null;
        pauseKImage = null;
        System.gc();
    }

    /**
     * Drops the opening-scene pictures; handleStoryKey calls it when the opening gives way to
     * stage 1.
     */
    private void clearStoryImages() {
        aiFace = null;
        aiBackground = null;
        kingBackground = null;
        kingImage = null;
        dialogFrame = null;
        pigFullImage = null;
        pigImage = null;
        System.gc();
    }

    /**
     * Drops every stage and opening dialog picture and requests a collection. Each stage loader
     * calls it first, so one stage's set is in memory at a time; story1Image to story5Image are
     * not in this list.
     */
    private void clearStageImages() {
        aiFace = null;
        kingBackground = null;
        aiBackground = null;
        kingImage = null;
        dialogFrame = null;
        pigFullImage = null;
        pigImage = null;
        huImage = null;
        huBgImage = null;
        orcBgImage = null;
        orcImage = null;
        spBgImage = null;
        spImage = null;
        humanBgImage = null;
        humanImage = null;
        donkeyImage = null;
        hMBgImage = null;
        injuryImage = null;
        hMImage = null;
        devilImage = null;
        System.gc();
    }

    /**
     * Drops every menu picture loaded by loadUiImages; the story entries call it before loading,
     * so menu and story pictures are not held together.
     */
    private void clearMainImages() {
        background = null;
        backgroundFrame = null;
        arrowIcon = null;
        returnIcon = null;
        buttonImage = null;
        mainWord = null;
        backgroundAccent = null;
        aboutWord = null;
        chooseWord = null;
        selectButton = null;
        classificationWord = null;
        classificationButton = null;
        okIcon = null;
        onoffWord = null;
        optionsWord = null;
        optionsButton = null;
        lineImage = null;
        classificationTitle = null;
        resumeWord = null;
        overWord = null;
        overWinWord = null;
        gameoverImage = null;
        System.gc();
    }

    /**
     * Draws the about page: background, the title strip and the current page of aboutText through
     * textMenu, which handleTitleKey or handleAboutKey set up with setArea before choosing the
     * page.
     */
    private void paintAbout(Graphics g) {
        g.drawImage(background, 0, 0, 20);
        g.drawImage(backgroundAccent, 1, 1, 20);
        g.setClip(49, 4, 29, 11);
        g.drawImage(aboutWord, 49, 4, 20);
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(returnIcon, 76, 103, 20);
        g.setFont(smallFont);
        g.setColor(0x000000);
        textMenu.drawText(g, menuModel.aboutText[this.selectedIndex], 0);
    }

    /**
     * Two-row menu. Both buttons are first drawn with the top 25-pixel strip of selectButton; the
     * selected row is then redrawn 25 pixels higher inside the same clip so the strip below shows,
     * for row 2 a clip at 58 with the image at 33.
     */
    private void paintSaveMenu(Graphics g) {
        g.drawImage(background, 0, 0, 20);
        g.drawImage(backgroundFrame, 1, 1, 20);
        g.setClip(22, 20, 84, 25);
        g.drawImage(selectButton, 22, 20, 20);
        g.setClip(22, 58, 84, 25);
        g.drawImage(selectButton, 22, 58, 20);
        if (menuRow == MENU_ROW_ONE) {
            g.setClip(22, 20, 84, 25);
            g.drawImage(selectButton, 22, -5, 20);
        } else if (menuRow == MENU_ROW_TWO) {
            g.setClip(22, 58, 84, 25);
            g.drawImage(selectButton, 22, 33, 20);
        }
        // chooseWord holds one 11-pixel label per row: the second row draws it 11 pixels above its
        // clip, 53 instead of 64, to show its second strip.
        g.setClip(39, 26, 47, 11);
        g.drawImage(chooseWord, 39, 26, 20);
        g.setClip(39, 64, 47, 11);
        g.drawImage(chooseWord, 39, 53, 20);
        // okIcon and returnIcon sit over the left and right soft keys, which confirm and go back.
        g.setClip(7, 96, 42, 20);
        g.drawImage(okIcon, 7, 96, 20);
        g.setClip(76, 96, 42, 20);
        g.drawImage(returnIcon, 76, 96, 20);
        // Arrow blink from wall-clock time, not frames: within 200 ms of blinkTime the arrows sit
        // two pixels inward, from 200 ms two pixels outward, and past 400 ms blinkTime is reset so
        // the cycle starts again. The right arrow is the same image drawn 9 pixels left of its
        // clip, so the clip shows its right part. Rows are 38 pixels apart: row 2 puts the arrows
        // at y 64.
        if (System.currentTimeMillis() - this.blinkTime > 0 && System.currentTimeMillis() - this.blinkTime < 200) {
            g.setClip(10, 26 + (menuRow - 1) * 38, 9, 14);
            g.drawImage(arrowIcon, 10, 26 + (menuRow - 1) * 38, 20);
            g.setClip(109, 26 + (menuRow - 1) * 38, 9, 14);
            g.drawImage(arrowIcon, 100, 26 + (menuRow - 1) * 38, 20);
        } else if (System.currentTimeMillis() - this.blinkTime >= 200) {

            g.setClip(8, 26 + (menuRow - 1) * 38, 9, 14);
            g.drawImage(arrowIcon, 8, 26 + (menuRow - 1) * 38, 20);
            g.setClip(111, 26 + (menuRow - 1) * 38, 9, 14);
            g.drawImage(arrowIcon, 102, 26 + (menuRow - 1) * 38, 20);
            if (System.currentTimeMillis() - this.blinkTime > 400) {
                this.blinkTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Draws the board in three passes: cell backgrounds, then digits and notes, then the selection
     * frame. Each cell sits 11 pixels from its neighbour, plus the block gap that setCursorColumn
     * and setCursorRow return.
     */
    private void paintGrid(Graphics g) {
        g.drawImage(gameBackground, 0, 0, 20);
        g.drawImage(gameBackground2, 3, 0, 20);
        // Background pass: j is the row and i the column, but j goes to setCursorColumn and i to
        // setCursorRow, and the positions then add cursorY to x and cursorX to y, so each offset
        // still follows its own axis. Column 4, row 7 lands at x = 8 + 6 + 44 = 58, y = 5 + 11 +
        // 77 = 93.
        for (int j = 0; j < 9; j++) {
            for (int i = 0; i < 9; i++) {
                setCursorColumn(j);
                setCursorRow(i);
                g.setClip(8 + cursorY + i * 11, 5 + cursorX + j * 11, 11, 11);
                g.drawImage(gameKImage, 8 + cursorY + i * 11, 5 + cursorX + j * 11, 20);
                // Given cells redraw gameKImage 11 pixels higher in the same clip, showing its
                // second 11-pixel strip instead of the first.
                if (!board.editable[j][i]) {
                    g.setClip(8 + cursorY + i * 11, 5 + cursorX + j * 11, 11, 11);
                    g.drawImage(gameKImage, 8 + cursorY + i * 11, 5 + cursorX + j * 11 - 11, 20);
                }
            }
        }
        for (int j = 0; j < 9; j++) {
            for (int i = 0; i < 9; i++) {
                // Second pass: updateCell gets each 1-based cell number, 1 to 81, just before that
                // cell is drawn. Here setCursorColumn gets the column and setCursorRow the row, so
                // cursorX goes with x and cursorY with y directly.
                board.updateCell((j * 9) + i + 1);
                // Keeps cellIndex within 1 to 81 before the selection frame uses it.
                if (cellIndex > 81) {
                    cellIndex = 1;
                }
                setCursorColumn(i);
                setCursorRow(j);
                // 0 is an empty cell and draws no digit. numImage is a row of 5-pixel-wide glyphs;
                // shifting it left by (value - 1) * 5 puts the wanted glyph into the 5 by 8 clip,
                // so a 7 shifts it 30 pixels.
                if (board.values[j][i] != 0) {
                    g.setClip(10 + cursorX + i * 11, 7 + cursorY + j * 11, 5, 8);
                    if (!board.editable[j][i]) {
                        g.drawImage(numImage, 10 + cursorX + i * 11 - (board.values[j][i] - 1) * 5, 7 + cursorY + j * 11, 20);
                        // In story mode a given digit above maxHint also gets hintMark over its
                        // 11-pixel cell; with maxHint 5, given 6 to 9 are marked.
                        if (storyMode) {
                            g.setClip(8 + cursorX + i * 11, 5 + cursorY + j * 11, 11, 11);
                            if (board.values[j][i] > maxHint) {
                                g.drawImage(hintMark, 8 + cursorX + i * 11, 5 + cursorY + j * 11, 20);
                            }
                        }
                    } else {
                        g.drawImage(numImage, 10 + cursorX + i * 11 - (board.values[j][i] - 1) * 5, 7 + cursorY + j * 11, 20);
                    }
                }

                g.setClip(0, 0, getWidth(), getHeight());
                // Notes are drawn only for cells in note mode. Each nonzero entry k is placed at
                // noteOffsets[k] inside the cell, and smallNumImage glyphs are 3 pixels wide, so a
                // note of 4 shifts the image 9 pixels into its 3 by 5 clip.
                if (board.noteMode[j][i]) {
                    for (int k = 0; k < 9; k++) {
                        if (board.notes[j][i][k] != 0) {

                            g.setClip(10 + board.noteOffsets[k][0] + cursorX + i * 11, 7 + board.noteOffsets[k][1] + cursorY + j * 11, 3, 5);


                            g.drawImage(smallNumImage, 10 + board.noteOffsets[k][0] + cursorX + i * 11 - (board.notes[j][i][k] - 1) * 3, 7 + board.noteOffsets[k][1] + cursorY + j * 11, 20);

                        }
                    }
                }
            }
        }
        // Selection frame from cellIndex: cell 23 gives column 4 and row 2, so the frame goes to x
        // = 6 + 6 + 44 = 56 and y = 3 + 2 + 22 = 27, two pixels up and left of that cell's
        // background.
        g.setClip(0, 0, getWidth(), getHeight());
        setCursorColumn((cellIndex - 1) % 9);
        setCursorRow((cellIndex - 1) / 9);
        g.drawImage(chooseKImage, 6 + cursorX + ((cellIndex - 1) % 9) * 11, 3 + cursorY + ((cellIndex - 1) / 9) * 11, 20);
        // markSelected receives the current cell on every board frame, after drawing.
        board.markSelected(cellIndex);
    }

    /**
     * With rank 0 only gameoverImage is shown; otherwise the win line, two strips of overWord, the
     * seconds in scoreValue and the rank. rank is zeroed whenever a free-play board loads, so the
     * picture appears unless rank was set after that.
     */
    private void paintResult(Graphics g) {
        g.drawImage(this.background, 0, 0, 20);
        g.drawImage(this.backgroundFrame, 1, 1, 20);
        if (SystemInfo.getInstance().rank == 0) {
            g.drawImage(gameoverImage, 9, 54, 20);
        } else {
            g.setClip(5, 33, 118, 11);
            g.drawImage(overWinWord, 5, 33, 20);
            g.setClip(15, 50, 30, 11);
            g.drawImage(overWord, 15, 50, 20);
            // Second label: a clip at 68 with the image at 57 shows the overWord strip 11 pixels
            // down.
            g.setClip(15, 68, 30, 11);
            g.drawImage(overWord, 15, 57, 20);
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.drawString("" + scoreValue, 53, 49, Graphics.TOP | Graphics.LEFT);
            g.drawString("" + SystemInfo.getInstance().rank, 53, 68, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(76, 103, 42, 20);
        g.drawImage(this.returnIcon, 76, 103, 20);
    }

    /**
     * Draws the current dialog page for screenId. Each screen's speaker array, indexed by
     * selectedIndex like its text array, picks the pictures: code 1 draws aiFace on every stage
     * screen, and each stage adds its own code and picture, such as 3 with huImage on stage 1. The
     * frame goes at y 82 under the text, and each speaker array needs at least as many entries as
     * the pages handleStoryKey steps through.
     */
    private void paintDialog(Graphics g) {
        if (screenId == SCREEN_OPENING) {
            // Opening: speaker 2 shows the king scene, with pigImage added on page 5; speaker 1
            // shows aiFace; any other code fills the screen with pigFullImage and draws no dialog
            // frame.
            if (menuModel.openingSpeakers[selectedIndex] == 2) {
                g.drawImage(kingBackground, 0, 0, 20);
                g.drawImage(kingImage, 20, 8, 20);
                if (selectedIndex == 5) {
                    g.drawImage(pigImage, 66, 1, 20);
                }
                g.drawImage(dialogFrame, 1, 82, 20);
            } else if (menuModel.openingSpeakers[selectedIndex] == 1) {
                g.drawImage(aiBackground, 0, 0, 20);
                g.drawImage(aiFace, 28, 4, 20);
                g.drawImage(dialogFrame, 1, 82, 20);
            } else {
                g.drawImage(pigFullImage, 0, 0, 20);
            }
            g.setColor(0xffffff);
            g.setFont(smallFont);
            textMenu.drawText(g, menuModel.openingText[selectedIndex], 255);
        }
        if (screenId == SCREEN_STORY_1) {
            g.drawImage(huBgImage, 0, 0, 20);
            if (menuModel.stage1Speakers[selectedIndex] == 3) {
                g.drawImage(huImage, 0, 2, 20);
            }
            if (menuModel.stage1Speakers[selectedIndex] == 1) {
                g.drawImage(aiFace, 28, 4, 20);
            }

            g.drawImage(dialogFrame, 1, 82, 20);
            g.setColor(0xffffff);
            g.setFont(smallFont);
            textMenu.drawText(g, menuModel.stage1Text[selectedIndex], 255);
        }
        if (screenId == SCREEN_STORY_1_END) {
            g.drawImage(huBgImage, 0, 0, 20);
            if (menuModel.stage1EndSpeakers[selectedIndex] == 3) {
                g.drawImage(huImage, 0, 2, 20);
            }
            if (menuModel.stage1EndSpeakers[selectedIndex] == 1) {
                g.drawImage(aiFace, 28, 4, 20);
            }

            g.drawImage(dialogFrame, 1, 82, 20);
            textMenu.drawText(g, menuModel.stage1EndText[selectedIndex], 255);
        }
        if (screenId == SCREEN_STORY_2) {
            g.drawImage(orcBgImage, 0, 0, 20);
            if (menuModel.stage2Speakers[selectedIndex] == 4) {
                g.drawImage(orcImage, 0, 0, 20);
            }
            if (menuModel.stage2Speakers[selectedIndex] == 1) {
                g.drawImage(aiFace, 28, 4, 20);
            }
            g.drawImage(dialogFrame, 1, 82, 20);
            textMenu.drawText(g, menuModel.stage2Text[selectedIndex], 255);
        }
        if (screenId == SCREEN_STORY_2_END) {
            g.drawImage(orcBgImage, 0, 0, 20);
            if (menuModel.stage2EndSpeakers[selectedIndex] == 4) {
                g.drawImage(orcImage, 0, 0, 20);
            }
            if (menuModel.stage2EndSpeakers[selectedIndex] == 1) {
                g.drawImage(aiFace, 28, 4, 20);
            }
            g.drawImage(dialogFrame, 1, 82, 20);
            textMenu.drawText(g, menuModel.stage2EndText[selectedIndex], 255);
        }
        if (screenId == SCREEN_STORY_3) {
            g.drawImage(spBgImage, 0, 0, 20);
            if (menuModel.stage3Speakers[selectedIndex] == 5) {
                g.drawImage(spImage, 7, 0, 20);
            }
            if (menuModel.stage3Speakers[selectedIndex] == 1) {
                g.drawImage(aiFace, 28, 4, 20);
            }
            g.drawImage(dialogFrame, 1, 82, 20);
            textMenu.drawText(g, menuModel.stage3Text[selectedIndex], 255);
        }
        if (screenId == SCREEN_STORY_3_END) {
            g.drawImage(spBgImage, 0, 0, 20);
            if (menuModel.stage3EndSpeakers[selectedIndex] == 5) {
                g.drawImage(spImage, 7, 0, 20);
            }
            if (menuModel.stage3EndSpeakers[selectedIndex] == 1) {
                g.drawImage(aiFace, 28, 4, 20);
            }
            g.drawImage(dialogFrame, 1, 82, 20);
            textMenu.drawText(g, menuModel.stage3EndText[selectedIndex], 255);
        }
        if (screenId == SCREEN_STORY_4) {
            g.drawImage(humanBgImage, 0, 0, 20);
            if (menuModel.stage4Speakers[selectedIndex] == 6) {
                g.drawImage(humanImage, 25, 0, 20);
            }
            if (menuModel.stage4Speakers[selectedIndex] == 1) {
                g.drawImage(aiFace, 28, 4, 20);
            }
            g.drawImage(dialogFrame, 1, 82, 20);
            textMenu.drawText(g, menuModel.stage4Text[selectedIndex], 255);
        }
        if (screenId == SCREEN_STORY_4_END) {
            g.drawImage(humanBgImage, 0, 0, 20);
            if (menuModel.stage4EndSpeakers[selectedIndex] == 6) {
                g.drawImage(humanImage, 25, 0, 20);
            }
            if (menuModel.stage4EndSpeakers[selectedIndex] == 1) {
                g.drawImage(aiFace, 28, 4, 20);
            }
            // Stage 4's end dialog has a third speaker, code 10, drawn with donkeyImage.
            if (menuModel.stage4EndSpeakers[selectedIndex] == 10) {
                g.drawImage(donkeyImage, 18, 0, 20);
            }
            g.drawImage(dialogFrame, 1, 82, 20);
            textMenu.drawText(g, menuModel.stage4EndText[selectedIndex], 255);
        }
        if (screenId == SCREEN_STORY_5) {
            g.drawImage(hMBgImage, 0, 0, 20);
            if (menuModel.stage5Speakers[selectedIndex] == 7) {
                g.drawImage(hMImage, 17, 13, 20);
            }
            if (menuModel.stage5Speakers[selectedIndex] == 1) {
                g.drawImage(aiFace, 28, 4, 20);
                // When aiFace speaks on stage 5, injuryImage is drawn over it.
                g.drawImage(injuryImage, 50, 38, 20);
            }
            g.drawImage(dialogFrame, 1, 82, 20);
            textMenu.drawText(g, menuModel.stage5Text[selectedIndex], 255);
        }
        if (screenId == SCREEN_STORY_5_END) {
            g.drawImage(hMBgImage, 0, 0, 20);
            if (menuModel.stage5EndSpeakers[selectedIndex] == 7) {
                g.drawImage(hMImage, 17, 13, 20);
            }
            if (menuModel.stage5EndSpeakers[selectedIndex] == 1) {
                g.drawImage(aiFace, 28, 4, 20);
            }
            g.drawImage(dialogFrame, 1, 82, 20);
            textMenu.drawText(g, menuModel.stage5EndText[selectedIndex], 255);
        }
        // The final stage paints a red full-screen fill instead of a background picture; speaker 8
        // adds devilImage.
        if (screenId == SCREEN_STORY_6) {
            g.setColor(0xff0000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            if (menuModel.finalSpeakers[selectedIndex] == 8) {
                g.drawImage(devilImage, 0, 0, 20);
            }
            if (menuModel.finalSpeakers[selectedIndex] == 1) {
                g.drawImage(aiFace, 28, 4, 20);
            }

            g.drawImage(dialogFrame, 1, 82, 20);
            textMenu.drawText(g, menuModel.finalText[selectedIndex], 255);
        }
        // The ending has no background picture: codes 1, 9 and 11 draw only the frame, 12 adds
        // endImage above it, and any other code draws the text with no frame.
        if (screenId == SCREEN_ENDING) {
            if (menuModel.endingSpeakers[selectedIndex] == 1) {
                g.drawImage(dialogFrame, 1, 82, 20);
            }
            if (menuModel.endingSpeakers[selectedIndex] == 9) {
                g.drawImage(dialogFrame, 1, 82, 20);
            }
            if (menuModel.endingSpeakers[selectedIndex] == 11) {
                g.drawImage(dialogFrame, 1, 82, 20);
            }
            if (menuModel.endingSpeakers[selectedIndex] == 12) {
                g.drawImage(endImage, 14, 44, 20);
                g.drawImage(dialogFrame, 1, 82, 20);
            }
            textMenu.drawText(g, menuModel.endingText[selectedIndex], 255);
        }
    }

    private void paintLogo(Graphics g) {
        g.drawImage(gameLogo, 0, 0, 20);
    }

    /**
     * SCREEN_INTRO is text on black; every other story screen goes through paintDialog.
     */
    private void paintStory(Graphics g) {
        if (screenId == SCREEN_INTRO) {
            paintIntro(g);
        } else {
            paintDialog(g);
        }
    }

    /**
     * Same layout and blink timing as paintSaveMenu, with resumeWord labels in place of
     * chooseWord.
     */
    public void paintContinueMenu(Graphics g) {
        g.drawImage(background, 0, 0, 20);
        g.drawImage(backgroundFrame, 1, 1, 20);
        g.setClip(22, 20, 84, 25);
        g.drawImage(selectButton, 22, 20, 20);
        g.setClip(22, 58, 84, 25);
        g.drawImage(selectButton, 22, 58, 20);
        if (menuRow == MENU_ROW_ONE) {
            g.setClip(22, 20, 84, 25);
            g.drawImage(selectButton, 22, -5, 20);
        } else if (menuRow == MENU_ROW_TWO) {
            g.setClip(22, 58, 84, 25);
            g.drawImage(selectButton, 22, 33, 20);
        }
        g.setClip(39, 26, 47, 11);
        g.drawImage(resumeWord, 39, 26, 20);
        g.setClip(39, 64, 47, 11);
        // The second label depends on saved progress: with storyProgress 0 the image is drawn at
        // 42, 22 pixels above its clip, showing the third strip; otherwise at 53, showing the
        // second.
        if (SystemInfo.getInstance().storyProgress == 0) {
            g.drawImage(resumeWord, 39, 42, 20);
        } else {
            g.drawImage(resumeWord, 39, 53, 20);
        }
        g.setClip(7, 96, 42, 20);
        g.drawImage(okIcon, 7, 96, 20);
        g.setClip(76, 96, 42, 20);
        g.drawImage(returnIcon, 76, 96, 20);
        if (System.currentTimeMillis() - this.blinkTime > 0 && System.currentTimeMillis() - this.blinkTime < 200) {
            g.setClip(10, 26 + (menuRow - 1) * 38, 9, 14);
            g.drawImage(arrowIcon, 10, 26 + (menuRow - 1) * 38, 20);
            g.setClip(109, 26 + (menuRow - 1) * 38, 9, 14);
            g.drawImage(arrowIcon, 100, 26 + (menuRow - 1) * 38, 20);
        } else if (System.currentTimeMillis() - this.blinkTime >= 200) {

            g.setClip(8, 26 + (menuRow - 1) * 38, 9, 14);
            g.drawImage(arrowIcon, 8, 26 + (menuRow - 1) * 38, 20);
            g.setClip(111, 26 + (menuRow - 1) * 38, 9, 14);
            g.drawImage(arrowIcon, 102, 26 + (menuRow - 1) * 38, 20);
            if (System.currentTimeMillis() - this.blinkTime > 400) {
                this.blinkTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Black screen with the current intro page in white through textMenu.
     */
    private void paintIntro(Graphics g) {
        if (screenId == SCREEN_INTRO) {
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setFont(smallFont);
            g.setColor(0xffffff);
            textMenu.drawText(g, menuModel.introText[selectedIndex], 255);
        }
    }

    /**
     * Five buttons 21 pixels apart. mainWord holds 11-pixel label strips: row k shows strip k - 1
     * (row 3 has its clip at 57 and the image at 35, 22 pixels up), and the highlighted label lies
     * 55 pixels further down, so row 1 draws the image at -40.
     */
    private void paintMainMenu(Graphics g) {
        g.drawImage(background, 0, 0, 20);
        g.drawImage(backgroundFrame, 1, 1, 20);
        g.drawImage(buttonImage, 35, 11, 20);
        g.drawImage(buttonImage, 35, 32, 20);
        g.drawImage(buttonImage, 35, 53, 20);
        g.drawImage(buttonImage, 35, 74, 20);
        g.drawImage(buttonImage, 35, 95, 20);
        g.setClip(49, 15, 30, 11);
        g.drawImage(mainWord, 49, 15, 20);
        g.setClip(49, 36, 30, 11);
        g.drawImage(mainWord, 49, 25, 20);
        g.setClip(49, 57, 30, 11);
        g.drawImage(mainWord, 49, 35, 20);
        g.setClip(49, 78, 30, 11);
        g.drawImage(mainWord, 49, 45, 20);
        g.setClip(49, 99, 30, 11);
        g.drawImage(mainWord, 49, 55, 20);

        if (titleCursor == 1) {
            g.setClip(49, 15, 30, 11);
            g.drawImage(mainWord, 49, -40, 20);
        } else if (titleCursor == 2) {
            g.setClip(49, 36, 30, 11);
            g.drawImage(mainWord, 49, -30, 20);
        } else if (titleCursor == 3) {
            g.setClip(49, 57, 30, 11);
            g.drawImage(mainWord, 49, -20, 20);
        } else if (titleCursor == 4) {
            g.setClip(49, 78, 30, 11);
            g.drawImage(mainWord, 49, -10, 20);
        } else if (titleCursor == 5) {
            g.setClip(49, 99, 30, 11);
            g.drawImage(mainWord, 49, 0, 20);
        }
        // Same blink timing as the other menus with rows 21 pixels apart: item 3 puts the arrows
        // at y 56.
        if (System.currentTimeMillis() - this.blinkTime > 0 && System.currentTimeMillis() - this.blinkTime < 200) {
            g.setClip(21, 14 + (titleCursor - 1) * 21, 9, 14);
            g.drawImage(arrowIcon, 21, 14 + (titleCursor - 1) * 21, 20);
            g.setClip(98, 14 + (titleCursor - 1) * 21, 9, 14);
            g.drawImage(arrowIcon, 89, 14 + (titleCursor - 1) * 21, 20);
        } else if (System.currentTimeMillis() - this.blinkTime >= 200) {

            g.setClip(19, 14 + (titleCursor - 1) * 21, 9, 14);
            g.drawImage(arrowIcon, 19, 14 + (titleCursor - 1) * 21, 20);
            g.setClip(100, 14 + (titleCursor - 1) * 21, 9, 14);
            g.drawImage(arrowIcon, 91, 14 + (titleCursor - 1) * 21, 20);
            if (System.currentTimeMillis() - this.blinkTime > 400) {
                this.blinkTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Three rows 27 pixels apart: level, sound and music. Each button is first drawn 25 pixels up
     * to show the second strip of optionsButton, and the cursor row is redrawn at its own y to
     * show the first strip.
     */
    private void paintOptions(Graphics g) {
        g.drawImage(background, 0, 0, 20);
        g.drawImage(backgroundFrame, 1, 1, 20);
        g.setClip(16, 11, 97, 25);
        g.drawImage(optionsButton, 16, -14, 20);
        g.setClip(16, 38, 97, 25);
        g.drawImage(optionsButton, 16, 13, 20);
        g.setClip(16, 65, 97, 25);
        g.drawImage(optionsButton, 16, 40, 20);
        if (optionCursor == 1) {
            g.setClip(16, 11, 97, 25);
            g.drawImage(optionsButton, 16, 11, 20);
        } else if (optionCursor == 2) {
            g.setClip(16, 38, 97, 25);
            g.drawImage(optionsButton, 16, 38, 20);
        } else if (optionCursor == 3) {
            g.setClip(16, 65, 97, 25);
            g.drawImage(optionsButton, 16, 65, 20);
        }
        // optionsWord holds the three row labels in 11-pixel strips, drawn at offsets 0, 11 and
        // 22.
        g.setClip(26, 17, 25, 11);
        g.drawImage(optionsWord, 26, 17, 20);
        g.setClip(26, 44, 25, 11);
        g.drawImage(optionsWord, 26, 33, 20);
        g.setClip(26, 71, 25, 11);
        g.drawImage(optionsWord, 26, 49, 20);
        g.setClip(67, 17, 35, 11);
        if (!levelChanging) {
            // Strip (level - 1) of classificationWord names the level, 11 pixels per strip; level
            // 3 draws at 17 - 22 = -5. While the level is being changed, the pending levelCursor
            // is shown instead of the stored level.
            g.drawImage(classificationWord, 67, 17 - (SystemInfo.getInstance().level - 1) * 11, 20);
        } else {
            g.drawImage(classificationWord, 67, 17 - (levelCursor - 1) * 11, 20);
        }
        g.setClip(75, 46, 17, 8);
        // Until the player touches this row, the stored soundOn is shown; after that,
        // pendingSoundOn holds the pending value. The top 8-pixel strip of onoffWord is shown for on, and the
        // strip 8 pixels below for off.
        if (!soundChanging) {
            if (SystemInfo.getInstance().soundOn) {
                g.drawImage(onoffWord, 75, 46, 20);
            } else {
                g.drawImage(onoffWord, 75, 38, 20);
            }
        } else if (pendingSoundOn) {
            g.drawImage(onoffWord, 75, 46, 20);
        } else {
            g.drawImage(onoffWord, 75, 38, 20);
        }
        g.setClip(75, 73, 17, 8);
        // Same scheme for the third row: the stored musicOn is shown until the row is touched,
        // then pendingMusicOn.
        if (!musicChanging) {
            if (SystemInfo.getInstance().musicOn) {
                g.drawImage(onoffWord, 75, 73, 20);
            } else {
                g.drawImage(onoffWord, 75, 65, 20);
            }
        } else if (pendingMusicOn) {
            g.drawImage(onoffWord, 75, 73, 20);
        } else {
            g.drawImage(onoffWord, 75, 65, 20);
        }
        g.setClip(7, 96, 42, 20);
        g.drawImage(okIcon, 7, 96, 20);
        g.setClip(76, 96, 42, 20);
        g.drawImage(returnIcon, 76, 96, 20);
        // Same blink timing with rows 27 pixels apart: option 2 puts the arrows at y 44.
        if (System.currentTimeMillis() - this.blinkTime > 0 && System.currentTimeMillis() - this.blinkTime < 200) {
            g.setClip(6, 17 + (optionCursor - 1) * 27, 9, 14);
            g.drawImage(arrowIcon, 6, 17 + (optionCursor - 1) * 27, 20);
            g.setClip(114, 17 + (optionCursor - 1) * 27, 9, 14);
            g.drawImage(arrowIcon, 105, 17 + (optionCursor - 1) * 27, 20);
        } else if (System.currentTimeMillis() - this.blinkTime >= 200) {

            g.setClip(4, 17 + (optionCursor - 1) * 27, 9, 14);
            g.drawImage(arrowIcon, 4, 17 + (optionCursor - 1) * 27, 20);
            g.setClip(116, 17 + (optionCursor - 1) * 27, 9, 14);
            g.drawImage(arrowIcon, 107, 17 + (optionCursor - 1) * 27, 20);
            if (System.currentTimeMillis() - this.blinkTime > 400) {
                this.blinkTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Lists five record rows 14 pixels apart, numbered 1 to 5, from the arrays handleStageKey
     * fills.
     */
    private void paintStageList(Graphics g) {
        g.drawImage(background, 0, 0, 20);
        g.drawImage(backgroundAccent, 1, 1, 20);
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(lineImage, 5, 10, 20);
        g.setColor(0x000000);
        for (int i = 0; i < 5; i++) {
            g.drawString("" + (i + 1), 18, 30 + i * 14, 0);
        }
        for (int i = 1; i < 6; i++) {
            // Row i shows recordTimes[i] and its date only when the entry is neither 0 nor 10000.
            // The date prints as month.day/hour:minute without zero padding, so 3, 7, 14 and 5
            // print as 3.7/14:5.
            if (recordTimes[i] != 0 && recordTimes[i] != 10000) {
                g.drawString("     " + recordTimes[i], 36, 30 + (i - 1) * 14, 0);
                g.drawString("" + recordMonths[i] + "." + recordDays[i] + "/" + recordHours[i] + ":" + recordMinutes[i], 72, 30 + (i - 1) * 14, 0);
            }
        }
        // classificationTitle gives three column headings from its first three 11-pixel strips.
        g.setClip(9, 14, 44, 11);
        g.drawImage(classificationTitle, 9, 14, 20);
        g.setClip(39, 14, 44, 11);
        g.drawImage(classificationTitle, 39, 3, 20);
        g.setClip(71, 14, 44, 11);
        g.drawImage(classificationTitle, 71, -8, 20);
        g.setClip(76, 103, 42, 20);
        g.drawImage(returnIcon, 76, 103, 20);
    }

    /**
     * Five stage buttons, two rows of two and one centred below. The top 22-pixel strip of
     * classificationButton is the normal face and the next strip the selected one, shown by
     * drawing the chosen button 22 pixels higher inside its clip.
     */
    private void paintLevelMenu(Graphics g) {
        g.drawImage(background, 0, 0, 20);
        g.drawImage(backgroundFrame, 1, 1, 20);
        g.setClip(6, 12, 54, 22);
        g.drawImage(classificationButton, 6, 12, 20);
        g.setClip(67, 12, 54, 22);
        g.drawImage(classificationButton, 67, 12, 20);
        g.setClip(7, 42, 54, 22);
        g.drawImage(classificationButton, 7, 42, 20);
        g.setClip(67, 42, 54, 22);
        g.drawImage(classificationButton, 67, 42, 20);
        g.setClip(37, 69, 54, 22);
        g.drawImage(classificationButton, 37, 69, 20);

        if (stageCursor == 1) {
            g.setClip(6, 12, 54, 22);
            g.drawImage(classificationButton, 6, -10, 20);
        } else if (stageCursor == 2) {
            g.setClip(67, 12, 54, 22);
            g.drawImage(classificationButton, 67, -10, 20);
        } else if (stageCursor == 3) {
            g.setClip(7, 42, 54, 22);
            g.drawImage(classificationButton, 7, 20, 20);
        } else if (stageCursor == 4) {
            g.setClip(67, 42, 54, 22);
            g.drawImage(classificationButton, 67, 20, 20);
        } else if (stageCursor == 5) {
            g.setClip(37, 69, 54, 22);
            g.drawImage(classificationButton, 37, 47, 20);
        }
        // classificationWord strips 0 to 4 label the buttons for levels 1 to 5, the same strips
        // paintOptions uses for the level row.
        g.setClip(15, 17, 35, 11);
        g.drawImage(classificationWord, 15, 17, 20);
        g.setClip(75, 17, 35, 11);
        g.drawImage(classificationWord, 75, 6, 20);
        g.setClip(15, 47, 35, 11);
        g.drawImage(classificationWord, 15, 25, 20);
        g.setClip(75, 47, 35, 11);
        g.drawImage(classificationWord, 75, 14, 20);
        g.setClip(46, 74, 35, 11);
        g.drawImage(classificationWord, 46, 30, 20);
        g.setClip(76, 96, 42, 20);
        g.drawImage(returnIcon, 76, 96, 20);
        g.setClip(7, 96, 42, 20);
        g.drawImage(okIcon, 7, 96, 20);
    }

    /**
     * Loads the seven board pictures paintGrid draws. An IOException ends the sequence at the
     * failing file, so pictures after it keep their previous value, and a message is printed.
     */
    final void loadBoardImages() {
        try {
            gameBackground = Image.createImage("/pic/game/game_bg.png");
            gameBackground2 = Image.createImage("/pic/game/game_bg2.png");
            numImage = Image.createImage("/pic/game/num.png");
            chooseKImage = Image.createImage("/pic/game/choose_k.png");
            gameKImage = Image.createImage("/pic/game/game_k.png");
            smallNumImage = Image.createImage("/pic/game/smallnum.png");
            hintMark = Image.createImage("/pic/game/aaa.png");
        } catch (IOException ex) {
            System.err.println("Failed loading images!");

        }
    }

    private void loadStoryImages() {
        clearStageImages();
        try {
            if (screenId == SCREEN_STORY_1) {
                story1Image = Image.createImage("/pic/story/interlude/interlude_stage_1.png");
            } else if (screenId == SCREEN_STORY_2) {
                story2Image = Image.createImage("/pic/story/interlude/interlude_stage_2.png");
            } else if (screenId == SCREEN_STORY_3) {
                story3Image = Image.createImage("/pic/story/interlude/interlude_stage_3.png");
            } else if (screenId == SCREEN_STORY_4) {
                story4Image = Image.createImage("/pic/story/interlude/interlude_stage_4.png");
            } else if (screenId == SCREEN_STORY_5) {
                story5Image = Image.createImage("/pic/story/interlude/interlude_stage_5.png");
            }

        } catch (IOException ex) {
            System.err.println("Failed loading images!");

        }
    }

    /**
     * Loads the pause overlay pictures, with the same failure handling as loadBoardImages.
     */
    private void loadPauseImages() {
        try {
            pauseBackground = Image.createImage("/pic/story/pause_bg.png");
            pauseWord = Image.createImage("/pic/story/pause_word.png");
            pauseKImage = Image.createImage("/pic/story/pause_k.png");
        } catch (IOException ex) {
            System.err.println("Failed loading images!");

        }
        // Each pause opens on its first item, resume.
        pauseCursor = 1;
    }

    /**
     * Loads stage 1's dialog pictures after clearing every stage set. The other stage loaders
     * follow the same pattern with their own speaker pictures and the same failure handling.
     */
    private void loadStage1Images() {

        clearStageImages();
        try {
            dialogFrame = Image.createImage("/pic/story/dialog.png");
            aiFace = Image.createImage("/pic/story/ai.png");
            huImage = Image.createImage("/pic/story/stage_1/hu.png");
            huBgImage = Image.createImage("/pic/story/stage_1/hu_bg.png");
        } catch (IOException ex) {
            System.err.println("Failed loading images!");

        }
    }

    private void loadStage2Images() {
        clearStageImages();
        try {
            dialogFrame = Image.createImage("/pic/story/dialog.png");
            aiFace = Image.createImage("/pic/story/ai.png");
            orcImage = Image.createImage("/pic/story/stage_2/orc.png");
            orcBgImage = Image.createImage("/pic/story/stage_2/orc_bg.png");
        } catch (IOException ex) {
            System.err.println("Failed loading images!");

        }
    }

    private void loadStage3Images() {
        clearStageImages();
        try {
            spImage = Image.createImage("/pic/story/stage_3/sp.png");
            spBgImage = Image.createImage("/pic/story/stage_3/sp_bg.png");
            dialogFrame = Image.createImage("/pic/story/dialog.png");
            aiFace = Image.createImage("/pic/story/ai.png");
        } catch (IOException ex) {
            System.err.println("Failed loading images!");

        }
    }

    private void loadStage4Images() {
        clearStageImages();
        try {
            humanImage = Image.createImage("/pic/story/stage_4/human.png");
            humanBgImage = Image.createImage("/pic/story/stage_4/human_bg.png");
            dialogFrame = Image.createImage("/pic/story/dialog.png");
            aiFace = Image.createImage("/pic/story/ai.png");
            donkeyImage = Image.createImage("/pic/story/donkey.png");
        } catch (IOException ex) {
            System.err.println("Failed loading images!");

        }
    }

    private void loadStage5Images() {
        clearStageImages();
        try {
            hMImage = Image.createImage("/pic/story/stage_5/h_m.png");
            hMBgImage = Image.createImage("/pic/story/stage_5/h_m_bg.png");
            dialogFrame = Image.createImage("/pic/story/dialog.png");
            aiFace = Image.createImage("/pic/story/ai.png");
            injuryImage = Image.createImage("/pic/story/injury.png");
        } catch (IOException ex) {
            System.err.println("Failed loading images!");

        }

    }

    /**
     * Pictures for SCREEN_STORY_6: devilImage, the dialog frame and aiFace.
     */
    private void loadStageEndImages() {
        try {
            clearStageImages();
            devilImage = Image.createImage("/pic/story/stage_end/devil.png");
            dialogFrame = Image.createImage("/pic/story/dialog.png");
            aiFace = Image.createImage("/pic/story/ai.png");
        } catch (IOException ex) {
            System.err.println("Failed loading images!");

        }
    }

    /**
     * Pictures for SCREEN_ENDING, loaded by updateFrame when the final board is solved.
     */
    private void loadFinalImages() {
        clearStageImages();
        try {
            dialogFrame = Image.createImage("/pic/story/dialog.png");
            endImage = Image.createImage("/pic/story/end.png");

        } catch (IOException ex) {
            System.err.println("Failed loading images!");

        }
    }

    /**
     * Opening-scene pictures, loaded when the intro ends. Unlike the stage loaders it does not
     * clear other sets first; clearStoryImages drops them when stage 1 begins.
     */
    private void loadStartImages() {
        try {
            kingImage = Image.createImage("/pic/story/start/king.png");
            aiFace = Image.createImage("/pic/story/ai.png");
            kingBackground = Image.createImage("/pic/story/start/king_bg.png");
            aiBackground = Image.createImage("/pic/story/start/ai_bg.png");
            dialogFrame = Image.createImage("/pic/story/dialog.png");
            pigFullImage = Image.createImage("/pic/story/start/pig_full.png");
            pigImage = Image.createImage("/pic/story/start/pig.png");
        } catch (IOException ex) {
            System.err.println("Failed loading images!");

        }
    }

    /**
     * Loads every menu picture. updateFrame calls it when the logo ends and after a free-play
     * board is solved; the loading screen loads its own copies of the background pair in
     * startLoading.
     */
    final void loadUiImages() {
        try {
            background = Image.createImage("/pic/ui/bg.png");
            backgroundFrame = Image.createImage("/pic/ui/bg_k.png");
            arrowIcon = Image.createImage("/pic/ui/arrow.png");
            returnIcon = Image.createImage("/pic/ui/return.png");
            buttonImage = Image.createImage("/pic/ui/button.png");
            mainWord = Image.createImage("/pic/ui/main_word.png");
            backgroundAccent = Image.createImage("/pic/ui/bg_bak_k.png");
            aboutWord = Image.createImage("/pic/ui/about_word.png");
            chooseWord = Image.createImage("/pic/ui/choose_word.png");
            selectButton = Image.createImage("/pic/ui/button_4.png");
            classificationWord = Image.createImage("/pic/ui/classification_word.png");
            classificationButton = Image.createImage("/pic/ui/classification_button.png");
            okIcon = Image.createImage("/pic/ui/ok.png");
            onoffWord = Image.createImage("/pic/ui/onoff_word.png");
            optionsWord = Image.createImage("/pic/ui/options_word.png");
            optionsButton = Image.createImage("/pic/ui/options_button.png");
            lineImage = Image.createImage("/pic/ui/line.png");
            classificationTitle = Image.createImage("/pic/ui/classification_ui_word_1.png");
            resumeWord = Image.createImage("/pic/ui/resume_word.png");
            overWord = Image.createImage("/pic/ui/over_word.png");
            overWinWord = Image.createImage("/pic/ui/over_word_win.png");
            gameoverImage = Image.createImage("/pic/ui/gameover.png");

        } catch (IOException ex) {
            System.err.println("Failed loading images!");

        }
    }

    /**
     * Routes a key to the handler for the current state. Keys during the splash, logo, loading and
     * transition screens match no branch and are ignored.
     */
    public void keyPressed(int keyCode) {
        // Each menu state plays the menu sound before its handler when soundOn is set, so the
        // sound plays even for keys the handler ignores; the board plays none.
        if (state == STATE_MAIN_MENU) {
            if (SystemInfo.getInstance().soundOn) {
                SoundManager.getInstance().play("caidan.mid", false);
            }
            handleTitleKey(keyCode);
        } else if (state == STATE_OPTIONS) {
            if (SystemInfo.getInstance().soundOn) {
                SoundManager.getInstance().play("caidan.mid", false);
            }
            handleOptionsKey(keyCode);
        } else if (state == STATE_ABOUT) {
            if (SystemInfo.getInstance().soundOn) {
                SoundManager.getInstance().play("caidan.mid", false);
            }
            handleAboutKey(keyCode);
        } else if (state == STATE_LEVEL_SELECT) {
            if (SystemInfo.getInstance().soundOn) {
                SoundManager.getInstance().play("caidan.mid", false);
            }
            handleStageKey(keyCode);
        } else if (state == STATE_STAGE_LIST) {
            if (SystemInfo.getInstance().soundOn) {
                SoundManager.getInstance().play("caidan.mid", false);
            }
            state = STATE_LEVEL_SELECT;
        } else if (state == STATE_SAVE_MENU) {
            if (SystemInfo.getInstance().soundOn) {
                SoundManager.getInstance().play("caidan.mid", false);
            }
            handleSaveMenuKey(keyCode);
        } else if (state == STATE_CONTINUE_MENU) {
            if (SystemInfo.getInstance().soundOn) {
                SoundManager.getInstance().play("caidan.mid", false);
            }
            handleContinueMenuKey(keyCode);
        } else if (state == STATE_BOARD) {
            handleBoardKey(keyCode);
        } else if (state == STATE_RESULT) {
            if (SystemInfo.getInstance().soundOn) {
                SoundManager.getInstance().play("caidan.mid", false);
            }
            handleResultKey(keyCode);
        } else if (state == STATE_STORY) {
            // During a story dialog, keys go either to the dialog or, while paused, to a
            // three-item menu: resume, save progress, quit to the main menu. Up and down wrap
            // between 1 and 3.
            if (!pauseActive) {
                handleStoryKey(keyCode);
            } else {
                if (SystemInfo.getInstance().soundOn) {
                    SoundManager.getInstance().play("caidan.mid", false);
                }
                if (keyCode == KEY_UP) {
                    if (pauseCursor != 1) {
                        pauseCursor--;
                    } else {
                        pauseCursor = 3;
                    }
                } else if (keyCode == KEY_DOWN) {
                    if (pauseCursor != 3) {
                        pauseCursor++;
                    } else {
                        pauseCursor = 1;
                    }
                } else if (keyCode == KEY_FIRE) {
                    if (pauseCursor == 1) {
                        pauseActive = false;
                        clearPauseImages();
                    } else if (pauseCursor == 2) {
                        gameState = new GameState("sudoku_story");
                        SystemInfo.getInstance().storyProgress = screenId;
                        gameState.updateSlot(1);
                        gameState = null;
                        pauseActive = false;

                        clearPauseImages();
                    } else if (pauseCursor == 3) {
                        storyMode = false;
                        clearPauseImages();
                        pauseActive = false;
                        menuModel.clear();
                        // menuModel is null after this. Both story entries in handleContinueMenuKey
                        // create a new one before a story screen is shown again.
                        menuModel = null;
                        clearStageImages();
                        startLoading(LOAD_MENU);
                    }
                }
                // The right soft key closes the pause the same way resume does.
                if (keyCode == KEY_SOFT_RIGHT) {
                    pauseActive = false;
                    clearPauseImages();
                }


            }
        }

    }

    /**
     * The right soft key returns to the main menu and the left one asks the platform to open a
     * fixed web address, ignoring a missing connection. Any other key turns the page once textMenu
     * reports it finished.
     */
    private void handleAboutKey(int keyCode) {
        if (keyCode == KEY_SOFT_RIGHT) {
            state = STATE_MAIN_MENU;
        } else if (keyCode == KEY_SOFT_LEFT) {
            System.out.println("wap request");
            try {
                midlet.platformRequest("http://wap.publisher.example");
            } catch (ConnectionNotFoundException ex) {
            }
        } else if (textMenu.isFinished()) {
            textMenu.setArea(smallFont, 74, 111, 6, 23);
            textMenu.visibleLines = 5;
            // Pages 0 to 3; after page 3 the about text is reloaded and shown from page 0 again.
            if (this.selectedIndex + 1 != 4) {
                textMenu.setText(menuModel.aboutText[this.selectedIndex + 1]);
                this.selectedIndex++;
            } else {
                menuModel.clear();
                menuModel.loadAbout();
                this.selectedIndex = 0;
                textMenu.setArea(smallFont, 74, 111, 6, 23);
                textMenu.visibleLines = 5;
                textMenu.setText(menuModel.aboutText[this.selectedIndex]);
            }
        }
    }

    /**
     * Up and left move one row up, down and right one row down, wrapping between the two rows. The
     * right soft key goes back to the main menu.
     */
    private void handleSaveMenuKey(int keyCode) {
        if (keyCode == KEY_SOFT_RIGHT) {
            state = STATE_MAIN_MENU;
        }
        switch (keyCode) {
            case KEY_UP:
                if (menuRow != MENU_ROW_ONE) {
                    menuRow--;
                } else {
                    menuRow = MENU_ROW_TWO;
                }
                break;
            case KEY_DOWN:
                if (menuRow != MENU_ROW_TWO) {
                    menuRow++;
                } else {
                    menuRow = MENU_ROW_ONE;
                }
                break;
            case KEY_LEFT:
                if (menuRow != MENU_ROW_ONE) {
                    menuRow--;
                } else {
                    menuRow = MENU_ROW_TWO;
                }
                break;
            case KEY_RIGHT:
                if (menuRow != MENU_ROW_TWO) {
                    menuRow++;
                } else {
                    menuRow = MENU_ROW_ONE;
                }
                break;
        }
        // Confirm on row 2 starts a free-play board through the loading screen; row 1 opens the
        // continue menu after applying the saved story record.
        if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE) {
            if (menuRow == MENU_ROW_TWO) {
                clearGameImages();
                startLoading(LOAD_BOARD);
                boardLoaded = false;
            }
            if (menuRow == MENU_ROW_ONE) {
                state = STATE_CONTINUE_MENU;
                menuRow = MENU_ROW_ONE;
                // screenId is taken from storyProgress before applyRecord(1) runs;
                // handleContinueMenuKey applies the record again and rereads storyProgress before
                // using it.
                gameState = new GameState("sudoku_story");
                screenId = SystemInfo.getInstance().storyProgress;
                gameState.applyRecord(1);
            }

        }
    }

    /**
     * Unpaused, the left soft key opens the pause menu and stops GameTimer, and other keys edit or
     * move only while transitionHold is clear. Paused, up, down and fire drive the pause menu,
     * whose items depend on storyMode, and the right soft key resumes.
     */
    private void handleBoardKey(int keyCode) {
        if (!pauseActive) {
            if (keyCode == KEY_SOFT_LEFT) {
                pauseActive = true;
                loadPauseImages();
                GameTimer.getInstance().pause();
            }
            if (!transitionHold) {
                // Star turns note mode on and pound turns it off for the selected cell, in
                // editable cells only, so given cells never enter note mode through these keys.
                if (keyCode == KEY_STAR) {
                    if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                        board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = true;
                    }
                }
                if (keyCode == KEY_POUND) {
                    if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                        board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = false;
                    }

                }

                // Left and right wrap inside the row: cell 18 (column 8) goes right to 10, and 10
                // goes left to 18. Up and down stop at the edges: cells 73 to 81 ignore down, and
                // 1 to 9 ignore up.
                switch (keyCode) {
                    case KEY_RIGHT:
                        if (cellIndex % 9 == 0) {
                            cellIndex -= 8;
                        } else {
                            cellIndex++;
                        }
                        break;
                    case KEY_LEFT:
                        if (cellIndex % 9 == 1) {
                            cellIndex += 8;
                        } else {
                            cellIndex--;
                        }
                        break;
                    case KEY_DOWN:
                        if (cellIndex < 73) {
                            cellIndex += 9;
                        }

                        break;
                    case KEY_UP:
                        if (cellIndex > 9) {
                            cellIndex -= 9;
                        }

                        break;
                    // Digit keys: in note mode the digit goes to note slot digit - 1; otherwise it
                    // becomes the value, in editable cells only. board.changed is set either way.
                    case KEY_1:
                        if (!board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                            if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 1;
                            }
                        } else {
                            board.notes[(cellIndex - 1) / 9][(cellIndex - 1) % 9][0] = 1;
                        }
                        board.changed = true;
                        break;
                    case KEY_2:
                        if (!board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                            if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 2;
                            }
                        } else {
                            board.notes[(cellIndex - 1) / 9][(cellIndex - 1) % 9][1] = 2;
                        }
                        board.changed = true;
                        break;
                    case KEY_3:
                        if (!board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                            if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 3;
                            }
                        } else {
                            board.notes[(cellIndex - 1) / 9][(cellIndex - 1) % 9][2] = 3;
                        }
                        board.changed = true;
                        break;
                    case KEY_4:
                        if (!board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                            if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 4;
                            }
                        } else {
                            board.notes[(cellIndex - 1) / 9][(cellIndex - 1) % 9][3] = 4;
                        }
                        board.changed = true;
                        break;
                    // In story mode digits 5 to 9 are accepted only when maxHint reaches them:
                    // stage 1's maxHint of 4 blocks all five, and stage 6's 9 allows them all.
                    // Free play accepts every digit.
                    case KEY_5:

                        if (!storyMode) {
                            if (!board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                    board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 5;
                                }
                            } else {
                                board.notes[(cellIndex - 1) / 9][(cellIndex - 1) % 9][4] = 5;
                            }
                            board.changed = true;
                        } else {
                            if (maxHint >= 5) {
                                if (!board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                    if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                        board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 5;
                                    }
                                } else {
                                    board.notes[(cellIndex - 1) / 9][(cellIndex - 1) % 9][4] = 5;
                                }
                                board.changed = true;
                            }
                        }
                        break;
                    case KEY_6:
                        if (!storyMode) {
                            if (!board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                    board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 6;
                                }
                            } else {
                                board.notes[(cellIndex - 1) / 9][(cellIndex - 1) % 9][5] = 6;
                            }
                            board.changed = true;
                        } else {
                            if (maxHint >= 6) {
                                if (!board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                    if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                        board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 6;
                                    }
                                } else {
                                    board.notes[(cellIndex - 1) / 9][(cellIndex - 1) % 9][5] = 6;
                                }
                                board.changed = true;
                            }
                        }
                        break;
                    case KEY_7:
                        if (!storyMode) {
                            if (!board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                    board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 7;
                                }
                            } else {
                                board.notes[(cellIndex - 1) / 9][(cellIndex - 1) % 9][6] = 7;
                            }
                            board.changed = true;
                        } else {
                            if (maxHint >= 7) {
                                if (!board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                    if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                        board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 7;
                                    }
                                } else {
                                    board.notes[(cellIndex - 1) / 9][(cellIndex - 1) % 9][6] = 7;
                                }
                                board.changed = true;
                            }
                        }
                        break;
                    case KEY_8:
                        if (!storyMode) {
                            if (!board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                    board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 8;
                                }
                            } else {
                                board.notes[(cellIndex - 1) / 9][(cellIndex - 1) % 9][7] = 8;
                            }
                            board.changed = true;
                        } else {
                            if (maxHint >= 8) {
                                if (!board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                    if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                        board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 8;
                                    }
                                } else {
                                    board.notes[(cellIndex - 1) / 9][(cellIndex - 1) % 9][7] = 8;
                                }
                                board.changed = true;
                            }
                        }
                        break;
                    case KEY_9:
                        if (!storyMode) {
                            if (!board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                    board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 9;
                                }
                            } else {
                                board.notes[(cellIndex - 1) / 9][(cellIndex - 1) % 9][8] = 9;
                            }
                            board.changed = true;
                        } else {
                            if (maxHint >= 9) {
                                if (!board.noteMode[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                    if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                                        board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 9;
                                    }
                                } else {
                                    board.notes[(cellIndex - 1) / 9][(cellIndex - 1) % 9][8] = 9;
                                }
                                board.changed = true;
                            }
                        }
                        break;

                    // Clear empties an editable cell's value; its notes and note mode stay as they
                    // were.
                    case KEY_CLEAR:
                        if (board.editable[(cellIndex - 1) / 9][(cellIndex - 1) % 9]) {
                            board.values[(cellIndex - 1) / 9][(cellIndex - 1) % 9] = 0;
                        }
                        board.changed = true;
                        break;

                }
            }
        } else {
            // Story pause: 1 resumes, 2 saves screenId as storyProgress and resumes, 3 quits to
            // the main menu. Up and down wrap between 1 and 3.
            if (storyMode) {
                if (keyCode == KEY_UP) {
                    if (pauseCursor != 1) {
                        pauseCursor--;
                    } else {
                        pauseCursor = 3;
                    }
                } else if (keyCode == KEY_DOWN) {
                    if (pauseCursor != 3) {
                        pauseCursor++;
                    } else {
                        pauseCursor = 1;
                    }
                } else if (keyCode == KEY_FIRE) {
                    if (pauseCursor == 1) {
                        pauseActive = false;
                        GameTimer.getInstance().resume();
                    } else if (pauseCursor == 2) {
                        gameState = new GameState("sudoku_story");
                        SystemInfo.getInstance().storyProgress = screenId;
                        gameState.updateSlot(1);
                        gameState = null;
                        pauseActive = false;

                        GameTimer.getInstance().resume();
                    } else if (pauseCursor == 3) {
                        // Quitting clears storyMode, so the next board counts as free play unless a
                        // story is entered again. The dialog model and stage pictures are dropped
                        // before the main menu is loaded.
                        storyMode = false;
                        pauseActive = false;
                        menuModel.clear();
                        menuModel = null;
                        clearStageImages();
                        startLoading(LOAD_MENU);
                    }
                }
            } else {
                // Free-play pause has two items, resume and quit, so up and down just swap between
                // them. Quit drops the board pictures and loads the main menu without writing any
                // record.
                if (keyCode == KEY_UP) {
                    if (pauseCursor == 1) {
                        pauseCursor = 2;
                    } else {
                        pauseCursor = 1;
                    }
                } else if (keyCode == KEY_DOWN) {
                    if (pauseCursor == 2) {
                        pauseCursor = 1;
                    } else {
                        pauseCursor = 2;
                    }
                } else if (keyCode == KEY_FIRE) {
                    if (pauseCursor == 1) {
                        pauseActive = false;
                        GameTimer.getInstance().resume();
                    } else if (pauseCursor == 2) {
                        pauseActive = false;
                        clearGameImages();
                        startLoading(LOAD_MENU);
                    }
                }
            }
            // The right soft key resumes the timer and closes the pause from either menu.
            if (keyCode == KEY_SOFT_RIGHT) {
                pauseActive = false;
                GameTimer.getInstance().resume();
            }

        }
    }

    /**
     * Any key leaves the result screen for the main menu.
     */
    private void handleResultKey(int keyCode) {
        state = STATE_MAIN_MENU;
    }

    /**
     * Steps through story dialog pages. On each screen, 5, fire and down advance one page once
     * textMenu has finished the current one, and the right soft key skips the rest of the screen.
     * After its last page, a stage screen starts its board; an end screen saves progress, unlocks
     * the next stage and moves to that stage's screen through STATE_TRANSITION. Page counts are
     * fixed here, such as 13 for the opening and 4 for stage 3.
     */
    private void handleStoryKey(int keyCode) {
        // The left soft key opens the pause overlay; the screen branches below run for the same
        // key, but none of them react to it.
        if (keyCode == KEY_SOFT_LEFT) {
            pauseActive = true;
            loadPauseImages();
        }
        if (screenId == SCREEN_INTRO) {
            // The intro has two pages. The right soft key is also an advance key here, and the
            // separate branch below then jumps to the opening, so either way it ends there.
            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == KEY_DOWN) {
                if (textMenu.isFinished()) {
                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                    textMenu.visibleLines = 3;
                    if (this.selectedIndex + 1 != 2) {
                        textMenu.setText(menuModel.introText[this.selectedIndex + 1]);
                        this.selectedIndex++;
                    } else {
                        // Leaving the intro loads the opening pictures and texts and starts the
                        // opening at page 0.
                        screenId = SCREEN_OPENING;
                        loadStartImages();
                        menuModel.clear();
                        menuModel.loadOpening();
                        textMenu.setArea(smallFont, 35, 108, 10, 87);
                        textMenu.visibleLines = 3;
                        this.selectedIndex = 0;
                        textMenu.setText(menuModel.openingText[this.selectedIndex]);
                    }
                }
            }
            if (keyCode == KEY_SOFT_RIGHT) {
                screenId = SCREEN_OPENING;
                loadStartImages();
                menuModel.clear();
                menuModel.loadOpening();
                textMenu.setArea(smallFont, 35, 108, 10, 87);
                textMenu.visibleLines = 3;
                this.selectedIndex = 0;
                textMenu.setText(menuModel.openingText[this.selectedIndex]);
            }
        } else if (screenId == SCREEN_OPENING) {
            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_DOWN) {
                if (textMenu.isFinished()) {
                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                    textMenu.visibleLines = 3;
                    // After page 12 the opening ends: stage 1 becomes the saved progress, the
                    // system record is written, and STATE_TRANSITION runs with reloadFlag set, so
                    // updateFrame clears the old pictures and loads stage 1's. maxHint starts at
                    // 4.
                    if (this.selectedIndex + 1 != 13) {
                        textMenu.setText(menuModel.openingText[this.selectedIndex + 1]);
                        this.selectedIndex++;
                    } else {
                        clearStoryImages();
                        menuModel.clear();
                        menuModel.loadStage1();
                        screenId = SCREEN_STORY_1;
                        // Progress is saved in two writes: the story record gets storyProgress
                        // through updateSlot(1), then the system record is written with
                        // updateSlotFromCache(1). Both GameState objects are dropped right after
                        // their call.
                        gameState = new GameState("sudoku_story");
                        SystemInfo.getInstance().storyProgress = screenId;
                        gameState.updateSlot(1);
                        gameState = null;
                        gameState = new GameState("sudoku_SystemInfo");
                        gameState.updateSlotFromCache(1);
                        gameState = null;
                        state = STATE_TRANSITION;
                        reloadFlag = true;
                        this.selectedIndex = 0;
                        textMenu.setArea(smallFont, 35, 108, 10, 87);
                        textMenu.visibleLines = 3;
                        textMenu.setText(menuModel.stage1Text[this.selectedIndex]);
                        maxHint = 4;
                    }
                }
            }
            if (keyCode == KEY_SOFT_RIGHT) {
                clearStoryImages();
                menuModel.clear();
                menuModel.loadStage1();
                screenId = SCREEN_STORY_1;
                gameState = new GameState("sudoku_story");
                SystemInfo.getInstance().storyProgress = screenId;
                gameState.updateSlot(1);
                gameState = null;
                gameState = new GameState("sudoku_SystemInfo");
                gameState.updateSlotFromCache(1);
                gameState = null;
                state = STATE_TRANSITION;
                reloadFlag = true;
                this.selectedIndex = 0;
                textMenu.setArea(smallFont, 35, 108, 10, 87);
                textMenu.visibleLines = 3;
                textMenu.setText(menuModel.stage1Text[this.selectedIndex]);
                maxHint = 4;
            }
        } else if (screenId == SCREEN_STORY_1) {
            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_DOWN) {
                if (textMenu.isFinished()) {
                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                    textMenu.visibleLines = 3;
                    // Stage 1 has three pages before its board. stageIndex and selectedIndex go to
                    // 0, so the first solve opens the end dialog at page 0.
                    if (this.selectedIndex + 1 != 3) {
                        textMenu.setText(menuModel.stage1Text[this.selectedIndex + 1]);
                        this.selectedIndex++;
                    } else {
                        menuModel.clear();
                        clearGameImages();
                        startLoading(LOAD_BOARD);
                        boardLoaded = false;
                        stageIndex = 0;
                        selectedIndex = 0;
                    }
                }
            }
            if (keyCode == KEY_SOFT_RIGHT) {
                menuModel.clear();
                clearGameImages();
                startLoading(LOAD_BOARD);
                boardLoaded = false;
                stageIndex = 0;
                selectedIndex = 0;
            }
        } else if (screenId == SCREEN_STORY_1_END) {
            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_DOWN) {
                if (textMenu.isFinished()) {
                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                    textMenu.visibleLines = 3;
                    // The end dialog has two pages; then stage 2 is unlocked, becomes the saved
                    // progress, and maxHint rises to 5.
                    if (this.selectedIndex + 1 != 2) {
                        textMenu.setText(menuModel.stage1EndText[this.selectedIndex + 1]);
                        this.selectedIndex++;
                    } else {
                        menuModel.clear();


                        // stage2Unlocked is set before updateSlotFromCache(1) writes the system
                        // record; handleOptionsKey reads these flags to limit the level cursor.
                        SystemInfo.getInstance().stage2Unlocked = true;
                        menuModel.loadStage2();
                        screenId = SCREEN_STORY_2;
                        SystemInfo.getInstance().stage2Unlocked = true;
                        gameState = new GameState("sudoku_story");
                        SystemInfo.getInstance().storyProgress = screenId;
                        gameState.updateSlot(1);
                        gameState = null;
                        gameState = new GameState("sudoku_SystemInfo");
                        gameState.updateSlotFromCache(1);
                        gameState = null;
                        state = STATE_TRANSITION;
                        reloadFlag = true;
                        maxHint = 5;
                        this.selectedIndex = 0;
                        textMenu.setArea(smallFont, 35, 108, 10, 87);
                        textMenu.visibleLines = 3;
                        textMenu.setText(menuModel.stage2Text[this.selectedIndex]);
                    }
                }
            }
            if (keyCode == KEY_SOFT_RIGHT) {
                menuModel.clear();
                SystemInfo.getInstance().stage2Unlocked = true;
                menuModel.loadStage2();
                screenId = SCREEN_STORY_2;
                SystemInfo.getInstance().stage2Unlocked = true;
                gameState = new GameState("sudoku_story");
                SystemInfo.getInstance().storyProgress = screenId;
                gameState.updateSlot(1);
                gameState = null;
                gameState = new GameState("sudoku_SystemInfo");
                gameState.updateSlotFromCache(1);
                gameState = null;
                state = STATE_TRANSITION;
                reloadFlag = true;
                maxHint = 5;
                this.selectedIndex = 0;
                textMenu.setArea(smallFont, 35, 108, 10, 87);
                textMenu.visibleLines = 3;
                textMenu.setText(menuModel.stage2Text[this.selectedIndex]);
            }
        } else if (screenId == SCREEN_STORY_2) {
            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_DOWN) {
                if (textMenu.isFinished()) {
                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                    textMenu.visibleLines = 3;
                    if (this.selectedIndex + 1 != 3) {
                        textMenu.setText(menuModel.stage2Text[this.selectedIndex + 1]);
                        this.selectedIndex++;
                    } else {
                        menuModel.clear();
                        clearGameImages();
                        startLoading(LOAD_BOARD);
                        boardLoaded = false;
                        stageIndex = 0;
                        selectedIndex = 0;
                    }
                }
            }
            if (keyCode == KEY_SOFT_RIGHT) {
                menuModel.clear();
                clearGameImages();
                startLoading(LOAD_BOARD);
                boardLoaded = false;
                stageIndex = 0;
                selectedIndex = 0;
            }
        } else if (screenId == SCREEN_STORY_2_END) {
            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_DOWN) {
                if (textMenu.isFinished()) {
                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                    textMenu.visibleLines = 3;
                    // The stage 2 end dialog has a single page, so the first advance goes straight
                    // to stage 3.
                    if (this.selectedIndex + 1 != 1) {
                        textMenu.setText(menuModel.stage2EndText[this.selectedIndex + 1]);
                        this.selectedIndex++;
                    } else {

                        SystemInfo.getInstance().stage3Unlocked = true;
                        menuModel.clear();
                        menuModel.loadStage3();
                        screenId = SCREEN_STORY_3;
                        SystemInfo.getInstance().stage3Unlocked = true;
                        gameState = new GameState("sudoku_story");
                        SystemInfo.getInstance().storyProgress = screenId;
                        gameState.updateSlot(1);
                        gameState = null;
                        gameState = new GameState("sudoku_SystemInfo");
                        gameState.updateSlotFromCache(1);
                        gameState = null;
                        state = STATE_TRANSITION;
                        reloadFlag = true;
                        maxHint = 6;
                        this.selectedIndex = 0;
                        textMenu.setArea(smallFont, 35, 108, 10, 87);
                        textMenu.visibleLines = 3;
                        textMenu.setText(menuModel.stage3Text[this.selectedIndex]);
                    }
                }
            }
            if (keyCode == KEY_SOFT_RIGHT) {
                SystemInfo.getInstance().stage3Unlocked = true;
                menuModel.clear();
                menuModel.loadStage3();
                screenId = SCREEN_STORY_3;
                SystemInfo.getInstance().stage3Unlocked = true;
                gameState = new GameState("sudoku_story");
                SystemInfo.getInstance().storyProgress = screenId;
                gameState.updateSlot(1);
                gameState = null;
                gameState = new GameState("sudoku_SystemInfo");
                gameState.updateSlotFromCache(1);
                gameState = null;
                state = STATE_TRANSITION;
                reloadFlag = true;
                maxHint = 6;
                this.selectedIndex = 0;
                textMenu.setArea(smallFont, 35, 108, 10, 87);
                textMenu.visibleLines = 3;
                textMenu.setText(menuModel.stage3Text[this.selectedIndex]);
            }
        } else if (screenId == SCREEN_STORY_3) {
            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_DOWN) {
                if (textMenu.isFinished()) {
                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                    textMenu.visibleLines = 3;
                    if (this.selectedIndex + 1 != 4) {
                        textMenu.setText(menuModel.stage3Text[this.selectedIndex + 1]);
                        this.selectedIndex++;
                    } else {
                        menuModel.clear();
                        clearGameImages();
                        startLoading(LOAD_BOARD);
                        boardLoaded = false;
                        stageIndex = 0;
                        selectedIndex = 0;
                    }
                }
            }
            if (keyCode == KEY_SOFT_RIGHT) {
                menuModel.clear();
                clearGameImages();
                startLoading(LOAD_BOARD);
                boardLoaded = false;
                stageIndex = 0;
                selectedIndex = 0;
            }
        } else if (screenId == SCREEN_STORY_3_END) {
            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_DOWN) {
                if (textMenu.isFinished()) {
                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                    textMenu.visibleLines = 3;
                    if (this.selectedIndex + 1 != 3) {
                        textMenu.setText(menuModel.stage3EndText[this.selectedIndex + 1]);
                        this.selectedIndex++;
                    } else {
                        SystemInfo.getInstance().stage4Unlocked = true;
                        menuModel.clear();
                        menuModel.loadStage4();
                        screenId = SCREEN_STORY_4;
                        SystemInfo.getInstance().stage4Unlocked = true;
                        gameState = new GameState("sudoku_story");
                        SystemInfo.getInstance().storyProgress = screenId;
                        gameState.updateSlot(1);
                        gameState = null;
                        gameState = new GameState("sudoku_SystemInfo");
                        gameState.updateSlotFromCache(1);
                        gameState = null;
                        state = STATE_TRANSITION;
                        reloadFlag = true;
                        maxHint = 7;
                        this.selectedIndex = 0;
                        textMenu.setArea(smallFont, 35, 108, 10, 87);
                        textMenu.visibleLines = 3;
                        textMenu.setText(menuModel.stage4Text[this.selectedIndex]);
                    }
                }
            }
            if (keyCode == KEY_SOFT_RIGHT) {
                SystemInfo.getInstance().stage4Unlocked = true;
                menuModel.clear();
                menuModel.loadStage4();
                screenId = SCREEN_STORY_4;
                SystemInfo.getInstance().stage4Unlocked = true;
                gameState = new GameState("sudoku_story");
                SystemInfo.getInstance().storyProgress = screenId;
                gameState.updateSlot(1);
                gameState = null;
                gameState = new GameState("sudoku_SystemInfo");
                gameState.updateSlotFromCache(1);
                gameState = null;
                state = STATE_TRANSITION;
                reloadFlag = true;
                maxHint = 7;
                this.selectedIndex = 0;
                textMenu.setArea(smallFont, 35, 108, 10, 87);
                textMenu.visibleLines = 3;
                textMenu.setText(menuModel.stage4Text[this.selectedIndex]);
            }
        } else if (screenId == SCREEN_STORY_4) {
            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_DOWN) {
                if (textMenu.isFinished()) {
                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                    textMenu.visibleLines = 3;
                    if (this.selectedIndex + 1 != 3) {
                        textMenu.setText(menuModel.stage4Text[this.selectedIndex + 1]);
                        this.selectedIndex++;
                    } else {
                        menuModel.clear();
                        clearGameImages();
                        startLoading(LOAD_BOARD);
                        stageIndex = 0;
                        boardLoaded = false;
                        selectedIndex = 0;
                    }
                }
            }
            if (keyCode == KEY_SOFT_RIGHT) {
                menuModel.clear();
                clearGameImages();
                startLoading(LOAD_BOARD);
                stageIndex = 0;
                boardLoaded = false;
                selectedIndex = 0;
            }

        } else if (screenId == SCREEN_STORY_4_END) {
            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_DOWN) {
                if (textMenu.isFinished()) {
                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                    textMenu.visibleLines = 3;
                    // Five pages; then stage 5 is unlocked, saved as progress, and maxHint becomes
                    // 8.
                    if (this.selectedIndex + 1 != 5) {
                        textMenu.setText(menuModel.stage4EndText[this.selectedIndex + 1]);
                        this.selectedIndex++;
                    } else {
                        SystemInfo.getInstance().stage5Unlocked = true;
                        menuModel.clear();
                        screenId = SCREEN_STORY_5;
                        SystemInfo.getInstance().stage5Unlocked = true;
                        gameState = new GameState("sudoku_story");
                        SystemInfo.getInstance().storyProgress = screenId;
                        gameState.updateSlot(1);
                        gameState = null;
                        gameState = new GameState("sudoku_SystemInfo");
                        gameState.updateSlotFromCache(1);
                        gameState = null;
                        state = STATE_TRANSITION;
                        reloadFlag = true;
                        menuModel.loadStage5();
                        selectedIndex = 0;
                        textMenu.setArea(smallFont, 35, 108, 10, 87);
                        textMenu.visibleLines = 3;
                        textMenu.setText(menuModel.stage5Text[this.selectedIndex]);
                        maxHint = 8;
                    }
                }
            }
            if (keyCode == KEY_SOFT_RIGHT) {
                menuModel.clear();
                SystemInfo.getInstance().stage5Unlocked = true;
                screenId = SCREEN_STORY_5;
                SystemInfo.getInstance().stage5Unlocked = true;
                gameState = new GameState("sudoku_story");
                SystemInfo.getInstance().storyProgress = screenId;
                gameState.updateSlot(1);
                gameState = null;
                gameState = new GameState("sudoku_SystemInfo");
                gameState.updateSlotFromCache(1);
                gameState = null;
                menuModel.loadStage5();
                state = STATE_TRANSITION;
                reloadFlag = true;
                this.selectedIndex = 0;
                textMenu.setArea(smallFont, 35, 108, 10, 87);
                textMenu.visibleLines = 3;
                textMenu.setText(menuModel.stage5Text[this.selectedIndex]);
                maxHint = 8;
            }
        } else if (screenId == SCREEN_STORY_5) {
            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_DOWN) {
                if (textMenu.isFinished()) {
                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                    textMenu.visibleLines = 3;
                    if (this.selectedIndex + 1 != 3) {
                        textMenu.setText(menuModel.stage5Text[this.selectedIndex + 1]);
                        this.selectedIndex++;
                    } else {
                        menuModel.clear();
                        clearGameImages();
                        startLoading(LOAD_BOARD);
                        stageIndex = 0;
                        boardLoaded = false;
                        selectedIndex = 0;
                    }
                }
            }
            if (keyCode == KEY_SOFT_RIGHT) {
                menuModel.clear();
                clearGameImages();
                startLoading(LOAD_BOARD);
                stageIndex = 0;
                boardLoaded = false;
                selectedIndex = 0;
            }

        } else if (screenId == SCREEN_STORY_5_END) {
            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_DOWN) {
                if (textMenu.isFinished()) {
                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                    textMenu.visibleLines = 3;
                    if (this.selectedIndex + 1 != 1) {
                        textMenu.setText(menuModel.stage5EndText[this.selectedIndex + 1]);
                        this.selectedIndex++;
                    } else {
                        menuModel.clear();

                        // The final screen is SCREEN_STORY_6. Its pictures are loaded here, and
                        // when the transition ends updateFrame clears them and loads them again
                        // for that screen; stage5Unlocked is set again and no further unlock flag
                        // is touched.
                        screenId = SCREEN_STORY_6;
                        SystemInfo.getInstance().stage5Unlocked = true;
                        gameState = new GameState("sudoku_story");
                        SystemInfo.getInstance().storyProgress = screenId;
                        gameState.updateSlot(1);
                        gameState = null;
                        gameState = new GameState("sudoku_SystemInfo");
                        gameState.updateSlotFromCache(1);
                        gameState = null;
                        menuModel.loadFinal();
                        state = STATE_TRANSITION;
                        reloadFlag = true;
                        loadStageEndImages();
                        this.selectedIndex = 0;
                        textMenu.setArea(smallFont, 35, 108, 10, 87);
                        textMenu.visibleLines = 3;
                        textMenu.setText(menuModel.finalText[this.selectedIndex]);
                        maxHint = 9;
                    }
                }
            }
            if (keyCode == KEY_SOFT_RIGHT) {
                menuModel.clear();
                loadStageEndImages();
                screenId = SCREEN_STORY_6;
                SystemInfo.getInstance().stage5Unlocked = true;
                gameState = new GameState("sudoku_story");
                SystemInfo.getInstance().storyProgress = screenId;
                gameState.updateSlot(1);
                gameState = null;
                gameState = new GameState("sudoku_SystemInfo");
                gameState.updateSlotFromCache(1);
                gameState = null;
                menuModel.loadFinal();
                state = STATE_TRANSITION;
                reloadFlag = true;
                this.selectedIndex = 0;
                textMenu.setArea(smallFont, 35, 108, 10, 87);
                textMenu.visibleLines = 3;
                textMenu.setText(menuModel.finalText[this.selectedIndex]);
                maxHint = 9;
            }

        } else if (screenId == SCREEN_STORY_6) {
            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_DOWN) {
                if (textMenu.isFinished()) {
                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                    textMenu.visibleLines = 3;
                    // The final screen has seven pages before its board, story/top.
                    if (this.selectedIndex + 1 != 7) {
                        textMenu.setText(menuModel.finalText[this.selectedIndex + 1]);
                        this.selectedIndex++;
                    } else {
                        menuModel.clear();
                        clearGameImages();
                        startLoading(LOAD_BOARD);
                        stageIndex = 0;
                        boardLoaded = false;
                        selectedIndex = 0;
                    }
                }
            }
            if (keyCode == KEY_SOFT_RIGHT) {
                menuModel.clear();
                clearGameImages();
                startLoading(LOAD_BOARD);
                stageIndex = 0;
                boardLoaded = false;
                selectedIndex = 0;
            }

        } else if (screenId == SCREEN_ENDING) {
            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_DOWN) {
                if (textMenu.isFinished()) {
                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                    textMenu.visibleLines = 3;
                    if (this.selectedIndex + 1 != 5) {
                        textMenu.setText(menuModel.endingText[this.selectedIndex + 1]);
                        this.selectedIndex++;
                    } else {
                        // The ending saves SCREEN_ENDING as progress and returns through a
                        // loading screen; startLoading replaces this state with STATE_LOADING at
                        // once. maxHint goes back to 4, and storyMode is cleared so that the next
                        // board is free play.
                        menuModel.clear();


                        state = STATE_MAIN_MENU;

                        gameState = new GameState("sudoku_story");
                        SystemInfo.getInstance().storyProgress = screenId;
                        gameState.updateSlot(1);
                        gameState = null;
                        gameState = new GameState("sudoku_SystemInfo");
                        gameState.updateSlotFromCache(1);
                        gameState = null;
                        clearStageImages();
                        startLoading(LOAD_MENU);
                        maxHint = 4;
                        storyMode = false;
                    }
                }
            }
            if (keyCode == KEY_SOFT_RIGHT) {
                menuModel.clear();

                state = STATE_MAIN_MENU;

                gameState = new GameState("sudoku_story");
                SystemInfo.getInstance().storyProgress = screenId;
                gameState.updateSlot(1);
                gameState = null;
                gameState = new GameState("sudoku_SystemInfo");
                gameState.updateSlotFromCache(1);
                gameState = null;
                clearStageImages();
                startLoading(LOAD_MENU);
                maxHint = 4;
                storyMode = false;
            }
        }
    }

    /**
     * Row 1 starts a new story from the intro; row 2 resumes the saved one. The right soft key
     * goes back to the save menu, and arrows move and wrap between the rows as in the save menu.
     */
    public void handleContinueMenuKey(int keyCode) {
        if (keyCode == KEY_SOFT_RIGHT) {
            state = STATE_SAVE_MENU;
        }
        switch (keyCode) {
            case KEY_UP:
                if (menuRow != MENU_ROW_ONE) {
                    menuRow--;
                } else {
                    menuRow = MENU_ROW_TWO;
                }
                break;
            case KEY_DOWN:
                if (menuRow != MENU_ROW_TWO) {
                    menuRow++;
                } else {
                    menuRow = MENU_ROW_ONE;
                }
                break;
            case KEY_LEFT:
                if (menuRow != MENU_ROW_ONE) {
                    menuRow--;
                } else {
                    menuRow = MENU_ROW_TWO;
                }
                break;
            case KEY_RIGHT:
                if (menuRow != MENU_ROW_TWO) {
                    menuRow++;
                } else {
                    menuRow = MENU_ROW_ONE;
                }
                break;
        }
        if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE) {

            // Confirm stops the background music when music is on; updateFrame requests it only in
            // menu states, so it is not started again during the story.
            if (SystemInfo.getInstance().musicOn) {
                SoundManager.getInstance().stop("bg.mid");
            }
            // Resume maps a saved screen to the start of its stage: a stage screen and its _END
            // screen both reopen the stage's first dialog page, with maxHint set for that stage.
            // With storyProgress 0 this row does nothing.
            if (menuRow == MENU_ROW_TWO) {
                gameState = new GameState("sudoku_story");
                gameState.applyRecord(1);
                screenId = SystemInfo.getInstance().storyProgress;
                gameState = null;

                if (SystemInfo.getInstance().storyProgress != 0) {
                    clearMainImages();
                    startLoading(LOAD_STORY);
                    // storyMode marks story play. It limits digits by maxHint, picks the story
                    // boards, and gives the pause menu its save item.
                    storyMode = true;
                    menuModel = new MenuModel();
                    this.selectedIndex = 0;
                    // Saved progress on the intro or opening restarts the story from the first
                    // intro page.
                    if (screenId == SCREEN_INTRO || screenId == 0 || screenId == SCREEN_OPENING) {
                        menuModel.loadIntro();
                        screenId = SCREEN_INTRO;
                        textMenu.setArea(smallFont, 35, 108, 10, 87);
                        textMenu.visibleLines = 3;
                        this.selectedIndex = 0;
                        textMenu.setText(menuModel.introText[this.selectedIndex]);
                    } else {
                        if (screenId == SCREEN_STORY_1 || screenId == SCREEN_STORY_1_END) {
                            loadStage1Images();
                            menuModel.clear();
                            menuModel.loadStage1();
                            screenId = SCREEN_STORY_1;
                            maxHint = 4;
                            textMenu.setArea(smallFont, 35, 108, 10, 87);
                            textMenu.visibleLines = 3;
                            textMenu.setText(menuModel.stage1Text[this.selectedIndex]);
                        } else {
                            if (screenId == SCREEN_STORY_2 || screenId == SCREEN_STORY_2_END) {
                                loadStage2Images();
                                menuModel.clear();
                                menuModel.loadStage2();
                                screenId = SCREEN_STORY_2;
                                maxHint = 5;
                                textMenu.setArea(smallFont, 35, 108, 10, 87);
                                textMenu.visibleLines = 3;
                                textMenu.setText(menuModel.stage2Text[this.selectedIndex]);
                            } else {
                                if (screenId == SCREEN_STORY_3 || screenId == SCREEN_STORY_3_END) {
                                    loadStage3Images();
                                    menuModel.clear();
                                    menuModel.loadStage3();
                                    screenId = SCREEN_STORY_3;
                                    maxHint = 6;
                                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                                    textMenu.visibleLines = 3;
                                    textMenu.setText(menuModel.stage3Text[this.selectedIndex]);
                                } else {
                                    if (screenId == SCREEN_STORY_4 || screenId == SCREEN_STORY_4_END) {
                                        loadStage4Images();
                                        menuModel.clear();
                                        menuModel.loadStage4();
                                        screenId = SCREEN_STORY_4;
                                        maxHint = 7;
                                        textMenu.setArea(smallFont, 35, 108, 10, 87);
                                        textMenu.visibleLines = 3;
                                        textMenu.setText(menuModel.stage4Text[this.selectedIndex]);
                                    } else {
                                        if (screenId == SCREEN_STORY_5 || screenId == SCREEN_STORY_5_END) {
                                            loadStage5Images();
                                            menuModel.clear();
                                            menuModel.loadStage5();
                                            screenId = SCREEN_STORY_5;
                                            maxHint = 8;
                                            textMenu.setArea(smallFont, 35, 108, 10, 87);
                                            textMenu.visibleLines = 3;
                                            textMenu.setText(menuModel.stage5Text[this.selectedIndex]);
                                        } else {
                                            // SCREEN_ENDING maps back to SCREEN_STORY_6, so a
                                            // story saved after the ending replays the final
                                            // stage's dialog and board.
                                            if (screenId == SCREEN_STORY_6 || screenId == SCREEN_ENDING) {
                                                menuModel.clear();
                                                loadStageEndImages();
                                                menuModel.loadFinal();
                                                screenId = SCREEN_STORY_6;
                                                maxHint = 9;
                                                textMenu.setArea(smallFont, 35, 108, 10, 87);
                                                textMenu.visibleLines = 3;
                                                textMenu.setText(menuModel.finalText[this.selectedIndex]);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A new story starts from page 0 of the intro whatever progress is saved; nothing is
            // written until the opening ends.
            if (menuRow == MENU_ROW_ONE) {
                clearMainImages();
                startLoading(LOAD_STORY);
                storyMode = true;
                menuModel = new MenuModel();
                menuModel.loadIntro();
                screenId = SCREEN_INTRO;
                textMenu.setArea(smallFont, 35, 108, 10, 87);
                textMenu.visibleLines = 3;
                this.selectedIndex = 0;
                textMenu.setText(menuModel.introText[this.selectedIndex]);


            }

        }
    }

    /**
     * All four arrows move through the five items with wrap-around. On confirm, item 2 opens
     * options with the stored settings, 3 the stage menu, 4 the about pages with a new MenuModel,
     * and 5 calls sudokugame.exitGame().
     */
    private void handleTitleKey(int keyCode) {
        switch (keyCode) {
            case KEY_UP:
                if (titleCursor != 1) {
                    titleCursor--;
                } else {
                    titleCursor = 5;
                }
                break;
            case KEY_DOWN:
                if (titleCursor != 5) {
                    titleCursor++;
                } else {
                    titleCursor = 1;
                }
                break;
            case KEY_LEFT:
                if (titleCursor != 1) {
                    titleCursor--;
                } else {
                    titleCursor = 5;
                }
                break;
            case KEY_RIGHT:
                if (titleCursor != 5) {
                    titleCursor++;
                } else {
                    titleCursor = 1;
                }
                break;
        }
        if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE) {
            if (titleCursor == 1) {
                // Item 1 creates the Game object in smsListener once, and opens the save menu only
                // when its regState is 2; otherwise confirm leaves the main menu as it is.
                if (smsListener == null) {
                    smsListener = new Game("sms://:50000", this, true, Display.getDisplay(midlet));
                }
                if (smsListener.regState == 2) {
                    state = STATE_SAVE_MENU;
                    menuRow = MENU_ROW_ONE;
                }


            }
            // Options opens on the level row position left from the last visit; only the values
            // are refreshed from SystemInfo.
            if (titleCursor == 2) {
                state = STATE_OPTIONS;
                // The options screen opens with its level cursor and both toggles on the stored
                // settings.
                levelCursor = SystemInfo.getInstance().level;
                pendingSoundOn = SystemInfo.getInstance().soundOn;
                pendingMusicOn = SystemInfo.getInstance().musicOn;
            }
            if (titleCursor == 4) {
                state = STATE_ABOUT;

                menuModel = new MenuModel();

                menuModel.loadAbout();
                this.selectedIndex = 0;
                textMenu.setArea(smallFont, 74, 111, 6, 23);
                textMenu.visibleLines = 5;
                textMenu.setText(menuModel.aboutText[this.selectedIndex]);
            }
            if (titleCursor == 3) {
                state = STATE_LEVEL_SELECT;

            }
            if (titleCursor == 5) {
                sudokugame.exitGame();
            }

        }
    }

    /**
     * Up and down move between the level, sound and music rows. Left and right flip the pending
     * sound or music value and mark that row changed, so paintOptions shows the pending value.
     */
    private void handleOptionsKey(int keyCode) {
        switch (keyCode) {
            case KEY_UP:
                if (optionCursor != 1) {
                    optionCursor--;
                } else {
                    optionCursor = 3;
                }
                break;
            case KEY_DOWN:
                if (optionCursor != 3) {
                    optionCursor++;
                } else {
                    optionCursor = 1;
                }
                break;
            case KEY_LEFT:
                if (optionCursor == 3) {
                    if (pendingMusicOn) {
                        pendingMusicOn = false;
                    } else {
                        pendingMusicOn = true;
                    }

                    musicChanging = true;
                } else if (optionCursor == 2) {
                    if (pendingSoundOn) {
                        pendingSoundOn = false;
                    } else {
                        pendingSoundOn = true;
                    }
                    soundChanging = true;
                } else if (optionCursor == 1) {
                    if (levelCursor != 1) {
                        levelCursor--;
                    } else {
                        if (!SystemInfo.getInstance().stage2Unlocked) {
                            levelCursor = 1;
                        } else {
                            if (!SystemInfo.getInstance().stage3Unlocked) {
                                levelCursor = 2;
                            } else {
                                if (!SystemInfo.getInstance().stage4Unlocked) {
                                    levelCursor = 3;
                                } else {
                                    if (!SystemInfo.getInstance().stage5Unlocked) {
                                        levelCursor = 4;
                                    } else {
                                        levelCursor = 5;
                                    }
                                }
                            }
                        }
                    }
                    levelChanging = true;
                }
                break;
            case KEY_RIGHT:
                if (optionCursor == 3) {
                    if (pendingMusicOn) {
                        pendingMusicOn = false;
                    } else {
                        pendingMusicOn = true;
                    }

                    musicChanging = true;
                } else if (optionCursor == 2) {
                    if (pendingSoundOn) {
                        pendingSoundOn = false;
                    } else {
                        pendingSoundOn = true;
                    }

                    soundChanging = true;
                } else if (optionCursor == 1) {
                    // Right moves up one level, but a locked level sends the cursor back to 1, and
                    // 5 wraps to 1: at 2 with stage 3 locked, right gives 1.
                    if (levelCursor != 5) {
                        levelCursor++;
                        if (levelCursor == 2 && !SystemInfo.getInstance().stage2Unlocked) {
                            levelCursor--;
                            levelCursor = 1;
                        } else if (levelCursor == 3 && !SystemInfo.getInstance().stage3Unlocked) {
                            levelCursor--;
                            levelCursor = 1;
                        } else if (levelCursor == 4 && !SystemInfo.getInstance().stage4Unlocked) {
                            levelCursor--;
                            levelCursor = 1;
                        } else if (levelCursor == 5 && !SystemInfo.getInstance().stage5Unlocked) {
                            levelCursor--;
                            levelCursor = 1;
                        }
                    } else {
                        levelCursor = 1;
                    }

                    levelChanging = true;
                }
                break;
        }
        // Confirm copies the pending level and both toggles into SystemInfo and writes the system
        // record before the pending flags are cleared. pendingSoundOn becomes soundOn and
        // pendingMusicOn becomes musicOn.
        if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE) {
            SystemInfo.getInstance().level = levelCursor;
            SystemInfo.getInstance().soundOn = pendingSoundOn;
            SystemInfo.getInstance().musicOn = pendingMusicOn;
            gameState = new GameState("sudoku_SystemInfo");
            gameState.updateSlotFromCache(1);
            gameState = null;
            state = STATE_MAIN_MENU;
            levelChanging = false;
            soundChanging = false;
            musicChanging = false;
            if (!SystemInfo.getInstance().musicOn) {
                SoundManager.getInstance().stop("bg.mid");
            }


        }
        // Cancel drops the pending level, and the cleared flags make the screen show SystemInfo
        // again. pendingSoundOn and pendingMusicOn keep whatever was last toggled.
        if (keyCode == KEY_SOFT_RIGHT) {
            levelCursor = SystemInfo.getInstance().level;
            state = STATE_MAIN_MENU;
            levelChanging = false;
            soundChanging = false;
            musicChanging = false;
        }


    }

    /**
     * Moves stageCursor over the five buttons with wrap-around. Confirm opens the record list for
     * that stage and loads its records; the right soft key returns to the main menu.
     */
    private void handleStageKey(int keyCode) {
        switch (keyCode) {
            case KEY_UP:
                if (stageCursor != 1) {
                    stageCursor--;
                } else {
                    stageCursor = 5;
                }
                break;
            case KEY_DOWN:
                if (stageCursor != 5) {
                    stageCursor++;
                } else {
                    stageCursor = 1;
                }
                break;
            case KEY_LEFT:
                if (stageCursor != 1) {
                    stageCursor--;
                } else {
                    stageCursor = 5;
                }
                break;
            case KEY_RIGHT:
                if (stageCursor != 5) {
                    stageCursor++;
                } else {
                    stageCursor = 1;
                }
                break;
        }
        // Each branch copies stageCursor into chosenStage, so after confirm the two are equal.
        if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE) {
            if (stageCursor == LEVEL_ONE) {
                state = STATE_STAGE_LIST;
                chosenStage = LEVEL_ONE;

            }
            if (stageCursor == LEVEL_TWO) {
                state = STATE_STAGE_LIST;
                chosenStage = LEVEL_TWO;

            }
            if (stageCursor == LEVEL_THREE) {
                state = STATE_STAGE_LIST;
                chosenStage = LEVEL_THREE;

            }
            if (stageCursor == LEVEL_FOUR) {
                state = STATE_STAGE_LIST;

                chosenStage = LEVEL_FOUR;

            }
            if (stageCursor == LEVEL_FIVE) {
                state = STATE_STAGE_LIST;

                chosenStage = LEVEL_FIVE;

            }
            // The records are read under the chosen stage's level name; the stored level stays.
            SystemInfo.getInstance().setLevel(chosenStage);
            gameState = new GameState(SystemInfo.getInstance().levelName);
            // 10000 is also the value paintStageList treats as an empty record slot, along with
            // 0.
            recordTimes = gameState.rankScores(10000);
            // The date arrays come from the same GameState right after rankScores, and
            // paintStageList reads index i of each array for row i.
            recordMonths = gameState.months;
            recordDays = gameState.days;
            recordHours = gameState.hours;
            recordMinutes = gameState.minutes;
            gameState = null;
        }
        if (keyCode == KEY_SOFT_RIGHT) {
            state = STATE_MAIN_MENU;
        }


    }

    // Pixel offset of a column, including the gaps between the 3x3 blocks.
    private void setCursorColumn(int cursorX1) {
        // Each block of three adds 3 pixels on top of one pixel per step: columns 0 to 2 give 0 to
        // 2, 3 to 5 give 5 to 7, and 6 to 8 give 10 to 12. Other arguments leave cursorX
        // unchanged.
        if (cursorX1 == 0) {
            cursorX = 0;
        } else if (cursorX1 == 1) {
            cursorX = 1;
        } else if (cursorX1 == 2) {
            cursorX = 2;
        } else if (cursorX1 == 3) {
            cursorX = 5;
        } else if (cursorX1 == 4) {
            cursorX = 6;
        } else if (cursorX1 == 5) {
            cursorX = 7;
        } else if (cursorX1 == 6) {
            cursorX = 10;
        } else if (cursorX1 == 7) {
            cursorX = 11;
        } else if (cursorX1 == 8) {
            cursorX = 12;
        }

    }

    // Pixel offset of a row, including the gaps between the 3x3 blocks.
    private void setCursorRow(int cursorY1) {
        // Same table as setCursorColumn, written to cursorY.
        if (cursorY1 == 0) {
            cursorY = 0;
        } else if (cursorY1 == 1) {
            cursorY = 1;
        } else if (cursorY1 == 2) {
            cursorY = 2;
        } else if (cursorY1 == 3) {
            cursorY = 5;
        } else if (cursorY1 == 4) {
            cursorY = 6;
        } else if (cursorY1 == 5) {
            cursorY = 7;
        } else if (cursorY1 == 6) {
            cursorY = 10;
        } else if (cursorY1 == 7) {
            cursorY = 11;
        } else if (cursorY1 == 8) {
            cursorY = 12;
        }

    }

    /**
     * Loads the loading-screen pictures and switches to STATE_LOADING; updateFrame then counts
     * loadTicks, runs the load work once and moves to the state the mode names. loadTicks is not
     * reset here, since the previous load left it at 0. A mode other than the three LOAD_ codes
     * would leave the loading screen up.
     */
    private void startLoading(int mode) {
        try {
            loadingImage = Image.createImage("/pic/loading.png");
            loadingBackground = Image.createImage("/pic/loading_bg.png");
            loadingBg = Image.createImage("/pic/ui/bg.png");
            loadingBgFrame = Image.createImage("/pic/ui/bg_k.png");
        } catch (IOException ex) {
            System.err.println("Failed loading images!");
        }
        state = STATE_LOADING;
        loadMode = mode;
        loadStarted = true;




    }

    /**
     * Drops the Game object, so the next confirm on the first main-menu item creates a new one.
     */
    public void clearSmsListener() {
        smsListener = null;
    }

    /**
     * Clears to white and runs updateFrame, so the frame draws the state it has just moved to. The
     * loading and transition screens are drawn first, then the state's painter, and last the pause
     * overlay over whatever is below.
     */
    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setClip(0, 0, getWidth(), getHeight());

        updateFrame();
        if (state == STATE_LOADING) {
            g.drawImage(loadingBg, 0, 0, 20);
            g.drawImage(loadingBgFrame, 1, 1, 20);
            g.drawImage(loadingBackground, 22, 52, 20);
            // loadTicks rises by 3 per frame, so its parity changes every frame and the bar
            // alternates between the two 10-pixel strips of loadingImage.
            if (loadTicks % 2 == 0) {
                g.setClip(33, 60, 56, 10);
                g.drawImage(loadingImage, 33, 60, 20);
            } else {
                g.setClip(33, 60, 56, 10);
                g.drawImage(loadingImage, 33, 50, 20);
            }
        }
        // Only the transition into SCREEN_STORY_6 draws anything here: black, or red when
        // transitionCounter is 5, 10 or 15. Other transitions show the white fill.
        if (state == STATE_TRANSITION) {
            if (screenId == SCREEN_STORY_6) {
                if (transitionCounter == 5 || transitionCounter == 15 || transitionCounter == 10) {
                    g.setColor(0xff0000);
                    g.fillRect(0, 0, getWidth(), getHeight());
                } else {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
            }
        }
        // splashTicks grows by 2 per frame, so logo0 shows for the first nine frames and logo1, 30
        // pixels lower, after that, until updateFrame moves to the logo.
        if (state == STATE_SPLASH) {
            splashTicks++;
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            splashTicks++;
            if (splashTicks < 20) {
                g.drawImage(logo0, 0, 0, 20);
                g.setClip(0, 0, 50, 50);

            } else {
                g.drawImage(logo1, 0, 30, 20);
                g.setClip(0, 0, getWidth(), getHeight());
            }
        } else if (state == STATE_LOGO) {
            paintLogo(g);
        } else if (state == STATE_MAIN_MENU) {
            paintMainMenu(g);
        } else if (state == STATE_OPTIONS) {
            paintOptions(g);
        } else if (state == STATE_ABOUT) {
            paintAbout(g);
        } else if (state == STATE_LEVEL_SELECT) {
            paintLevelMenu(g);
        } else if (state == STATE_STAGE_LIST) {
            paintStageList(g);
        } else if (state == STATE_SAVE_MENU) {
            paintSaveMenu(g);
        } else if (state == STATE_BOARD) {
            // board.tick() runs once per board frame, after the board is drawn.
            paintGrid(g);
            board.tick();
        } else if (state == STATE_RESULT) {
            paintResult(g);
        } else if (state == STATE_CONTINUE_MENU) {
            paintContinueMenu(g);
        } else if (state == STATE_STORY) {
            paintStory(g);
        }
        // Pause overlay: story mode has three rows 21 pixels apart showing pauseWord strips 0, 11
        // and 22; free play has two rows 30 pixels apart showing strips 0 and 22. pauseKImage
        // marks the selected row.
        if (pauseActive) {
            if (storyMode) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.drawImage(pauseBackground, 26, 24, 20);
                g.setClip(35, 32 + (pauseCursor - 1) * 21, 58, 21);
                g.drawImage(pauseKImage, 35, 32 + (pauseCursor - 1) * 21, 20);
                g.setClip(40, 37, 47, 11);
                g.drawImage(pauseWord, 40, 37, 20);
                g.setClip(40, 58, 47, 11);
                g.drawImage(pauseWord, 40, 47, 20);
                g.setClip(40, 79, 47, 11);
                g.drawImage(pauseWord, 40, 57, 20);
            } else {
                g.setClip(0, 0, getWidth(), getHeight());
                g.drawImage(pauseBackground, 26, 24, 20);
                g.setClip(35, 42 + (pauseCursor - 1) * 30, 58, 21);
                g.drawImage(pauseKImage, 35, 42 + (pauseCursor - 1) * 30, 20);
                g.setClip(40, 47, 47, 11);
                g.drawImage(pauseWord, 40, 47, 20);
                g.setClip(40, 77, 47, 11);
                g.drawImage(pauseWord, 40, 55, 20);
            }

        }


    }

    /**
     * Advances the current state by one frame: timed splash, logo, transition and loading steps,
     * menu music, and on the board, building a new puzzle and handling a solved one. It runs at
     * the start of every paint, before drawing.
     */
    private void updateFrame() {
        if (state == STATE_SPLASH) {
            // The splash pictures are loaded on the first splash frame only.
            if (imagesLoaded) {
                try {
                    logo0 = Image.createImage("/pic/logo_0.png");
                    logo1 = Image.createImage("/pic/logo_1.png");
                    gameLogo = Image.createImage("/pic/game_logo.png");
                } catch (IOException ex) {
                    System.err.println("Failed loading images!");

                }
                imagesLoaded = false;
            }
            // On the 31st frame the splash gives way to the logo, roughly 1.5 s at 50 ms per
            // repaint.
            logoFrames++;
            if (logoFrames > 30) {
                state = STATE_LOGO;
            }
        }
        if (state == STATE_TRANSITION) {
            // handleStoryKey sets reloadFlag when it enters a transition, so the old pictures are
            // dropped on the transition's first frame only.
            if (reloadFlag) {
                clearStageImages();
                clearGameImages();
                reloadFlag = false;
            }
            transitionCounter++;
            // The third frame ends the transition and loads the pictures for the new screenId;
            // screens outside SCREEN_STORY_1 to SCREEN_STORY_6 load nothing here.
            if (transitionCounter > 2) {
                state = STATE_STORY;
                if (screenId == SCREEN_STORY_1) {
                    loadStage1Images();
                } else if (screenId == SCREEN_STORY_2) {
                    loadStage2Images();
                } else if (screenId == SCREEN_STORY_3) {
                    loadStage3Images();
                } else if (screenId == SCREEN_STORY_4) {
                    loadStage4Images();
                } else if (screenId == SCREEN_STORY_5) {
                    loadStage5Images();
                } else if (screenId == SCREEN_STORY_6) {
                    loadStageEndImages();
                }


                transitionCounter = 0;
            }
        } else if (state == STATE_LOGO) {

            logoTicks++;
            // After 21 logo frames the logo pictures are dropped and the menu pictures loaded.
            if (logoTicks > 20) {
                state = STATE_MAIN_MENU;
                logo0 = null;
                logo1 = null;
                gameLogo = null;
                System.gc();
                loadUiImages();
            }
        }
        if (state == STATE_MAIN_MENU || state == STATE_OPTIONS || state == STATE_ABOUT || state == STATE_LEVEL_SELECT || state == STATE_STAGE_LIST || state == STATE_SAVE_MENU
                || state == STATE_CONTINUE_MENU) {

            // Background music is requested on every frame of a menu state while music is on, with
            // looping set; what a repeated request does is up to SoundManager.
            if (SystemInfo.getInstance().musicOn) {
                SoundManager.getInstance().play("bg.mid", true);
            }
        }


        if (state == STATE_LOADING) {
            loadTicks += 3;
            // The load work runs once, on the first frame where loadTicks passes 25, and run is
            // called directly, so it happens inside this paint.
            if (loadTicks > 25 && loadStarted) {
                loadingThread.run();
                loadStarted = false;
            }

            // Past 62 the loading screen ends in the state loadMode names, loadTicks goes back to
            // 0, and the loading pictures are dropped.
            if (loadMode == LOAD_MENU) {

                if (loadTicks > 62) {
                    state = STATE_MAIN_MENU;
                    loadTicks = 0;
                    loadingThread.yield();
                    clearLoadingImages();
                }
            } else if (loadMode == LOAD_BOARD) {

                if (loadTicks > 62) {
                    state = STATE_BOARD;
                    loadTicks = 0;
                    loadingThread.yield();
                    clearLoadingImages();
                }
            } else if (loadMode == LOAD_STORY) {

                if (loadTicks > 62) {
                    state = STATE_STORY;
                    loadTicks = 0;
                    loadingThread.yield();
                    clearLoadingImages();
                }
            }
        }

        if (state == STATE_BOARD) {
            // A new board is built on the first board frame after boardLoaded was cleared. Free
            // play loads the file named from the stored level under common/; story mode picks a
            // fixed file per stage screen. The cursor goes back to cell 1.
            if (!boardLoaded) {
                board = null;

                if (!storyMode) {
                    // setLevel with the stored level refreshes levelName before it goes into the
                    // path.
                    SystemInfo.getInstance().setLevel(SystemInfo.getInstance().level);
                    board = new SudokuBoard("common/" + SystemInfo.getInstance().levelName);
                    // rank is cleared whenever a free-play board is loaded. paintResult shows the
                    // game-over picture while it is still 0.
                    SystemInfo.getInstance().rank = 0;
                } else {

                    if (screenId == SCREEN_STORY_1) {
                        board = new SudokuBoard("story/start");
                    } else if (screenId == SCREEN_STORY_2) {
                        board = new SudokuBoard("story/primary");
                    } else if (screenId == SCREEN_STORY_3) {
                        board = new SudokuBoard("story/middle");
                    } else if (screenId == SCREEN_STORY_4) {
                        board = new SudokuBoard("story/Superior");
                    } else if (screenId == SCREEN_STORY_5) {
                        board = new SudokuBoard("story/tiptop");
                    } else if (screenId == SCREEN_STORY_6) {
                        board = new SudokuBoard("story/top");
                    }
                }

                cellIndex = 1;
                boardLoaded = true;

            }
            // A board counts as solved when solvedCount reaches 81; the check runs every board
            // frame.
            if (board.solvedCount == 81) {
                if (!storyMode) {
                    // Free play: the elapsed time in seconds becomes the score, so 3 minutes 25
                    // seconds gives 205, and rankScores receives it. The returned array and the
                    // date arrays replace the record lists, and the menu pictures come back for
                    // the result screen.
                    state = STATE_RESULT;
                    SystemInfo.getInstance().setLevel(SystemInfo.getInstance().level);
                    gameState = new GameState(SystemInfo.getInstance().levelName);
                    scoreValue = gameTimer.minutes * 60 + gameTimer.seconds;
                    recordTimes = gameState.rankScores(scoreValue);
                    recordMonths = gameState.months;
                    recordDays = gameState.days;
                    recordHours = gameState.hours;
                    recordMinutes = gameState.minutes;
                    gameState = null;
                    clearGameImages();
                    loadUiImages();
                } else {

                    // Story: the solved board stays for 20 frames with input held, then the
                    // stage's end dialog follows.
                    transitionTicks++;

                    if (transitionTicks < 20) {
                        transitionHold = true;
                    } else {
                        transitionTicks = 0;
                        transitionHold = false;
                        clearGameImages();
                        state = STATE_STORY;
                        menuModel.clear();
                        // stageIndex was reset to 0 when the board started, so the first solve
                        // makes it 1 and opens the stage's end screen at page selectedIndex.
                        // Reaching 3 sets transitionTicks to 21, so the next solve skips the hold.
                        stageIndex++;
                        if (stageIndex == 3) {
                            transitionTicks = 21;
                        }
                        if (stageIndex == 1) {
                            if (screenId == SCREEN_STORY_1) {
                                screenId = SCREEN_STORY_1_END;
                                menuModel.loadStage1End();
                                textMenu.setArea(smallFont, 35, 108, 10, 87);
                                textMenu.visibleLines = 3;
                                textMenu.setText(menuModel.stage1EndText[this.selectedIndex]);
                            } else {
                                if (screenId == SCREEN_STORY_2) {
                                    screenId = SCREEN_STORY_2_END;
                                    menuModel.loadStage2End();
                                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                                    textMenu.visibleLines = 3;
                                    textMenu.setText(menuModel.stage2EndText[this.selectedIndex]);
                                } else {
                                    if (screenId == SCREEN_STORY_3) {
                                        screenId = SCREEN_STORY_3_END;
                                        menuModel.loadStage3End();
                                        textMenu.setArea(smallFont, 35, 108, 10, 87);
                                        textMenu.visibleLines = 3;
                                        textMenu.setText(menuModel.stage3EndText[this.selectedIndex]);
                                    } else {
                                        if (screenId == SCREEN_STORY_4) {
                                            screenId = SCREEN_STORY_4_END;
                                            menuModel.loadStage4End();
                                            textMenu.setArea(smallFont, 35, 108, 10, 87);
                                            textMenu.visibleLines = 3;
                                            textMenu.setText(menuModel.stage4EndText[this.selectedIndex]);
                                        } else {
                                            if (screenId == SCREEN_STORY_5) {
                                                screenId = SCREEN_STORY_5_END;
                                                menuModel.loadStage5End();
                                                textMenu.setArea(smallFont, 35, 108, 10, 87);
                                                textMenu.visibleLines = 3;
                                                textMenu.setText(menuModel.stage5EndText[this.selectedIndex]);
                                            } else {
                                                // The last stage leads to SCREEN_ENDING and loads
                                                // its pictures here, since no transition runs before
                                                // the ending.
                                                if (screenId == SCREEN_STORY_6) {
                                                    screenId = SCREEN_ENDING;
                                                    menuModel.loadEnding();
                                                    loadFinalImages();
                                                    textMenu.setArea(smallFont, 35, 108, 10, 87);
                                                    textMenu.visibleLines = 3;
                                                    textMenu.setText(menuModel.endingText[this.selectedIndex]);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Any count other than 1 loads another board: the finished board's
                            // solvedCount is zeroed and boardLoaded cleared, so the loading screen
                            // ends in a newly built board.
                            clearGameImages();
                            startLoading(LOAD_BOARD);
                            board.solvedCount = 0;
                            boardLoaded = false;
                        }
                    }

                }
            }
        }
    }
}
