import javax.microedition.lcdui.Graphics;

/**
 * Scene 4, the diving event: three dives from a platform at the screen's left edge. Before each
 * dive a marker sweeps along a power bar and 5 stops it (take-off); in the fall each 5 adds a
 * somersault and 2 straightens the diver for the entry. Results are in tenths, higher is better.
 */
public final class ResultScene extends EventScene {

    static final int DIVES = 3;
    static final int FALL = 36;        // ticks from take-off to entry
    static final int TURN_STEP = 36;   // degrees a tick, so a somersault takes 10 ticks
    static final int SOMERSAULT = 35;  // tenths for each completed somersault
    static final int SHOW = 25;        // ticks the dive's points stay on screen
    static final int PLATFORM_Y = 132;
    static final int WATER_Y = 226;
    static final int BAR_X = 20;
    static final int BAR_Y = 80;

    // 0 marker sweeping, 1 falling, 2 showing the dive's points
    int phase = 0;
    int dive = 0;
    final int[] points = new int[DIVES];
    int power = 0;       // marker on the bar, 0..100, the middle (50) is the best take-off
    int powerStep = 5;
    int tick = 0;        // ticks into the fall, or into showing the points
    int turns = 0;       // somersaults asked for with 5
    int angle = 0;       // degrees turned so far, up to turns * 360
    boolean straightened = false;
    boolean straightEntry = false;

    public ResultScene(SportsCanvas game) {
        super(game, 4, new int[] { 400, 0, 380, 350 }, true);
    }

    void play() {
        if (phase == 0) {
            power += powerStep;
            // With a step of 5 the marker takes 20 ticks across the bar each way.
            if (power >= 100 || power <= 0) {
                power = power >= 100 ? 100 : 0;
                powerStep = -powerStep;
            }
        } else if (phase == 1) {
            // Turning goes on only while somersaults are asked for; in a 36-tick fall at most 3
            // complete, so asking a fourth leaves the diver still turning.
            if (angle < turns * 360) {
                angle += TURN_STEP;
            }
            // Scored on the tick the diver meets the water.
            if (++tick >= FALL) {
                points[dive] = divePoints();
                phase = 2;
                tick = 0;
            }
        } else if (++tick >= SHOW) {
            if (++dive == DIVES) {
                finish(points[0] + points[1] + points[2]);
            } else {
                phase = 0;
                power = 0;
                powerStep = 5;
                turns = 0;
                angle = 0;
                straightened = false;
            }
        }
    }

    /** Take-off 0..50 by the marker's distance from the middle, plus the completed somersaults;
     *  a diver still turning, or never straightened, keeps only a quarter. */
    int divePoints() {
        // Power 50 gives 50, 30 or 70 give 30, 0 or 100 give 0.
        int takeoff = 50 - Math.abs(power - 50);
        straightEntry = straightened && angle >= turns * 360;
        int sum = takeoff + SOMERSAULT * (angle / 360);
        // For example power 45 and two somersaults, straightened: 45 + 70 = 115; not straightened:
        // 115 / 4 = 28.
        return straightEntry ? sum : sum / 4;
    }

    void press(int key) {
        if (phase == 0 && (key == 53 || key == -5)) {
            phase = 1;
            tick = 0;
        } else if (phase == 1 && !straightened) {
            if (key == 53 || key == -5) {
                ++turns;
            } else if (key == 50 || key == -1) {
                straightened = true;
            }
        }
    }

    void paintPlay(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x9fd8ff);
        g.fillRect(0, 0, screenWidth, WATER_Y);
        g.setColor(0x1a6fc0);
        g.fillRect(0, WATER_Y, screenWidth, screenHeight - WATER_Y);
        // the platform and its tower at the left edge
        g.setColor(0x8a6a4a);
        g.fillRect(0, PLATFORM_Y, 56, 6);
        g.fillRect(0, PLATFORM_Y + 6, 12, WATER_Y - PLATFORM_Y - 6);

        if (phase == 0) {
            g.setColor(0x404040);
            g.fillRect(BAR_X - 2, BAR_Y - 2, 204, 16);
            g.setColor(0xe0e0e0);
            g.fillRect(BAR_X, BAR_Y, 200, 12);
            g.setColor(0x30c040);
            g.fillRect(BAR_X + 80, BAR_Y, 40, 12);
            g.setColor(0xd02020);
            // power * 2 maps 0..100 onto the 200 px bar; the green part covers power 40..60.
            g.fillRect(BAR_X + power * 2 - 1, BAR_Y - 4, 3, 20);
            drawDiver(g, 44, PLATFORM_Y - 14, 0, 28);
        } else if (phase == 1) {
            // a rise and a fall, reaching the water line at tick FALL
            int y = PLATFORM_Y - 14 + (tick * tick - 24 * tick) / 4;
            if (straightened && angle >= turns * 360) {
                drawDiver(g, 44 + 2 * tick, y, 180, 28);
            } else {
                // tucked; tips over slowly and spins with each somersault
                drawDiver(g, 44 + 2 * tick, y, tick * 180 / FALL + angle, 14);
            }
        } else if (dive < DIVES) {
            // A clean entry makes a small splash, 16 px wide against 44.
            int w = straightEntry ? 16 : 44;
            g.setColor(0xffffff);
            g.fillArc(44 + 2 * FALL - w / 2, WATER_Y - w / 4, w, w / 2, 0, 360);
            if (largeNumbers != null) {
                SportsCanvas.paintScore(g, largeNumbers, 11, screenWidth >> 1, 110, 20, points[dive], 0);
            }
        }

        // the finished dives' points at the top left
        if (timeNumbers != null) {
            // The dives done, and the current one once its points are showing.
            for (int i = 0; i < DIVES && (i < dive || (i == dive && phase == 2)); i++) {
                SportsCanvas.paintScore(g, timeNumbers, 12, 5, 30 + i * 12, 8, points[i], -1);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /** A body of the given length centred at (x, y), head towards deg (0 up, 180 down). */
    private void drawDiver(Graphics g, int x, int y, int deg, int len) {
        // The >> 12 treats the Trig values as fixed point with 12 fractional bits.
        int dx = Trig.sin(deg) * (len / 2) >> 12;
        int dy = -Trig.cos(deg) * (len / 2) >> 12;
        // a side step of 2 px across the body makes it 4 px thick
        int sx = -Trig.cos(deg) * 2 >> 12;
        int sy = -Trig.sin(deg) * 2 >> 12;
        g.setColor(0xf0b080);
        g.fillTriangle(x + dx + sx, y + dy + sy, x + dx - sx, y + dy - sy, x - dx + sx, y - dy + sy);
        g.fillTriangle(x + dx - sx, y + dy - sy, x - dx + sx, y - dy + sy, x - dx - sx, y - dy - sy);
        g.setColor(0x303030);
        g.fillArc(x + dx - 4, y + dy - 4, 9, 9, 0, 360);
    }
}
