import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frame the new events share with JumpRowingScene: state 0 loads, state 1 plays, state 4 shows
 * the record board, state 6 is the pause menu and state 7 its help. An event adds only its play.
 */
public abstract class EventScene implements Scene {

    final SportsCanvas game;
    final int screenWidth = SportsCanvas.screenWidth;
    final int screenHeight = SportsCanvas.screenHeight;
    byte state = 0;
    private byte returnState = -1;
    private final byte ownId;
    private final boolean highestFirst;

    // index 1 is the player's result, the others are the opponents' that the event holds
    final int[] results;

    Image playerPic = null;
    Image magicPic = null;
    Image timeNumbers = null;
    Image largeNumbers = null;
    private Image tipFrame = null;

    EventScene(SportsCanvas game, int ownId, int[] results, boolean highestFirst) {
        this.game = game;
        this.ownId = (byte) ownId;
        this.results = results;
        this.highestFirst = highestFirst;
    }

    /** One frame of play (state 1). */
    abstract void play();

    /** Draws the play; also the picture behind the pause menu. */
    abstract void paintPlay(Graphics g);

    /** A key pressed during play, other than the right soft key, which opens the pause menu. */
    abstract void press(int key);

    /** An opponent's distance in a race: a steady speed that reaches the line at its held time. */
    final int opponentDistance(int lane, int track, int clock) {
        // A held time of 0 is taken as 1 so there is no division by zero. With track 2000 and a
        // time of 5800, clock 2900 gives 1000, half-way; past the time it stays at track.
        return Math.min(track, track * clock / Math.max(1, results[lane]));
    }

    /** a mod b in 0..b-1, also for a negative a: where a pattern of period b starts on screen. */
    static int floorMod(int a, int b) {
        // Java's % keeps the sign of a: -7 % 40 is -7, turned into 33.
        int m = a % b;
        return m < 0 ? m + b : m;
    }

    /** Ends the play with the player's result and shows the record board. */
    final void finish(int playerResult) {
        results[1] = playerResult;
        state = 4;
    }

    public final void reloadAssets() {
        if (game.pendingSwitch) {
            game.pendingSwitch = false;
            // Dropping the images makes state 0 load them again the next time this scene plays.
            playerPic = null;
            magicPic = null;
            timeNumbers = null;
            largeNumbers = null;
            tipFrame = null;
            game.disposeScene(ownId);
            game.createScene(2);
            game.sceneId = 2;
            game.frameCounter = 0;
            game.stopMusic();
        }
    }

    public final void reset() {
        game.frameDelayMs = 60L;
        game.resultDone = true;
        state = 0;
    }

    public final void tick() {
        switch (state) {
        case 0:
            game.tickAnimation();
            game.resultPanel.advance();
            try {
                // One image on each of the idle ticks 1, 3, 5 and 7; an image already held is not
                // loaded again. A failed load leaves it null, which the painting checks, and
                // loading still ends.
                if (game.idleTicks == 1 && playerPic == null) {
                    playerPic = Image.createImage("/playerpic.png");
                    magicPic = Image.createImage("/magicpic.png");
                } else if (game.idleTicks == 3 && timeNumbers == null) {
                    timeNumbers = Image.createImage("/archery/timenum.png");
                } else if (game.idleTicks == 5 && largeNumbers == null) {
                    largeNumbers = Image.createImage("/largenum.png");
                } else if (game.idleTicks == 7 && tipFrame == null) {
                    tipFrame = Image.createImage("/wgttipframe.png");
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer("event load res ERROR ").append(e).toString());
            }
            if (game.idleTicks >= 17) {
                game.idleTicks = 0;
                // Back to -1 so the next loading counts the panel steps from 0 again.
                game.loadSubStep = -1;
                state = 1;
            } else if (game.idleTicks >= 15) {
                game.musicId = 2;
                game.musicLoops = -1;
                game.resumeMusic();
            } else if (game.idleTicks >= 8) {
                // Step 0 sets panel sequence 1 and step 11 sets sequence 0.
                if (++game.loadSubStep == 0) {
                    game.resultPanel.setSequence(1, 0);
                } else if (game.loadSubStep == 11) {
                    game.resultPanel.setSequence(0, 0);
                }
            }
            break;
        case 1:
            play();
            break;
        case 4:
            ++game.animTick;
            if (game.resultDone) {
                game.recordResult(results, highestFirst);
            }
            break;
        }
    }

    public final void paintScene(Graphics g) {
        switch (state) {
        case 0:
            game.paintProgressBar(g);
            break;
        case 1:
            paintPlay(g);
            break;
        case 4:
            // Board index from the scene id: 3 gives 0, 4 gives 1, 5 gives 2, 8 gives 5.
            game.paintHiscoreBoard(g, ownId - 3);
            break;
        case 6:
            paintPlay(g);
            game.paintMenu(g);
            game.paintBlink(g, false);
            break;
        case 7:
            SportsCanvas.paintBackground(g, tipFrame);
            game.paintBlink(g, false);
            break;
        }
    }

    public final void handleInput() {
        switch (state) {
        case 1:
            if (game.keyCode == -7) {
                // Remembered so command 0 from the pause menu goes back to play.
                returnState = state;
                state = 6;
            } else if (game.keyCode != 0) {
                press(game.keyCode);
            }
            break;
        case 4:
            // only once the board stands: a key from the play read as the board opens stays there
            if (game.atEnd && (game.keyCode == 53 || game.keyCode == -5 || game.keyCode == -7)) {
                game.menuIndex = (byte) (game.helpShown ? 4 : 1);
                game.pendingSwitch = true;
            }
            break;
        case 6:
            game.handleMenuKeys();
            break;
        case 7:
            if (game.keyCode == -7) {
                state = 6;
            }
            break;
        }
    }

    public final void onCommand(int command) {
        // Command 0 leaves the pause menu for the state it was opened from; command 1 opens the
        // help, which -7 leaves for the menu again.
        if (command == 0) {
            state = returnState;
        } else if (command == 1) {
            state = 7;
        }
    }
}
