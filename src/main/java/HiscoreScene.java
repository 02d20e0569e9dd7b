import javax.microedition.lcdui.Graphics;

/**
 * Scene 8, the canoe event: four boats race along their lanes to a finish line. The player, in
 * lane 1, paddles with 4 and 6 in turn; the three opponents paddle at steady speeds that bring
 * them to the line at the times the scene holds for them.
 */
public final class HiscoreScene extends EventScene {

    // the finish line, in pixels from the start line (about eight screens)
    static final int TRACK = 2000;
    // speeds are pixels per frame with 8 fractional bits
    static final int STROKE = 36;
    static final int TOP_SPEED = 512;
    static final int LANE_TOP = 76;
    static final int LANE_HEIGHT = 58;

    // the player's bow, fixed point with 8 fractional bits
    int playerX = 0;
    int speed = 0;
    // the side of the last stroke: 0 none yet, 1 left (4), 2 right (6)
    int lastSide = 0;
    // race time in hundredths of a second, 6 a frame
    int clock = 0;
    // each lane's bow in whole pixels, for painting
    final int[] laneX = new int[4];

    public HiscoreScene(SportsCanvas game) {
        super(game, 8, new int[] { 7300, 0, 7800, 8200 }, false);
    }

    void play() {
        // the water slows the boat by a 32nd of its speed and a little more, so it comes to rest
        speed -= (speed >> 5) + 1;
        if (speed < 0) {
            speed = 0;
        }
        playerX += speed;
        clock += 6;
        for (int i = 0; i < 4; i++) {
            if (i != 1) {
                // Capped at TRACK by opponentDistance, so an opponent waits at the line.
                laneX[i] = opponentDistance(i, TRACK, clock);
            }
        }
        laneX[1] = playerX >> 8;
        if (laneX[1] >= TRACK) {
            finish(clock);
        }
    }

    void press(int key) {
        int side;
        // 4 or -3 is the left stroke, 6 or -4 the right; other keys change nothing.
        if (key == 52 || key == -3) {
            side = 1;
        } else if (key == 54 || key == -4) {
            side = 2;
        } else {
            return;
        }
        // a stroke on the other side drives the boat on; the same side again only drags it
        if (side != lastSide) {
            speed = Math.min(TOP_SPEED, speed + STROKE);
        } else {
            speed -= speed >> 2;
        }
        lastSide = side;
    }

    void paintPlay(Graphics g) {
        // the view keeps the player's bow 160 px from the left edge
        int camX = laneX[1] - 160;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x2a6a2a);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x2f7fc8);
        g.fillRect(0, LANE_TOP, screenWidth, LANE_HEIGHT * 4);
        // floats on the lane ropes scroll with the view
        g.setColor(0xf0f0f0);
        for (int i = 0; i <= 4; i++) {
            int y = LANE_TOP + i * LANE_HEIGHT - 1;
            for (int x = -floorMod(camX, 24); x < screenWidth; x += 24) {
                g.fillRect(x, y, 4, 3);
            }
        }
        paintLine(g, -camX, 0xffffff);
        paintLine(g, TRACK - camX, 0xe02020);
        for (int i = 0; i < 4; i++) {
            // the player's paddle shows the last stroke's side; the others change every 4 frames
            int side = i == 1 ? lastSide : 1 + (clock / 24 + i) % 2;
            paintBoat(g, laneX[i] - camX, LANE_TOP + i * LANE_HEIGHT + 38, i, side);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x103060);
        g.fillRect(0, 0, screenWidth, 28);
        if (timeNumbers != null) {
            SportsCanvas.paintTimer(g, timeNumbers, 12, (screenWidth - 64) / 2, 8, 8, clock);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /** A start or finish line across the four lanes at screen x. */
    private void paintLine(Graphics g, int x, int color) {
        g.setColor(color);
        g.fillRect(x - 2, LANE_TOP, 4, LANE_HEIGHT * 4);
    }

    /** A boat whose bow is at (x, y), the hull's waterline; side 1 puts the paddle up, 2 down. */
    private void paintBoat(Graphics g, int x, int y, int lane, int side) {
        // Boats wholly off screen are skipped; the hull reaches 54 px behind the bow.
        if (x < -70 || x > screenWidth + 20) {
            return;
        }
        // the paddler: playerPic cell 0 for the player, magicPic cells 0, 1, 2 for the others,
        // as on the record board
        if (lane == 1) {
            if (playerPic != null) {
                g.setClip(x - 40, y - 30, 28, 28);
                // 20 is Graphics.TOP | Graphics.LEFT.
                g.drawImage(playerPic, x - 40, y - 30, 20);
            }
        } else if (magicPic != null) {
            int cell = lane == 0 ? 0 : lane - 1;
            g.setClip(x - 40, y - 29, 27, 27);
            g.drawImage(magicPic, x - 40 - cell * 27, y - 29, 20);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x603010);
        if (side == 1) {
            g.drawLine(x - 20, y - 12, x - 34, y - 34);
            g.fillRect(x - 37, y - 38, 5, 8);
        } else if (side == 2) {
            g.drawLine(x - 20, y - 20, x - 34, y + 6);
            g.fillRect(x - 37, y + 4, 5, 8);
        }
        // the hull over the paddler's legs, pointed at both ends
        g.setColor(lane == 1 ? 0xd03030 : 0xe8c040);
        g.fillRect(x - 44, y - 6, 36, 6);
        g.fillTriangle(x - 8, y - 6, x - 8, y, x, y - 6);
        g.fillTriangle(x - 44, y - 6, x - 44, y, x - 54, y - 6);
    }
}
