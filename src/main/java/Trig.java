import javax.microedition.lcdui.Graphics;

/**
 * Sine and cosine of whole degrees scaled by 4096, and scene 6, the shooting event.
 */
public final class Trig extends EventScene {

    public static int sin(int degrees) {
        // 4096 stands for 1.0, so sin(90) is 4096 and sin(270) is -4096; the cast truncates toward
        // zero.
        return (int) (Math.sin(Math.toRadians(degrees)) * 4096);
    }

    public static int cos(int degrees) {
        // Any whole number of degrees works, since Math.sin takes any angle.
        return sin(degrees + 90);
    }

    // ---- scene 6: shooting ----

    static final int SHOTS = 40;
    // ten rings of RING px: a shot scores 10 - distance / RING, 0 beyond 10 * RING
    static final int RING = 9;
    // the sight circles the centre at DRIFT px, DRIFT_STEP degrees a tick, unless pushed back
    static final int DRIFT = 40;
    static final int DRIFT_STEP = 2;
    static final int PUSH_STEP = 6;
    static final int PUSH_MAX = 72;
    // ticks after a shot before the next one
    static final int RELOAD = 8;

    final int centreX = SportsCanvas.screenWidth / 2;
    final int centreY = 150;
    int angle = 0;
    int pushX = 0;
    int pushY = 0;
    int reload = 0;
    int shots = 0;
    int total = 0;
    int lastScore = 0;
    // where each shot hit, as offsets from the centre
    final int[] markX = new int[SHOTS];
    final int[] markY = new int[SHOTS];

    public Trig(SportsCanvas game) {
        super(game, 6, new int[] { 310, 0, 295, 280 }, true);
    }

    /** The ring a shot at this offset from the centre scores: 10 in the middle, 0 off the target. */
    static int score(int dx, int dy) {
        int d2 = dx * dx + dy * dy;
        for (int ring = 1; ring <= 10; ring++) {
            // Squared distances need no square root: ring 1 is under 9 px (d2 < 81) and scores 10,
            // ring 10 is under 90 px (d2 < 8100) and scores 1.
            if (d2 < ring * RING * ring * RING) {
                return 11 - ring;
            }
        }
        return 0;
    }

    int sightX() {
        // >> 12 divides by 4096, so the unpushed sight stays within DRIFT px of the centre: at
        // angle 0 it is 40 + pushX.
        return (DRIFT * cos(angle) >> 12) + pushX;
    }

    int sightY() {
        return (DRIFT * sin(angle) >> 12) + pushY;
    }

    void play() {
        // Kept in 0..359; the sight keeps circling during a reload and after the last shot.
        angle = (angle + DRIFT_STEP) % 360;
        if (reload > 0) {
            reload--;
        } else if (shots == SHOTS) {
            // Reached only once the last shot's reload has run out, so its mark and score show for
            // RELOAD ticks first.
            finish(total);
        }
    }

    void press(int key) {
        if (key == 50 || key == -1) {
            // Keys 2, 8, 4, 6 and the codes -1 to -4 move the sight by PUSH_STEP, clamped to
            // -PUSH_MAX..PUSH_MAX on each axis.
            pushY = Math.max(pushY - PUSH_STEP, -PUSH_MAX);
        } else if (key == 56 || key == -2) {
            pushY = Math.min(pushY + PUSH_STEP, PUSH_MAX);
        } else if (key == 52 || key == -3) {
            pushX = Math.max(pushX - PUSH_STEP, -PUSH_MAX);
        } else if (key == 54 || key == -4) {
            pushX = Math.min(pushX + PUSH_STEP, PUSH_MAX);
        } else if (key == 53 && reload == 0 && shots < SHOTS) {
            int x = sightX();
            int y = sightY();
            markX[shots] = x;
            markY[shots] = y;
            shots++;
            lastScore = score(x, y);
            total += lastScore;
            reload = RELOAD;
        }
    }

    void paintPlay(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x5a9a3c);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // rings from the outside in: white, black, blue, red, gold, each pair in two shades
        int[] colours = { 0xffffff, 0xe0e0e0, 0x202020, 0x404040, 0x2060d0, 0x3a80f0,
            0xd02020, 0xf04040, 0xf0c000, 0xffe040 };
        // Largest ring first, so each smaller disc paints over the one before; colours[0] is ring
        // 10.
        for (int ring = 10; ring >= 1; ring--) {
            int r = ring * RING;
            g.setColor(colours[10 - ring]);
            g.fillArc(centreX - r, centreY - r, 2 * r, 2 * r, 0, 360);
        }
        g.setColor(0xff00ff);
        for (int i = 0; i < shots; i++) {
            // A 3 x 3 mark centred on the hit.
            g.fillRect(centreX + markX[i] - 1, centreY + markY[i] - 1, 3, 3);
        }
        // the sight: a white cross edged in black, open in the middle
        int x = centreX + sightX();
        int y = centreY + sightY();
        g.setColor(0x000000);
        // Black bars 3 px wide under the 1 px white lines give the edge; the bars start 3 px from
        // the centre, leaving it open.
        g.fillRect(x - 11, y - 1, 9, 3);
        g.fillRect(x + 3, y - 1, 9, 3);
        g.fillRect(x - 1, y - 11, 3, 9);
        g.fillRect(x - 1, y + 3, 3, 9);
        g.setColor(0xffffff);
        g.drawLine(x - 10, y, x - 4, y);
        g.drawLine(x + 4, y, x + 10, y);
        g.drawLine(x, y - 10, x, y - 4);
        g.drawLine(x, y + 4, x, y + 10);
        // shots fired top left, the last shot's ring top right, the running sum in the middle
        SportsCanvas.paintDigits(g, 6, 8, shots, timeNumbers, 12, 2, 8, -1);
        SportsCanvas.paintDigits(g, screenWidth - 6, 8, lastScore, timeNumbers, 12, -1, 8, 1);
        SportsCanvas.paintDigits(g, screenWidth / 2, 20, total, largeNumbers, 11, -1, 18, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
