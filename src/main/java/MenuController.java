import javax.microedition.lcdui.Graphics;

/**
 * Scene 5, the weightlifting event.
 */
public final class MenuController extends EventScene {

    public MenuController(SportsCanvas game) {
        super(game, 5, new int[] { 190,0,180,170 }, true);
    }

    void play() {
    }

    void paintPlay(Graphics g) {
    }

    void press(int key) {
    }
}
