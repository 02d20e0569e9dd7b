import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one text box every screen uses. Text wraps to the box width in SportsCanvas.smallFont, and
 * a page holds the lines that fit the box height. Paged text is split into sections at '|'; a
 * section that starts with [name] is spoken by that speaker (the markup is described at the top of
 * locale.txt).
 */
public final class Dialog {

    /**
     * Shared by every screen: one box and one text at a time, replaced by each setBox and each new
     * text.
     */
    private static int boxX = 0, boxY = 0, boxWidth = 0, boxHeight = 0, color = 0;

    // String[] of lines for each page, and the speaker of each page (null for none)
    private static Vector pages = new Vector();
    private static Vector speakers = new Vector();
    private static int page = 0;

    public static void init() {
        pages.removeAllElements();
        speakers.removeAllElements();
        page = 0;
    }

    /**
     * Places the box; the text is drawn in rgb. The fifth and sixth values are passed by every
     * caller and not used.
     */
    public static void setBox(int x, int y, int width, int height, int alpha, int style, int rgb) {
        boxX = x;
        boxY = y;
        boxWidth = width;
        boxHeight = height;
        color = rgb;
    }

    /** Plain text: no markup, wrapped and cut into pages. */
    public static void setText(String text) {
        init();
        addSection(text, null);
    }

    /** Text with page breaks '|' and speakers [name]; the flag is passed by callers and not used. */
    public static void setPagedText(String text, boolean scrolled) {
        init();
        int start = 0;
        while (true) {
            int bar = text.indexOf('|', start);
            String section = bar < 0 ? text.substring(start) : text.substring(start, bar);
            String speaker = null;
            int close = section.indexOf(']');
            if (section.startsWith("[") && close > 0) {
                speaker = section.substring(1, close);
                // The speaker's name stays in the text with a colon, so it wraps as part of the
                // page.
                section = speaker + "：" + section.substring(close + 1);
            }
            addSection(section, speaker);
            if (bar < 0) {
                return;
            }
            start = bar + 1;
        }
    }

    private static void addSection(String text, String speaker) {
        Font font = SportsCanvas.smallFont;
        // At least one line a page, even when the box is shorter than one line; the line height
        // matches drawPages.
        int linesPerPage = Math.max(1, boxHeight / (font.getHeight() + 1));
        Vector lines = new Vector();
        int start = 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            int charWidth = font.charWidth(text.charAt(i));
            // Wrapping is by character, not by word; i > start puts a character wider than the box
            // on a line of its own instead of leaving an empty line.
            if (width + charWidth > boxWidth && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                width = 0;
            }
            width += charWidth;
        }
        // Empty text still gives one empty line, and so one page.
        lines.addElement(text.substring(start));
        for (int i = 0; i < lines.size(); i += linesPerPage) {
            // The last page takes what is left: 7 lines at 3 a page give pages of 3, 3 and 1.
            String[] pageLines = new String[Math.min(linesPerPage, lines.size() - i)];
            for (int j = 0; j < pageLines.length; j++) {
                pageLines[j] = (String) lines.elementAt(i + j);
            }
            pages.addElement(pageLines);
            // Kept in step with pages: every page of a section has that section's speaker.
            speakers.addElement(speaker);
        }
    }

    public static boolean isLastPage() {
        // Also true when there are no pages.
        return page >= pages.size() - 1;
    }

    /** Moves by the given number of pages, staying within the text. */
    public static void scroll(int count) {
        // With no pages the inner min gives -1 and the outer max brings page back to 0.
        page = Math.max(0, Math.min(pages.size() - 1, page + count));
    }

    public static void rewind() {
        page = 0;
    }

    /** The current page's speaker, or null when it names none. */
    public static String currentSpeaker() {
        return page < speakers.size() ? (String) speakers.elementAt(page) : null;
    }

    /** Draws the current page; the two flags are passed by callers and not used. */
    public static void drawPages(Graphics g, boolean shadow, boolean marks) {
        if (page >= pages.size()) {
            return;
        }
        String[] lines = (String[]) pages.elementAt(page);
        int lineHeight = SportsCanvas.smallFont.getHeight() + 1;
        g.setClip(boxX, boxY, boxWidth, boxHeight);
        g.setFont(SportsCanvas.smallFont);
        g.setColor(color);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], boxX, boxY + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, SportsCanvas.screenWidth, SportsCanvas.screenHeight);
    }

    /**
     * Draws a frame over the rectangle from a frame image of 3 x 3 cells: the corner cells at the
     * corners, the edge cells along the sides and the middle cell tiled inside.
     */
    public static void drawFrame(Graphics g, Image frame, int x, int y, int width, int height) {
        int cellWidth = frame.getWidth() / 3;
        int cellHeight = frame.getHeight() / 3;
        for (int py = y; py < y + height; py += cellHeight) {
            int row = py == y ? 0 : 1;
            int dy = py;
            // The last row, and the last column below, sits flush with the far edge and may
            // overlap the one before: height 40 with 16 px cells gives rows at 0, 16 and 24.
            if (py + cellHeight >= y + height) {
                row = 2;
                dy = y + height - cellHeight;
            }
            for (int px = x; px < x + width; px += cellWidth) {
                int column = px == x ? 0 : 1;
                int dx = px;
                if (px + cellWidth >= x + width) {
                    column = 2;
                    dx = x + width - cellWidth;
                }
                g.setClip(dx, dy, cellWidth, cellHeight);
                g.drawImage(frame, dx - column * cellWidth, dy - row * cellHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, SportsCanvas.screenWidth, SportsCanvas.screenHeight);
    }
}
