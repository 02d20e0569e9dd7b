import javax.microedition.lcdui.Graphics;

/**
 * Scene 8, the canoe event.
 */
public final class HiscoreScene extends EventScene {

    public HiscoreScene(SportsCanvas game) {
        super(game, 8, new int[] { 7300,0,7800,8200 }, false);
    }

    void play() {
    }

    void paintPlay(Graphics g) {
    }

    void press(int key) {
    }
}
