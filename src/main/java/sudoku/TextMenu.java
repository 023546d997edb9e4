/*
 * Keeps one shared text area. setArea fixes the font and position, setText breaks a string into
 * lines that fit the width, and drawText paints the first visibleLines of them with a shadow and
 * marks the page finished. setArea must run before setText, which measures with the stored font.
 * setText clears finished, so a new page waits until it has been drawn.
 */
package sudoku;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a page of text wrapped to its area: setArea(font, height, width, x, y), then at most
 * visibleLines lines. Once a page has been drawn it is finished, and a key may turn it.
 */
public class TextMenu {
    private static TextMenu instance;
    public int visibleLines;
    private Font font;
    private int width;
    private int x;
    private int y;
    private Vector lines = new Vector();
    private boolean finished;

    public static TextMenu getInstance() {
        if (instance == null) {
            instance = new TextMenu();
        }
        return instance;
    }

    public void setArea(Font font, int height, int width, int x, int y) {
        this.font = font;
        this.width = width;
        this.x = x;
        this.y = y;
    }

    public void setText(String text) {
        lines.removeAllElements();
        int start = 0;
        for (int end = 1; end <= text.length(); end++) {
            // Wrapping is greedy by character: when the next character pushes the width past the
            // limit, the line ends before it. With 8-pixel characters and width 20, "abcd" becomes
            // "ab" and "cd". A line always takes at least one character, even one wider than the
            // area.
            if (end > start + 1 && font.substringWidth(text, start, end - start) > width) {
                lines.addElement(text.substring(start, end - 1));
                start = end - 1;
            }
        }
        lines.addElement(text.substring(start));
        finished = false;
    }

    /**
     * Draws the page in the current colour over a copy one pixel down and right in the colour
     * shadow.
     */
    public void drawText(Graphics g, String text, int shadow) {
        int color = g.getColor();
        g.setFont(font);
        for (int i = 0; i < lines.size() && i < visibleLines; i++) {
            String line = (String) lines.elementAt(i);
            // The shadow is drawn first so the main line lands over it. The caller's colour is
            // restored for each line and stays set afterwards.
            g.setColor(shadow);
            g.drawString(line, x + 1, y + 1 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.setColor(color);
            g.drawString(line, x, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }
}
