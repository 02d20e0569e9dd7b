import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The start sequence (new Checks(midlet, 0).begin()) with the statics every class uses, and scene
 * 3, the hurdles event.
 */
public final class Checks extends EventScene {

    // set once the start sequence has run; until then painting, scene creation and switching wait
    private static boolean started = false;

    private SportsMIDlet midlet = null;

    public Checks(SportsMIDlet midlet, int step) {
        super(null, 3, null, false);
        this.midlet = midlet;
    }

    /** Initialises the display and shows the first screen. */
    public final void begin() {
        midlet.init();
        midlet.showScreen();
        started = true;
    }

    public static InputStream openResource(Class owner, String name) {
        return owner.getResourceAsStream(name);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static boolean isHalted() {
        return !started;
    }

    public static boolean isCreationBlocked() {
        return !started;
    }

    public static boolean isBlocked() {
        return !started;
    }

    // ---- scene 3: hurdles ----

    public Checks(SportsCanvas game) {
        super(game, 3, new int[] { 5900, 0, 6300, 6800 }, false);
    }

    void play() {
    }

    void paintPlay(Graphics g) {
    }

    void press(int key) {
    }
}
