import javax.microedition.lcdui.Graphics;

/**
 * Sine and cosine of whole degrees scaled by 4096, and scene 6, the shooting event.
 */
public final class Trig extends EventScene {

    public static int sin(int degrees) {
        return (int) (Math.sin(Math.toRadians(degrees)) * 4096);
    }

    public static int cos(int degrees) {
        return sin(degrees + 90);
    }

    // ---- scene 6: shooting ----

    public Trig(SportsCanvas game) {
        super(game, 6, new int[] { 300, 0, 280, 250 }, true);
    }

    void play() {
    }

    void paintPlay(Graphics g) {
    }

    void press(int key) {
    }
}
