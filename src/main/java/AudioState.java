import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The first screen: asks whether to play sound. The left soft key answers yes, the right soft key
 * no; the answer is kept in enabled and the game canvas is made current.
 */
public final class AudioState extends Canvas {

    /**
     * True until the question is answered; only the two soft keys in keyPressed change it.
     */
    static boolean enabled = true;

    private SportsMIDlet midlet = null;
    private SportsCanvas canvas = null;

    public AudioState(SportsMIDlet midlet, SportsCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        super.setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setFont(SportsCanvas.smallFont);
        g.setColor(16777215);
        g.drawString(Localizer.localize("sound"), w >> 1, h >> 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString(Localizer.localize("yes"), 2, h - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(Localizer.localize("no"), w - 2, h - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected final void keyPressed(int key) {
        // -6 is the left soft key (yes) and -7 the right (no); any other key leaves this screen up
        // and the answer as it was.
        if (key == -6 || key == -7) {
            enabled = key == -6;
            Display.getDisplay(midlet).setCurrent(canvas);
        }
    }
}
