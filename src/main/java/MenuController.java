import javax.microedition.lcdui.Graphics;

/**
 * Scene 5, the weightlifting event: three attempts at a rising weight. In each attempt the power
 * bar falls by itself and presses of 4 and 6 in turn fill it; once it is full a marker sweeps and
 * 5 lifts when the marker is inside the lift zone. The result is the heaviest weight lifted.
 */
public final class MenuController extends EventScene {

    static final int ATTEMPTS = 3;
    // weights are in tenths: 18.0, then 2.0 more after each lift
    static final int FIRST_WEIGHT = 180;
    static final int WEIGHT_STEP = 20;
    static final int FULL = 1000;
    static final int PRESS_POWER = 80;
    // 150 ticks of 60 ms: 9 s to fill the bar and lift
    static final int ATTEMPT_TICKS = 150;
    // the marker runs over 0..100 and back
    static final int MARKER_SPEED = 3;
    static final int ZONE_LOW = 40;
    static final int ZONE_HIGH = 60;
    static final int SHOW_TICKS = 15;

    static final int PUMP = 0;
    static final int SWEEP = 1;
    static final int SHOW = 2;

    int attempt = 0;
    int weight = FIRST_WEIGHT;
    int best = 0;
    int phase = PUMP;
    int power = 0;
    // 4 or 6, the side pressed last; the same side twice adds nothing
    int lastSide = 0;
    int ticksLeft = ATTEMPT_TICKS;
    int marker = 0;
    int markerStep = MARKER_SPEED;
    int showTicks = 0;
    boolean lifted = false;
    // each attempt's outcome: 0 not made, 1 lifted, 2 failed
    final int[] outcomes = new int[ATTEMPTS];

    public MenuController(SportsCanvas game) {
        // Results are weights in tenths, the highest first on the board.
        super(game, 5, new int[] { 210, 0, 190, 170 }, true);
    }

    void play() {
        if (phase == SHOW) {
            // The outcome stays on screen SHOW_TICKS ticks, then the next attempt starts, or the
            // event ends after the third.
            if (--showTicks <= 0) {
                if (attempt >= ATTEMPTS) {
                    finish(best);
                } else {
                    startAttempt();
                }
            }
            return;
        }
        // The clock runs in both PUMP and SWEEP; running out counts as a failed attempt.
        if (--ticksLeft <= 0) {
            endAttempt(false);
        } else if (phase == PUMP) {
            // the heavier the bar, the faster the power falls: 9 a tick at 18.0
            power = Math.max(0, power - weight / 20);
        } else {
            marker += markerStep;
            if (marker <= 0 || marker >= 100) {
                marker = marker <= 0 ? 0 : 100;
                markerStep = -markerStep;
            }
        }
    }

    void press(int key) {
        int side = key == 52 || key == -3 ? 4 : key == 54 || key == -4 ? 6 : 0;
        // Only alternate sides count: 13 presses reach FULL (13 * 80 = 1040, capped), less the
        // fall of weight / 20 each tick.
        if (phase == PUMP && side != 0 && side != lastSide) {
            lastSide = side;
            power += PRESS_POWER;
            if (power >= FULL) {
                power = FULL;
                // Once full, power no longer falls: play lowers it only in PUMP.
                phase = SWEEP;
            }
        } else if (phase == SWEEP && (key == 53 || key == -5)) {
            // The zone includes both ends, 40 and 60.
            endAttempt(marker >= ZONE_LOW && marker <= ZONE_HIGH);
        }
    }

    private void endAttempt(boolean lift) {
        lifted = lift;
        // attempt is counted up here, so after the third it equals ATTEMPTS and the show that
        // follows ends the event.
        outcomes[attempt++] = lift ? 1 : 2;
        if (lift) {
            // best stays 0 when no attempt is lifted.
            best = Math.max(best, weight);
        }
        phase = SHOW;
        showTicks = SHOW_TICKS;
    }

    private void startAttempt() {
        // Only a lift raises the weight; after a failure the same weight is tried again.
        if (lifted) {
            weight += WEIGHT_STEP;
        }
        phase = PUMP;
        power = 0;
        lastSide = 0;
        ticksLeft = ATTEMPT_TICKS;
        marker = 0;
        markerStep = MARKER_SPEED;
    }

    void paintPlay(Graphics g) {
        int cx = screenWidth >> 1;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x203048);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x805830);
        g.fillRect(cx - 70, 218, 140, 12);

        // the attempts: grey to come, green lifted, red failed
        for (int i = 0; i < ATTEMPTS; i++) {
            g.setColor(outcomes[i] == 1 ? 0x30c030 : outcomes[i] == 2 ? 0xd03030 : 0x808080);
            g.fillArc(cx - 26 + i * 20, 62, 12, 12, 0, 360);
        }

        // the bar rises from the shins with the power, is held at the shoulders while the
        // marker sweeps, and goes overhead on a lift or drops on a failure
        int barY = 212 - power * 16 / FULL;
        if (phase == SHOW) {
            barY = lifted ? 176 : 214;
        }
        int cell = phase == SHOW && lifted ? 1 : 0;
        g.setClip(cx - 14, 190, 28, 28);
        if (playerPic != null) {
            g.drawImage(playerPic, cx - 14 - cell * 28, 190, 20);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xf0d0a0);
        g.drawLine(cx - 8, 198, cx - 18, barY);
        g.drawLine(cx + 8, 198, cx + 18, barY);
        g.setColor(0xc0c0c0);
        g.fillRect(cx - 45, barY - 1, 90, 3);
        g.setColor(0x202020);
        g.fillRect(cx - 45, barY - 10, 8, 20);
        g.fillRect(cx + 37, barY - 10, 8, 20);

        // the power bar, filled from the bottom
        g.setColor(0xffffff);
        g.drawRect(15, 79, 17, 161);
        g.setColor(power >= FULL ? 0x30c030 : 0xf0a020);
        int h = power * 160 / FULL;
        g.fillRect(16, 240 - h, 16, h);

        // the lift zone and the sweeping marker
        g.setColor(0x606060);
        g.fillRect(40, 260, 160, 14);
        g.setColor(0x30c030);
        // 40..60 of the marker's range map to x 104..136 on the 160 px track.
        g.fillRect(40 + ZONE_LOW * 160 / 100, 260, (ZONE_HIGH - ZONE_LOW) * 160 / 100, 14);
        if (phase != PUMP) {
            int mx = 40 + marker * 160 / 100;
            g.setColor(0xffffff);
            g.fillTriangle(mx, 260, mx - 5, 252, mx + 5, 252);
            g.drawLine(mx, 260, mx, 273);
        }

        if (largeNumbers != null && timeNumbers != null) {
            SportsCanvas.paintScore(g, largeNumbers, 11, cx, 30, 16, weight, 0);
            SportsCanvas.paintScore(g, timeNumbers, 12, 5, 8, 8, best, -1);
            // 150 ticks left show as 900.
            SportsCanvas.paintTimer(g, timeNumbers, 12, screenWidth - 62, 8, 7, ticksLeft * 6);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }
}
