import javax.microedition.lcdui.Graphics;

/**
 * Scene 4, the diving event.
 */
public final class ResultScene extends EventScene {

    public ResultScene(SportsCanvas game) {
        super(game, 4, new int[] { 400,0,380,350 }, true);
    }

    void play() {
    }

    void paintPlay(Graphics g) {
    }

    void press(int key) {
    }
}
