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

    /**
     * The step is not stored and no game is passed, so this object serves only for begin(); the
     * scene methods that read game belong to the hurdles constructor.
     */
    public Checks(SportsMIDlet midlet, int step) {
        super(null, 3, null, false);
        this.midlet = midlet;
    }

    /** Initialises the display and shows the first screen. */
    public final void begin() {
        midlet.init();
        midlet.showScreen();
        // Set last, so painting, scene creation and switching stay held until init and the first
        // screen are done.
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

    // distances in pixels of track; positions and speeds are fixed point with 8 fractional bits
    static final int TRACK = 2000;
    /**
     * With ten hurdles 170 px apart the last stands at 260 + 9 * 170 = 1790, before the line at
     * TRACK.
     */
    private static final int FIRST_HURDLE = 260;
    private static final int HURDLE_GAP = 170;
    private static final int GAIN = 88;       // speed added by each press of 5
    private static final int MAX_SPEED = 576; // 2.25 px a frame
    private static final int MIN_SPEED = 64;  // a walk, so the race ends even without presses
    private static final int JUMP_TICKS = 14;
    private static final int LANE_TOP = 80;
    private static final int LANE_HEIGHT = 50;
    private static final int PLAYER_X = 90;   // where the player's front is drawn on the screen

    final int[] hurdleX = new int[10];
    final boolean[] knocked = new boolean[10];
    int position = 0;
    int speed = 0;
    int airTicks = 0;
    int clock = 0;

    public Checks(SportsCanvas game) {
        super(game, 3, new int[] { 5800, 0, 6400, 6900 }, false);
        for (int i = 0; i < hurdleX.length; i++) {
            hurdleX[i] = FIRST_HURDLE + i * HURDLE_GAP;
        }
    }

    void play() {
        // the speed loses a sixteenth each frame, so it settles where the presses make up for it
        speed -= speed >> 4;
        if (speed < MIN_SPEED) {
            speed = MIN_SPEED;
        }
        int before = position;
        position += speed;
        for (int i = 0; i < hurdleX.length; i++) {
            // Hurdles are kept in whole pixels; the shift matches the 8 fractional bits of
            // position.
            int x = hurdleX[i] << 8;
            // a hurdle met on the ground falls and leaves the runner a quarter of the speed
            if (!knocked[i] && airTicks == 0 && before < x && position >= x) {
                // For example 576 becomes 144.
                speed >>= 2;
                knocked[i] = true;
            }
        }
        if (airTicks > 0) {
            airTicks--;
        }
        clock += 6;
        // TRACK << 8 is 512000, the line in the fixed point of position.
        if (position >= TRACK << 8) {
            finish(clock);
        }
    }

    void press(int key) {
        if (key == 53 || key == -5) {
            speed = Math.min(MAX_SPEED, speed + GAIN);
        } else if ((key == 50 || key == -1) && airTicks == 0) {
            airTicks = JUMP_TICKS;
        }
    }

    void paintPlay(Graphics g) {
        int camera = (position >> 8) - PLAYER_X;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x60a040);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xc05030);
        g.fillRect(0, LANE_TOP, screenWidth, LANE_HEIGHT * 4);
        g.setColor(0xffffff);
        for (int lane = 0; lane <= 4; lane++) {
            g.drawLine(0, LANE_TOP + lane * LANE_HEIGHT, screenWidth, LANE_TOP + lane * LANE_HEIGHT);
        }
        // marks every 40 px show the ground passing; the start and finish lines cross all lanes
        for (int x = -floorMod(camera, 40); x < screenWidth; x += 40) {
            g.drawLine(x, LANE_TOP + 4 * LANE_HEIGHT, x + 6, LANE_TOP + 4 * LANE_HEIGHT + 6);
        }
        g.fillRect(-camera, LANE_TOP, 2, LANE_HEIGHT * 4);
        g.fillRect(TRACK - camera, LANE_TOP, 4, LANE_HEIGHT * 4);
        for (int i = 0; i < hurdleX.length; i++) {
            int x = hurdleX[i] - camera;
            if (x < -10 || x > screenWidth + 10) {
                continue;
            }
            for (int lane = 0; lane < 4; lane++) {
                int ground = LANE_TOP + (lane + 1) * LANE_HEIGHT - 6;
                g.setColor(0xffffff);
                // Only lane 1, the player's, has its hurdles fall; the other lanes keep theirs
                // standing.
                if (lane == 1 && knocked[i]) {
                    g.fillRect(x - 6, ground - 3, 12, 3);
                } else {
                    g.fillRect(x - 1, ground - 18, 2, 18);
                    g.fillRect(x - 4, ground - 20, 8, 4);
                    g.setColor(0);
                    g.fillRect(x - 1, ground - 19, 2, 2);
                }
            }
        }
        int step = clock / 12 % 2;
        for (int lane = 0; lane < 4; lane++) {
            int ground = LANE_TOP + (lane + 1) * LANE_HEIGHT - 6;
            if (lane == 1) {
                // a jump rises and falls over JUMP_TICKS frames, 24 px at its top
                int lift = airTicks * (JUMP_TICKS - airTicks) / 2;
                int x = PLAYER_X - 28;
                int y = ground - 28 - lift - (airTicks == 0 ? step : 0);
                g.setClip(x, y, 28, 28);
                if (playerPic != null) {
                    g.drawImage(playerPic, x, y, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // Lanes 0, 2 and 3 take magicPic cells 0, 1 and 2, each 27 px wide.
                int cell = lane == 0 ? 0 : lane - 1;
                int run = opponentDistance(lane, TRACK, clock);
                int x = run - camera - 27;
                int y = ground - 27 - (run < TRACK ? step : 0);
                g.setClip(x, y, 27, 27);
                if (magicPic != null) {
                    g.drawImage(magicPic, x - cell * 27, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        if (timeNumbers != null) {
            // Subtraction binds tighter than the shift, so this is (screenWidth - 64) >> 1.
            SportsCanvas.paintTimer(g, timeNumbers, 12, screenWidth - 8 * 8 >> 1, 30, 8, clock);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
