/*
 * Runs one jump event on a sideways-scrolling track. reset sets state 0, and tick then loads
 * images over several ticks and builds the jumper before play can be painted. In state 1, tick
 * drives the run by the jumper's animation sequence and the fixed-point player position. Three
 * timed presses score points: buttons on the track, a turning angle gauge and a sliding marker.
 * handleInput scores each press into the current round, and advanceRound steps through rounds,
 * award dialogs and a final averaged result. The byte state is shared by tick, paintScene,
 * handleInput and onCommand, and each branches on it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class JumpRowingScene implements Scene {

    /**
     * The canvas that owns the shared timers, keys, slots, dialogs and music; every state reads or
     * writes its fields.
     */
    private SportsCanvas game;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * 0 loads, 1 plays, 2 shows a tip dialog, 4 shows the high-score board, 5 shows award slots, 6
     * shows the menu, 7 shows tipFrame, 8 reveals the final score, and 9 shows an award dialog; 3
     * has no action in tick, paintScene or handleInput.
     */
    private byte state;
    /**
     * Set to 1 by showJumpTip and used there as the state to return to when the tip was already
     * seen.
     */
    private byte subState;
    /**
     * Raised once per tick; drawViewers uses it to switch the two viewer frames every 6 ticks.
     */
    private int frameCount;
    private int stepCount;
    /**
     * Each image stays null until a loading tick in state 0 creates it. The loaders skip non-null
     * fields, so images dropped by releaseImages are loaded again when that tick repeats.
     */
    private Image bg0;
    private Image bg1;
    private Image bg2;
    private Image bg3;
    private Image bg4;
    private Image footboard;
    private Image mast;
    private Image mat;
    private Image adornment0;
    private Image adornment1;
    private Image adornment2;
    private Image adornment3;
    private Image tiger;
    private Image button;
    private Image star;
    private Image angleBg;
    private Image target;
    private Image signBg;
    private Image sign0;
    private Image sign1;
    private Image viewer;
    private Image tipFrame;
    private Image timeNumbers;
    private Image largeNumbers;
    private Image xiaofu;
    /**
     * World x of the screen's left edge in pixels; moveCamera clamps it to 0..levelWidth -
     * screenWidth + 60, and every draw subtracts it from world x.
     */
    private int cameraX;
    // positions and speeds are fixed point with 8 fractional bits
    private int playerXFixed;
    /**
     * 46336 >> 8 = 181 px is the standing height; larger values are lower on screen.
     */
    private int playerYFixed;
    /**
     * Run-up speed: 768 is 3 px per tick, raised by 80 per tick while under 2048 (8 px), so it
     * reaches exactly 2048 after 16 ticks; moveCamera also reads it.
     */
    private int speedX;
    /**
     * Only used by moveCamera's right-hand clamp.
     */
    private int levelWidth;
    /**
     * Added to the camera target, so the followed player sits 20 px left of the screen centre.
     */
    private int lookAhead;
    /**
     * Vertical velocity in fixed point; -1536 is 6 px per tick upward, reduced by gravity of 128
     * per tick in flight and 256 per tick when falling back.
     */
    private int speedY;
    /**
     * Pixel offsets for the first four ticks after falling back; they sum to zero, so the player
     * ends at the same height.
     */
    private int[] bounceOffsets;
    /**
     * Its sequenceIndex is the play-state machine: tick branches on it and handleInput checks it.
     * It stays null until loading step 2 creates it.
     */
    private AnimationPlayer jumper;
    /**
     * Tick counter shared by several sequences; each transition that needs a fresh count sets it
     * back to 0.
     */
    private int timer;
    /**
     * 1100, 1160 and 1290 are the world x of the footboard, mast and mat in drawDock, and the play
     * thresholds are measured from them.
     */
    private int pitStartA;
    private int pitStartB;
    private int pitStartC;
    /**
     * True only while swingAngle is strictly between 30 and 60; it is recomputed every play tick
     * and decides between a vault and a miss.
     */
    private boolean inSwingRange;
    /**
     * True while the marker lies inside its scoring window; recomputed every play tick and read at
     * landing.
     */
    private boolean inPitRange;
    /**
     * Indexed by decoration type 0..5 to give each type's screen y.
     */
    private int[] adornmentY;
    // pairs of (decoration type, x position)
    private int[] adornmentLayout;
    /**
     * World x of the track buttons; a press scores when the player's x is 5 to 24 px past one of
     * them.
     */
    private int[] buttonX;
    private int buttonY;
    /**
     * One flag per tip 0..2, set only when that tip's dialog is closed on its last page, so each
     * tip shows once.
     */
    private boolean[] jumpTipShown;
    private int jumpTipIndex;
    /**
     * 50 particles of 7 ints each: x and y in fixed point, x and y velocity, age, gravity and
     * sprite column. A slot is free when both x and y are -1.
     */
    private int[][] stars;
    /**
     * Ticks since the last scored button attempt; a press needs it above 3.
     */
    private int starTick;
    /**
     * -1 hides the gauge, 0 shows it still, 1 turns it, and 2 locks it.
     */
    private int swingPhase;
    /**
     * Gauge angle in degrees: 5 when shown, then 10 more per tick while turning, up to 90.
     */
    private int swingAngle;
    /**
     * Screen position of the gauge's top-left corner.
     */
    private int gaugeX;
    private int gaugeY;
    private int markerStartX;
    private int markerX;
    /**
     * 35840 >> 8 = 140 px, the bar's screen y.
     */
    private int markerY;
    /**
     * The marker speeds up by markerAccel before each move; advanceRound puts both back to 512 and
     * 128.
     */
    private int markerSpeed;
    private int markerAccel;
    /**
     * -1 hides the marker, 0 shows it still, 1 slides it, and 2 stops it.
     */
    private int markerPhase;
    private int scoreCount;
    /**
     * One total per round, indexed by currentRound; addScore keeps each at 0 or above.
     */
    private int[] scores;
    /**
     * Handed to recordResult; only the entry at scoreIndex is written here, with this event's
     * result.
     */
    private int[] scoreHistory;
    /**
     * The averaged result, used as the centre of the random numbers shown during the reveal.
     */
    private int lastScore;
    private int scoreIndex;
    /**
     * Runs from 0 to scoreCount; advanceRound raises it as each round ends, and the award path in
     * state 5 can lower it.
     */
    private int currentRound;
    private byte[] viewers;
    /**
     * World x and screen y for each entry of viewers, in the same order.
     */
    private int[][] viewerPositions;
    private Image praise0;
    private Image praise1;
    private Image praise2;
    /**
     * praiseIndex picks one of three praise images; praiseTimer counts down the ticks it stays on
     * screen.
     */
    private int praiseIndex;
    private int praiseTimer;
    private boolean canAct;
    /**
     * The state to go back to, saved before opening the menu or an award dialog, and restored by
     * onCommand 0 and by the end of the reveal.
     */
    private byte returnState;
    /**
     * Localization keys indexed by a slot's item type; entry 11 names an empty slot.
     */
    private final String[] jumpKeys;
    /**
     * -1 while a round runs, 0 while its score is shown, and 1 while the award offer and the move
     * to the next round run.
     */
    private byte roundPhase;
    /**
     * How many round rows drawScores paints; copied from currentRound when a round's score display
     * ends.
     */
    private byte completedRounds;
    private int phaseTimer;
    /**
     * Makes drawRound paint the just-finished round's score in large digits.
     */
    private boolean scoreVisible;
    private short[][] viewerFrames;

    /**
     * Only sets starting values. Images and the jumper stay null, so reset must run and loading
     * must finish before state 1 can be painted or ticked.
     */
    public JumpRowingScene(SportsCanvas game) {
        this.game = null;
        this.screenWidth = SportsCanvas.screenWidth;
        this.screenHeight = SportsCanvas.screenHeight;
        this.state = 1;
        this.subState = 1;
        this.frameCount = 0;
        this.stepCount = 0;
        this.bg0 = null;
        this.bg1 = null;
        this.bg2 = null;
        this.bg3 = null;
        this.bg4 = null;
        this.footboard = null;
        this.mast = null;
        this.mat = null;
        this.adornment0 = null;
        this.adornment1 = null;
        this.adornment2 = null;
        this.adornment3 = null;
        this.tiger = null;
        this.button = null;
        this.star = null;
        this.angleBg = null;
        this.target = null;
        this.signBg = null;
        this.sign0 = null;
        this.sign1 = null;
        this.viewer = null;
        this.tipFrame = null;
        this.timeNumbers = null;
        this.largeNumbers = null;
        this.xiaofu = null;
        this.cameraX = 0;
        // 12800 and 46336 are 50 px and 181 px; advanceRound puts the player back to these same
        // values each round.
        this.playerXFixed = 12800;
        this.playerYFixed = 46336;
        this.speedX = 768;
        this.levelWidth = 1700;
        this.lookAhead = 20;
        this.speedY = -1536;
        this.bounceOffsets = new int[] { 2, -2, 1, -1 };
        this.jumper = null;
        this.timer = 0;
        this.pitStartA = 1100;
        // pitStartB is 1160 and pitStartC is 1290; viewerPositions reads them, so they must be set
        // before that array is built.
        this.pitStartB = this.pitStartA + 60;
        this.pitStartC = this.pitStartB + 130;
        this.inSwingRange = true;
        this.inPitRange = false;
        this.adornmentY = new int[] { 93, 68, 58, 96, 209, 196 };
        // Read as (type, x) pairs; the type indexes adornmentY for the y position and picks the
        // image in drawAdornments, so every type must lie in 0..5.
        this.adornmentLayout = new int[] {
            2, 100, 2, 300, 2, 500, 2, 700, 2, 900, 2, 1100, 3, 15, 3, 35, 0, 60, 1, 90, 0, 140,
            4, 80, 5, 110, 4, 160, 3, 300, 3, 320, 3, 340, 3, 340, 3, 700, 3, 720, 3, 740, 3, 760,
            3, 1240, 1, 1260, 3, 1310, 4, 480, 5, 510, 4, 560, 4, 880, 5, 910, 4, 960
        };
        this.buttonX = new int[] { 130, 200, 300, 350, 500, 580, 640, 800 };
        this.buttonY = 169;
        this.jumpTipShown = new boolean[3];
        this.jumpTipIndex = 0;
        // A new array is all zeros, which reads as live stars at 0,0, so clearStars must run
        // before stars are updated or drawn.
        this.stars = new int[50][7];
        this.starTick = 0;
        this.swingPhase = -1;
        this.swingAngle = 0;
        this.gaugeX = 80;
        this.gaugeY = 120;
        // 14336 >> 8 = 56 px is the left edge of the sign bar; markerX slides from here across
        // signBg's width while markerPhase is 1.
        this.markerStartX = 14336;
        this.markerX = this.markerStartX;
        this.markerY = 35840;
        this.markerSpeed = 512;
        this.markerAccel = 128;
        this.markerPhase = -1;
        this.scoreCount = 3;
        this.scores = new int[this.scoreCount];
        // Entry scoreIndex (1) is overwritten with this event's result; the other entries are
        // handed to recordResult unchanged.
        this.scoreHistory = new int[] { 95, 0, 90, 85 };
        this.lastScore = 0;
        this.scoreIndex = 1;
        this.currentRound = 0;
        // Each entry indexes a row of viewerFrames and must stay below its length (5); the array
        // index also picks the matching viewerPositions row.
        this.viewers = new byte[] { 0, 1, 2, 4 };
        this.viewerPositions = new int[][] { { 80, 89 }, { 115, 88 }, { this.pitStartB - 60, 83 }, { this.pitStartC, 83 } };
        this.praise0 = null;
        this.praise1 = null;
        this.praise2 = null;
        this.praiseIndex = 0;
        this.praiseTimer = 0;
        this.canAct = true;
        this.returnState = -1;
        this.jumpKeys = new String[] {
            "jump0", "jump1", "jump2", "jump3", "jump4", "jump5", "jump6", "jump7", "jump8", "jump9", "jump10", "jump11"
        };
        this.roundPhase = -1;
        this.completedRounds = 0;
        this.phaseTimer = 0;
        this.scoreVisible = false;
        // Each row holds two frames of (source x, clip width, draw offset) into the viewer image;
        // drawViewers picks frame 0 or 1 with frameCount.
        this.viewerFrames = new short[][] {
            {0, 29, 0, 29, 30, -1}, {59, 28, 0, 87, 28, 0}, {115, 32, 0, 147, 32, 2},
            {179, 29, 0, 208, 29, 1}, {237, 44, 0, 281, 40, 3}
        };
        this.game = game;
    }

    /**
     * Acts only when pendingSwitch is set, which the results board does on a soft key. It clears
     * the flag first, so the switch to scene 2 runs once.
     */
    public final void reloadAssets() {
        if (this.game.pendingSwitch) {
            this.releaseImages();
            this.game.pendingSwitch = false;
            this.game.disposeScene(7);
            this.game.createScene(2);
            this.game.sceneId = 2;
            this.game.frameCounter = 0;
            this.game.stopMusic();
            this.releaseImages();
        }

    }

    /**
     * Sets a 60 ms frame delay and enters the loading state; tick then loads the images and the
     * jumper.
     */
    public final void reset() {
        this.game.frameDelayMs = 60L;
        this.game.resultDone = true;
        this.state = 0;
    }

    /**
     * One game step for the current state. The play branch runs the jumper's sequence logic, then
     * stars, the gauge, the marker and the camera, in that order, so the range flags seen by the
     * next input come from this tick's positions.
     */
    public final void tick() {
        ++this.frameCount;
        switch(this.state) {
            case 0:
                this.game.tickAnimation();
                this.game.resultPanel.advance();
                JumpRowingScene self = this;

                try {
                    // Each of idleTicks 1, 3, 5 and 7 loads one group of images, which spreads the
                    // work over several frames; xiaofu must be loaded here before the jumper is
                    // built from it.
                    switch(self.game.idleTicks) {
                        case 1:
                            if (self.bg0 == null) {
                                self.bg0 = Image.createImage("/jump/bg0.png");
                            }

                            if (self.bg1 == null) {
                                self.bg1 = Image.createImage("/jump/bg1.png");
                            }

                            if (self.bg2 == null) {
                                self.bg2 = Image.createImage("/jump/bg2.png");
                            }

                            if (self.bg3 == null) {
                                self.bg3 = Image.createImage("/jump/bg3.png");
                            }

                            if (self.bg4 == null) {
                                self.bg4 = Image.createImage("/jump/bg4.png");
                            }

                            if (self.footboard == null) {
                                self.footboard = Image.createImage("/jump/footboard.png");
                            }

                            if (self.mast == null) {
                                self.mast = Image.createImage("/jump/ma.png");
                            }

                            if (self.mat == null) {
                                self.mat = Image.createImage("/jump/mat.png");
                            }
                            break;
                        case 3:
                            if (self.adornment0 == null) {
                                self.adornment0 = Image.createImage("/jump/adornment0.png");
                            }

                            if (self.adornment1 == null) {
                                self.adornment1 = Image.createImage("/jump/adornment1.png");
                            }

                            if (self.adornment2 == null) {
                                self.adornment2 = Image.createImage("/jump/adornment2.png");
                            }

                            if (self.adornment3 == null) {
                                self.adornment3 = Image.createImage("/jump/adornment3.png");
                            }

                            if (self.tiger == null) {
                                self.tiger = Image.createImage("/tiger3.png");
                            }

                            if (self.button == null) {
                                self.button = Image.createImage("/jump/button.png");
                            }

                            if (self.star == null) {
                                self.star = Image.createImage("/star.png");
                            }
                            break;
                        case 5:
                            if (self.angleBg == null) {
                                self.angleBg = Image.createImage("/jump/anglebg.png");
                            }

                            if (self.target == null) {
                                self.target = Image.createImage("/jump/tar.png");
                            }

                            if (self.sign0 == null) {
                                self.sign0 = Image.createImage("/rowing/sign0.png");
                            }

                            if (self.sign1 == null) {
                                self.sign1 = Image.createImage("/rowing/sign1.png");
                            }

                            if (self.signBg == null) {
                                self.signBg = Image.createImage("/rowing/signbg.png");
                            }

                            if (self.viewer == null) {
                                self.viewer = Image.createImage("/viewer.png");
                            }

                            if (self.tipFrame == null) {
                                self.tipFrame = Image.createImage("/wgttipframe.png");
                            }
                            break;
                        case 7:
                            if (self.timeNumbers == null) {
                                self.timeNumbers = Image.createImage("/archery/timenum.png");
                            }

                            if (self.largeNumbers == null) {
                                self.largeNumbers = Image.createImage("/largenum.png");
                            }

                            if (self.xiaofu == null) {
                                self.xiaofu = Image.createImage("/jump/xiaofu.png");
                            }

                            if (self.praise0 == null) {
                                self.praise0 = Image.createImage("/praise0.png");
                            }

                            if (self.praise1 == null) {
                                self.praise1 = Image.createImage("/praise1.png");
                            }

                            if (self.praise2 == null) {
                                self.praise2 = Image.createImage("/praise2.png");
                            }
                    }
                } catch (Exception e) {
                    System.out.println(new StringBuffer(" Rowing load res ERROR ").append(e).toString());
                }

                // Leaves loading once idleTicks reaches 17; ticks 8..14 step loadSubStep, and
                // tick 15 or 16 sets the soft keys and resumes music.
                if (this.game.idleTicks >= 17) {
                    this.game.idleTicks = 0;
                    this.game.loadSubStep = -1;
                    this.state = 1;
                } else if (this.game.idleTicks >= 15) {
                    this.game.musicId = 2;
                    this.game.musicLoops = -1;
                    this.game.resumeMusic();
                } else if (this.game.idleTicks >= 8) {
                    // Sub-step 0 starts resultPanel sequence 1. The else-if sends every value
                    // except 2 to its first branch, so only sub-step 2 builds the jumper, clears
                    // the stars and snaps the camera.
                    ++this.game.loadSubStep;
                    if (this.game.loadSubStep == 0) {
                        this.game.resultPanel.setSequence(1, 0);
                    } else if (this.game.loadSubStep == 1 || this.game.loadSubStep != 2) {
                        if (this.game.loadSubStep == 11) {
                            this.game.resultPanel.setSequence(0, 0);
                        }
                    } else {
                        self = this;
                        // Created once; later loads reuse the existing player and only reset its
                        // sequence when it is created.
                        if (this.jumper == null) {
                            self.jumper = new AnimationPlayer(self.xiaofu, "jump/xiaofu", (byte)-1);
                            self.jumper.setSequence(0, 0);
                        }

                        // Must run before the first play tick, because new star rows would
                        // otherwise count as live.
                        this.clearStars();
                        this.moveCamera(true);
                    }
                }
                break;
            case 1:
                self = this;
                if (self.jumper != null) {
                    // Sequences work as steps: 0 waits, 1 gets ready, 2 runs, 3 takes off or lands
                    // well, 4 runs to the mast, 5 vaults, 6 flies, 7 lands badly, 8 misses, 9
                    // falls back and 10 bounces.
                    switch(self.jumper.sequenceIndex) {
                        case 0:
                            // A good landing hands back to sequence 0, so once the player is past
                            // the mat this calls advanceRound every tick; advanceRound needs
                            // repeated calls to go through its timed phases.
                            if (self.playerXFixed >> 8 >= self.pitStartC) {
                                self.advanceRound();
                            }
                            break;
                        case 1:
                            // After the ready animation, the player waits more than 5 ticks. The
                            // first time, tip 0 opens and timer is not reset; when play resumes,
                            // the tip is marked shown and the run starts on the next tick.
                            if (self.jumper.finished) {
                                ++self.timer;
                                if (self.timer > 5) {
                                    if (!self.jumpTipShown[0]) {
                                        self.showJumpTip(0, (byte)1);
                                    } else {
                                        self.timer = 0;
                                        self.jumper.holdLastFrame = false;
                                        self.jumper.setSequence(2, 0);
                                    }
                                }
                            }
                            break;
                        case 2:
                            if (self.speedX < 2048) {
                                self.speedX += 80;
                            }

                            self.playerXFixed += self.speedX;
                            // With pitStartA at 1100: x 900..970 shows the gauge and tip 1 once,
                            // 971..1080 starts it turning, and past 1080 hides it; at 970 exactly,
                            // the first branch wins.
                            if (self.playerXFixed >> 8 >= self.pitStartA - 200 && self.playerXFixed >> 8 <= self.pitStartA - 130) {
                                if (self.swingPhase < 0) {
                                    self.swingPhase = 0;
                                    self.swingAngle = 5;
                                    if (!self.jumpTipShown[1]) {
                                        self.showJumpTip(1, (byte)1);
                                    }
                                }
                            } else if (self.playerXFixed >> 8 >= self.pitStartA - 130 && self.playerXFixed >> 8 <= self.pitStartA - 20) {
                                if (self.swingPhase == 0) {
                                    self.swingPhase = 1;
                                }
                            } else if (self.playerXFixed >> 8 > self.pitStartA - 20) {
                                self.swingPhase = -1;
                            }

                            // Reaching x 1120 pins the player there, starts the takeoff and lifts
                            // him 3 px (768).
                            if (self.playerXFixed >> 8 >= self.pitStartA + 20) {
                                self.playerXFixed = self.pitStartA + 20 << 8;
                                self.jumper.setSequence(3, 0);
                                self.playerYFixed -= 768;
                            }
                            break;
                        case 3:
                            if (self.jumper.finished) {
                                // Sequence 3 serves twice. After takeoff x is 1120, not past the
                                // mast at 1160, so the run to the mast follows. After a good
                                // landing x is past it, so the player waits 11 ticks and returns
                                // to 0.
                                if (self.playerXFixed >> 8 > self.pitStartB) {
                                    if (self.timer > 10) {
                                        self.jumper.setSequence(0, 0);
                                    } else {
                                        ++self.timer;
                                    }
                                } else {
                                    self.jumper.setSequence(4, 0);
                                    self.playerYFixed -= 768;
                                }
                            }
                            break;
                        case 4:
                            // The run to the mast moves 6 px per tick either way. With the angle
                            // locked in range it rises 1 px per tick and vaults at x 1145;
                            // otherwise it rises 0.5 px per tick and misses.
                            if (self.inSwingRange) {
                                self.playerXFixed += 1536;
                                if (self.playerXFixed >> 8 >= self.pitStartB - 15) {
                                    // Addition binds before the shift, so this is (1160 - 15 + 5)
                                    // << 8, which pins x at 1150 px.
                                    self.playerXFixed = self.pitStartB - 15 + 5 << 8;
                                    self.jumper.setSequence(5, 0);
                                    // A vault lifts the player 20 px (5120); the flight step lifts
                                    // another 20 px when the vault animation ends.
                                    self.playerYFixed -= 5120;
                                    self.jumper.holdLastFrame = true;
                                } else {
                                    self.playerYFixed -= 256;
                                }
                            } else {
                                self.playerXFixed += 1536;
                                if (self.playerXFixed >> 8 >= self.pitStartB - 15) {
                                    self.playerXFixed = self.pitStartB - 15 + 5 << 8;
                                    self.jumper.setSequence(8, 0);
                                    self.jumper.holdLastFrame = true;
                                } else {
                                    self.playerYFixed -= 128;
                                }
                            }
                            break;
                        case 5:
                            // While the vault animation plays, the player moves 5 px per tick;
                            // when it ends, the flight starts with 6 px per tick of upward speed.
                            if (self.jumper.finished) {
                                self.jumper.setSequence(6, 0);
                                self.playerYFixed -= 5120;
                                self.playerXFixed += 15;
                                self.speedY = -1536;
                            } else {
                                self.playerXFixed += 1280;
                            }
                            break;
                        case 6:
                            // With pitStartC at 1290: x 1131..1180 shows the marker and tip 2
                            // once, 1181..1290 starts it sliding, and past 1290 hides it.
                            if (self.playerXFixed >> 8 > self.pitStartC - 160 && self.playerXFixed >> 8 <= self.pitStartC - 110) {
                                if (self.markerPhase < 0) {
                                    self.markerPhase = 0;
                                    if (!self.jumpTipShown[2]) {
                                        self.showJumpTip(2, (byte)1);
                                    }
                                }
                            } else if (self.playerXFixed >> 8 > self.pitStartC - 110 && self.playerXFixed >> 8 <= self.pitStartC) {
                                if (self.markerPhase == 0) {
                                    self.markerPhase = 1;
                                }
                            } else if (self.playerXFixed >> 8 > self.pitStartC) {
                                self.markerPhase = -1;
                            }

                            // 41216 is 161 px. In flight, x gains 6 px per tick and speedY gains
                            // 0.5 px per tick from -6 px, so the player rises for 12 ticks before
                            // falling to this line.
                            if (self.playerYFixed > 41216) {
                                // Landing while the marker is in its window counts as a good
                                // landing (sequence 3); any other landing plays sequence 7.
                                if (self.inPitRange) {
                                    self.jumper.setSequence(3, 0);
                                    // Either landing drops the player 10 px (2560) and freezes the
                                    // last frame, and timer restarts for the wait that follows.
                                    self.playerYFixed += 2560;
                                    self.jumper.holdLastFrame = true;
                                    self.timer = 0;
                                } else {
                                    self.jumper.setSequence(7, 0);
                                    self.playerYFixed += 2560;
                                    self.jumper.holdLastFrame = true;
                                    self.timer = 0;
                                }
                            } else {
                                self.playerXFixed += 1536;
                                self.playerYFixed += self.speedY;
                                self.speedY += 128;
                            }
                            break;
                        case 7:
                            // A bad landing waits 21 ticks and then calls advanceRound on every
                            // following tick.
                            if (self.timer > 20) {
                                self.advanceRound();
                            } else {
                                ++self.timer;
                            }
                            break;
                        case 8:
                            // After the miss animation, the player is moved 10 px back and 15 px
                            // up, with 6 px per tick of upward speed for the fall back.
                            if (self.jumper.finished) {
                                self.jumper.setSequence(9, 0);
                                self.jumper.holdLastFrame = true;
                                self.timer = 0;
                                self.playerXFixed -= 2560;
                                self.playerYFixed -= 3840;
                                self.speedY = -1536;
                            }
                            break;
                        case 9:
                            // The fall moves 5 px back per tick with gravity of 1 px per tick; on
                            // reaching 176 px the player is pinned at exactly 45056 (176 px).
                            if (self.playerYFixed >> 8 >= 176) {
                                self.playerYFixed = 45056;
                                self.jumper.setSequence(10, 0);
                                self.jumper.holdLastFrame = true;
                                self.timer = 0;
                            } else {
                                self.playerXFixed -= 1280;
                                self.playerYFixed += self.speedY;
                                self.speedY += 256;
                            }
                            break;
                        case 10:
                            // The first four ticks apply bounceOffsets and slide 2 px back each;
                            // after 31 ticks advanceRound is called every tick.
                            if (self.timer > 30) {
                                self.advanceRound();
                            } else {
                                if (self.timer < 4) {
                                    self.playerYFixed += self.bounceOffsets[self.timer] << 8;
                                    self.playerXFixed -= 512;
                                }

                                ++self.timer;
                            }
                    }

                    self.jumper.advance();
                }

                // Stars and the praise countdown move on every play tick, even before the jumper
                // exists.
                this.updateStars();
                ++this.starTick;
                if (this.praiseTimer > 0) {
                    --this.praiseTimer;
                }

                self = this;
                // From 5 the angle runs 15, 25, …, 85, then 95, which is clamped to 90 and locked
                // without a press and without a score.
                if (self.swingPhase == 1) {
                    self.swingAngle += 10;
                    if (self.swingAngle > 90) {
                        self.swingAngle = 90;
                        self.swingPhase = 2;
                    }
                }

                if (self.swingAngle > 30 && self.swingAngle < 60) {
                    self.inSwingRange = true;
                } else {
                    self.inSwingRange = false;
                }

                self = this;
                // Speed is raised before each move, so the marker moves 2.5, 3, 3.5… px per tick;
                // it passes the window start 48 px into the bar on the 11th tick (64n² + 576n ≥
                // 12288 first holds at n = 11).
                if (self.markerPhase == 1) {
                    self.markerSpeed += self.markerAccel;
                    self.markerX += self.markerSpeed;
                    // The parse is ((markerStartX >> 8) + width) << 8, the end of the bar in fixed
                    // point; reaching it stops the marker.
                    if (self.markerX > (self.markerStartX >> 8) + self.signBg.getWidth() << 8) {
                        self.markerX = self.markerStartX + (self.signBg.getWidth() << 8);
                        self.markerSpeed = 0;
                        self.markerAccel = 0;
                    } else if (self.markerX == (self.markerStartX >> 8) + self.signBg.getWidth() << 8) {
                        self.markerSpeed = 512;
                        self.markerAccel = 128;
                        self.markerX = self.markerStartX;
                        self.markerPhase = 2;
                    }
                }

                // The window runs from 48 px (12288) past the bar's left edge to its right end,
                // and handleInput uses the same test when scoring.
                if (self.markerX >= self.markerStartX + 12288 && self.markerX <= self.markerStartX + (self.signBg.getWidth() << 8)) {
                    self.inPitRange = true;
                } else {
                    self.inPitRange = false;
                }

                // Follows the player with limited speed; control then falls through to the empty
                // cases below.
                this.moveCamera(false);
            case 2:
            case 6:
            default:
                break;
            case 3:
                break;
            case 4:
                // The board keeps recording while resultDone is set, with the averaged result in
                // scoreHistory.
                ++this.game.animTick;
                if (this.game.resultDone) {
                    this.game.recordResult(this.scoreHistory, true);
                }
                break;
            case 5:
                // fallCount counts ticks while the slot display animates; once it has run and
                // stopped, the chosen action is applied and atEnd is set.
                if (this.game.animating) {
                    ++this.game.fallCount;
                }

                if (this.game.showingSlots) {
                    ++this.game.ticks;
                }

                if (this.game.fallCount > 0 && !this.game.animating) {
                    self = this;
                    switch(this.game.lastAction) {
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        default:
                            break;
                        case 4:
                            // Action 4 moves back one round, never below 0, fires 20 stars at the
                            // screen centre and resumes play; action 10 starts the score reveal.
                            --self.currentRound;
                            if (self.currentRound <= 0) {
                                self.currentRound = 0;
                            }

                            // (screenWidth / 2 + cameraX) << 8 is the world x of the screen centre
                            // in fixed point; 6400 is 25 px.
                            self.spawnStar((self.screenWidth >> 1) + self.cameraX << 8, 6400, 20);
                            self.scoreVisible = false;
                            self.state = 1;
                            break;
                        case 10:
                            self.state = 8;
                    }

                    this.game.atEnd = true;
                }
                break;
            case 7:
                break;
            case 8:
                // From tick 10 to 39, the shown score is lastScore plus a random -10..10, clamped
                // to 0..100. It then stays fixed, and after tick 70 the state returns, so the last
                // random value is the one recorded.
                ++this.game.revealTicks;
                if (this.game.revealTicks >= 10) {
                    if (this.game.revealTicks < 40) {
                        this.scoreHistory[this.scoreIndex] = Math.min(100, this.lastScore + this.game.random.nextInt() % 11);
                        this.scoreHistory[this.scoreIndex] = Math.max(0, this.scoreHistory[this.scoreIndex]);
                    } else if (this.game.revealTicks > 70) {
                        this.game.revealTicks = 0;
                        this.state = this.returnState;
                    }
                }
        }

    }

    /**
     * Play paints back to front: background, buttons, decorations, viewers, dock, stars, player,
     * gauge, marker, praise, round scores and the blinking softkey layer; other states reuse parts
     * of this stack.
     */
    public final void paintScene(Graphics g) {
        switch(this.state) {
            case 0:
                this.game.paintProgressBar(g);
                break;
            case 1:
                this.drawBackground(g);
                this.drawButtons(g);
                this.drawAdornments(g);
                this.drawViewers(g, this.viewers, this.viewerPositions);
                this.drawDock(g, this.cameraX);
                JumpRowingScene self = this;

                try {
                    // The star sheet holds three frames side by side; column stars[i][6] is cut
                    // out by the clip and centred on the star.
                    int sw = self.star.getWidth() / 3;
                    int sh = self.star.getHeight();

                    for(int i = 0; i < self.stars.length; ++i) {
                        if (self.stars[i][0] != -1 || self.stars[i][1] != -1) {
                            int drawX = (self.stars[i][0] >> 8) - (sw >> 1) - self.cameraX;
                            int drawY = (self.stars[i][1] >> 8) - (sh >> 1);
                            g.setClip(drawX, drawY, sw, sh);
                            g.drawImage(self.star, drawX - self.stars[i][6] * sw, drawY, 20);
                        }
                    }
                } catch (RuntimeException e) {
                    System.out.println("draw Star ERROR");
                }

                this.drawPlayer(g, this.cameraX);
                this.drawGauge(g);
                this.drawMarker(g);
                self = this;
                if (self.praiseTimer > 0) {
                    Image praiseImg;
                    if (self.praiseIndex == 0) {
                        praiseImg = self.praise0;
                    } else if (self.praiseIndex == 1) {
                        praiseImg = self.praise1;
                    } else {
                        praiseImg = self.praise2;
                    }

                    // Praise always appears at screen position 100, 30.
                    g.setClip(100, 30, praiseImg.getWidth(), praiseImg.getHeight());
                    g.drawImage(praiseImg, 100, 30, 20);
                }

                this.drawScores(g);
                this.drawRound(g);
                this.game.paintBlinkAlt(g, false);
                break;
            case 2:
                self = this;
                // The tip frame is two small-font lines plus 12 px tall.
                int lineH = SportsCanvas.smallFont.getHeight() + 1;
                Dialog.drawFrame(g, self.tiger, 0, 0, self.screenWidth, lineH * 2 + 12);
                Dialog.drawPages(g, false, false);
                this.drawGauge(g);
                this.drawMarker(g);
                this.drawScores(g);
                this.drawRound(g);
                break;
            case 3:
            default:
                break;
            case 4:
                this.drawBackground(g);
                this.game.paintHiscoreBoard(g, 4);
                break;
            case 5:
                this.drawBackground(g);
                this.drawButtons(g);
                this.drawAdornments(g);
                this.drawViewers(g, this.viewers, this.viewerPositions);
                this.drawDock(g, this.cameraX);
                this.drawPlayer(g, this.cameraX);
                this.drawScores(g);
                this.drawRound(g);
                this.game.paintSlots(g);
                this.game.paintShake(g);
                break;
            case 6:
                this.drawBackground(g);
                this.drawButtons(g);
                this.drawAdornments(g);
                this.drawViewers(g, this.viewers, this.viewerPositions);
                this.drawDock(g, this.cameraX);
                this.drawPlayer(g, this.cameraX);
                this.game.paintMenu(g);
                this.game.paintBlink(g, false);
                break;
            case 7:
                SportsCanvas.paintBackground(g, this.tipFrame);
                this.game.paintBlink(g, false);
                break;
            case 8:
                this.drawBackground(g);
                this.drawButtons(g);
                this.drawAdornments(g);
                this.drawViewers(g, this.viewers, this.viewerPositions);
                this.drawDock(g, this.cameraX);
                this.drawPlayer(g, this.cameraX);
                // The number is solid until tick 40, then hidden on every fourth tick, so it
                // blinks; (screenWidth - 30) >> 1 centres a 30 px-wide number.
                if (this.game.revealTicks < 40) {
                    SportsCanvas.paintScore(g, this.largeNumbers, 11, this.screenWidth - 30 >> 1, this.screenHeight - 30 >> 1, 20, this.scoreHistory[this.scoreIndex], 0);
                } else if (this.game.revealTicks % 4 != 0) {
                    SportsCanvas.paintScore(g, this.largeNumbers, 11, this.screenWidth - 30 >> 1, this.screenHeight - 30 >> 1, 20, this.scoreHistory[this.scoreIndex], 0);
                }
                break;
            case 9:
                this.drawScores(g);
                this.drawRound(g);
                this.game.paintBanner(g, -1);
        }

    }

    /**
     * Each state reads the key in game.keyCode. In play, one action key press can start the ready
     * pose, hit a button, lock the gauge and stop the marker, depending on which are active.
     */
    public final void handleInput() {
        switch(this.state) {
            case 1:
                // Key codes -5 or 53 (the '5' key) act as the action key throughout this scene.
                if (this.game.keyCode == -5 || this.game.keyCode == 53) {
                    // Starts the ready pose only from sequence 0 and before the mat, so a finished
                    // jump cannot be restarted.
                    if (this.jumper.sequenceIndex == 0 && this.playerXFixed >> 8 < this.pitStartC) {
                        this.jumper.setSequence(1, 0);
                        this.jumper.holdLastFrame = true;
                    }

                    int px;
                    // starTick > 3 limits button presses to one every four ticks; a press within px
                    // in [buttonX + 5, buttonX + 25) scores 5.
                    if (this.jumper.sequenceIndex == 2 && this.starTick > 3) {
                        this.starTick = 0;
                        px = this.playerXFixed >> 8;

                        boolean hit = false;
                        // The loop stops at the first button hit, so one press scores 5 at most
                        // once.
                        for(int i = 0; i < this.buttonX.length && !hit; ++i) {
                            hit = px >= this.buttonX[i] + 5 && px < this.buttonX[i] + 25;
                        }

                        if (hit) {
                            // Six stars burst from the player; praise appears only if none is
                            // showing.
                            this.spawnStar(this.playerXFixed, this.playerYFixed, 6);
                            this.addScore(5);
                            if (this.praiseTimer <= 0) {
                                this.praiseTimer = 20;
                                this.praiseIndex = Math.abs(this.game.random.nextInt() % 3);
                            }
                        }
                    }

                    // swingPhase 1 means the gauge is turning; the press locks the angle by
                    // setting phase 2 and scores it once.
                    if (this.swingPhase == 1) {
                        this.swingPhase = 2;
                        // Angles only take values 5 + 10k, so 45 scores 30, 35 or 55 score 20, no
                        // reachable angle scores 10, and any other angle costs 100, floored at 0
                        // by addScore.
                        px = Math.abs(this.swingAngle - 45);
                        if (px <= 5) {
                            this.addScore(30);
                            if (this.praiseTimer <= 0) {
                                this.praiseTimer = 20;
                                this.praiseIndex = Math.abs(this.game.random.nextInt() % 3);
                            }
                        } else if (px <= 10) {
                            this.addScore(20);
                        } else if (px <= 15) {
                            this.addScore(10);
                        } else {
                            this.addScore(-100);
                        }
                    }

                    // Stops the marker on the press and scores 30 when it is inside the same
                    // window that sets inPitRange.
                    if (this.markerPhase == 1) {
                        this.markerPhase = 2;
                        if (this.markerX >= this.markerStartX + 12288 && this.markerX <= this.markerStartX + (this.signBg.getWidth() << 8)) {
                            this.addScore(30);
                            if (this.praiseTimer <= 0) {
                                this.praiseTimer = 20;
                                this.praiseIndex = Math.abs(this.game.random.nextInt() % 3);
                            }
                        }
                    }
                }

                // -7 opens the menu and saves the play state to return to; 42 (the '*' key) opens
                // award slots after clearing their counters and showing the selected item's name.
                if (this.game.keyCode == -7) {
                    this.returnState = this.state;
                    this.state = 6;
                } else if (this.game.keyCode == 42 && this.canAct) {
                    this.game.ticks = 0;
                    this.game.fallCount = 0;
                    this.game.bounceCount = 0;
                    this.game.selectedSlot = 0;
                    this.game.showingSlots = true;
                    this.showAwardName();
                    this.state = 5;
                }
                break;
            case 2:
                // The action key turns pages; on the last page play resumes and the tip is marked
                // shown, so showJumpTip skips it afterwards.
                if (this.game.keyCode == -5 || this.game.keyCode == 53) {
                    if (Dialog.isLastPage()) {
                        this.state = 1;
                        this.jumpTipShown[this.jumpTipIndex] = true;
                    } else {
                        Dialog.scroll(1);
                    }
                }
                break;
            case 3:
            case 8:
            default:
                break;
            case 4:
                // Picks the next menu entry from helpShown and sets pendingSwitch, which
                // reloadAssets acts on.
                if (this.game.keyCode == -7 || this.game.keyCode == -5) {
                    if (this.game.helpShown) {
                        this.game.menuIndex = 4;
                    } else {
                        this.game.menuIndex = 1;
                    }

                    this.game.pendingSwitch = true;
                }
                break;
            case 5:
                // -3/52 and -4/54 move the slot selection left or right, wrapping at both ends and
                // restarting the display timer. The action key closes the slots; 42 or -7 also
                // stops the animation.
                if (this.game.keyCode == -3 || this.game.keyCode == 52) {
                    --this.game.selectedSlot;
                    if (this.game.selectedSlot < 0) {
                        this.game.selectedSlot = this.game.slots.length - 1;
                    }

                    this.showAwardName();
                    this.game.ticks = 0;
                } else if (this.game.keyCode != -4 && this.game.keyCode != 54) {
                    if (this.game.keyCode == -5 || this.game.keyCode == 53) {
                        this.state = 1;
                        this.game.showingSlots = false;
                    } else if (this.game.keyCode == 42 || this.game.keyCode == -7) {
                        this.game.showingSlots = false;
                        this.game.animating = false;
                        this.state = 1;
                    }
                } else {
                    ++this.game.selectedSlot;
                    if (this.game.selectedSlot >= this.game.slots.length) {
                        this.game.selectedSlot = 0;
                    }

                    this.showAwardName();
                    this.game.ticks = 0;
                }
                break;
            case 6:
                this.game.handleMenuKeys();
                break;
            case 7:
                if (this.game.keyCode == -7) {
                    this.state = 6;
                }
                break;
            case 9:
                this.game.handleDialogKeys();
        }

    }

    /**
     * Picks the first slot holding itemType with a count above 0, opens its "use_award" dialog and
     * saves the current state for return. With no such slot, nothing changes and the caller's
     * state stands.
     */
    private void showAward(int itemType) {
        int dw = SportsCanvas.smallFont.getHeight() + 1;
        int dy = this.screenHeight - dw * 2 - 20;
        int dx = this.screenWidth - 12;
        int h = dw * 2;

        for(int i = 0; i < this.game.slots.length; ++i) {
            if (this.game.slots[i][0] == itemType && this.game.slots[i][1] > 0) {
                this.game.selectedSlot = i;
                String key = new StringBuffer().append("use_award").append(itemType).toString();
                Dialog.setBox(6, dy + 6, dx, h, 255, 0, 6892032);
                Dialog.setPagedText(Localizer.localize(key), false);
                this.returnState = this.state;
                this.state = 9;
                return;
            }
        }

    }

    /**
     * Shows the selected slot's item name, or the empty-slot name when its count is 0; the slot's
     * item type must be 0..11 to index jumpKeys.
     */
    private void showAwardName() {
        if (Checks.isBlocked()) {
            return;
        }

        String name;
        if (this.game.slots[this.game.selectedSlot][1] > 0) {
            int idx = this.game.slots[this.game.selectedSlot][0];
            name = Localizer.localize(this.jumpKeys[idx]);
        } else {
            name = Localizer.localize(this.jumpKeys[11]);
        }

        int fh = SportsCanvas.smallFont.getHeight() + 1;
        int tw = this.screenWidth - 10;
        int th = fh * 2;
        // The box starts at y 272, and its height is cut to keep 5 px below it: at screenHeight
        // 300 with 13 px lines, 26 + 277 > 300, so the height becomes 23.
        if (th + 277 > this.screenHeight) {
            th = this.screenHeight - 272 - 5;
        }

        Dialog.setBox(5, 272, tw, th, 255, 0, 6892032);
        Dialog.setText(name);
    }

    private void addScore(int pts) {
        // Indexed by currentRound, which advanceRound raises to scoreCount after the last round;
        // a press from then on scores nothing.
        if (this.currentRound >= this.scoreCount) {
            return;
        }
        this.scores[this.currentRound] += pts;
        // The floor means a -100 press on a 20-point round leaves 0, not -80.
        if (this.scores[this.currentRound] < 0) {
            this.scores[this.currentRound] = 0;
        }

    }

    /**
     * Called every tick by the ending sequences, it moves one phase per call. -1 ends the round, 0
     * shows the score for 20 ticks and offers award 4, and 1 waits 20 more ticks and then either
     * finishes the event or resets for the next round.
     */
    private void advanceRound() {
        if (this.roundPhase < 0) {
            ++this.currentRound;
            if (this.currentRound >= this.scoreCount) {
                this.currentRound = this.scoreCount;
            }

            this.roundPhase = 0;
            this.scoreVisible = true;
        } else if (this.roundPhase == 0) {
            ++this.phaseTimer;
            if (this.phaseTimer >= 20) {
                this.phaseTimer = 0;
                this.roundPhase = 1;
                this.showAward(4);
            }
        } else if (this.roundPhase == 1) {
            this.scoreVisible = false;
            // Set every tick of this phase, so drawScores adds the finished round's row as soon as
            // the large score disappears.
            this.completedRounds = (byte)this.currentRound;
            ++this.phaseTimer;
            if (this.phaseTimer >= 20) {
                if (this.currentRound >= this.scoreCount) {
                    this.scoreHistory[this.scoreIndex] = 0;

                    for(int i = 0; i < this.scoreCount; ++i) {
                        this.scoreHistory[this.scoreIndex] += this.scores[i];
                    }

                    // Divides by 3 directly, which matches scoreCount: rounds of 60, 80 and 40
                    // give 180 / 3 = 60.
                    this.scoreHistory[this.scoreIndex] /= 3;
                    this.lastScore = this.scoreHistory[this.scoreIndex];
                    // State 4 is set first, so if showAward(10) opens a dialog, it saves 4 as the
                    // state to return to.
                    this.state = 4;
                    this.showAward(10);
                } else {
                    this.phaseTimer = 0;
                    this.roundPhase = -1;
                    JumpRowingScene self = this;
                    // Puts the player, gauge and marker back to their first-round values and snaps
                    // the camera, then clears the new round's score so a replayed round starts at
                    // 0.
                    self.jumper.setSequence(0, 0);
                    self.playerXFixed = 12800;
                    self.playerYFixed = 46336;
                    self.swingPhase = -1;
                    self.swingAngle = 5;
                    self.markerX = self.markerStartX;
                    self.markerSpeed = 512;
                    self.markerAccel = 128;
                    self.markerPhase = -1;
                    self.inSwingRange = false;
                    self.inPitRange = false;
                    self.moveCamera(true);
                    self.scores[self.currentRound] = 0;
                }
            }
        }

    }

    private void drawScores(Graphics g) {
        for(int i = 0; i < this.completedRounds; ++i) {
            // Draws one row per finished round, 12 px apart from y 30.
            SportsCanvas.paintScore(g, this.timeNumbers, 12, 5, 30 + i * 12, 8, this.scores[i], -1);
        }

    }

    private void drawRound(Graphics g) {
        // scoreVisible is set only after currentRound is raised, so currentRound - 1 is at least
        // 0. phaseTimer % 4 < 3 shows the score on 3 of every 4 ticks.
        if (this.scoreVisible && this.phaseTimer % 4 < 3) {
            int xx = (this.screenWidth >> 1) - 15;
            SportsCanvas.paintScore(g, this.largeNumbers, 11, xx, 25, 20, this.scores[this.currentRound - 1], 0);
        }

    }

    /**
     * An unseen tip opens a paged dialog in state 2; a seen tip returns straight to subState,
     * which this sets to play.
     */
    private void showJumpTip(int idx, byte returnTo) {
        int fh = SportsCanvas.smallFont.getHeight() + 1;
        this.jumpTipIndex = idx;
        this.subState = 1;
        if (!this.jumpTipShown[idx]) {
            Dialog.setBox(6, 6, this.screenWidth - 12, fh * 2, 255, 0, 0);
            Dialog.setPagedText(Localizer.localize(new StringBuffer("JUMP_TIP_").append(idx).toString()), false);
            this.state = 2;
        } else {
            this.state = this.subState;
        }

    }

    private void drawPlayer(Graphics g, int camX) {
        if (this.jumper != null) {
            // Converts the fixed-point world position to screen pixels by dropping 8 bits and
            // subtracting the camera.
            this.jumper.paint(g, (this.playerXFixed >> 8) - camX, this.playerYFixed >> 8, false, false);
        }

    }

    /**
     * Draws the bar at 56, 140 and centres sign0 on the marker at the bar's vertical middle. sign1
     * is split by clips into its top half above sign0 and its bottom half below it.
     */
    private void drawMarker(Graphics g) {
        if (this.markerPhase < 0) {
            return;
        }

        int bx = this.markerStartX >> 8;
        int by = this.markerY >> 8;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.signBg, bx, by, 20);
        int sw = this.sign0.getWidth();
        int sh = this.sign0.getHeight();
        int sx = this.markerX >> 8;
        int sy = by + (this.signBg.getHeight() >> 1);
        int drawX = sx - (sw >> 1);
        int drawY = sy - (sh >> 1);
        g.setClip(drawX, drawY, sw, sh);
        g.drawImage(this.sign0, drawX, drawY, 20);
        int midX = drawX + (sw >> 1);
        sw = this.sign1.getWidth();
        sh = this.sign1.getHeight();
        int hh = sh >> 1;
        int x1 = midX - (sw >> 1);
        int y1 = drawY - hh;
        g.setClip(x1, y1, sw, hh);
        g.drawImage(this.sign1, x1, y1, 20);
        int y2 = y1 + hh;
        int y2b = y2 + this.sign0.getHeight();
        g.setClip(x1, y2b, sw, hh);
        g.drawImage(this.sign1, x1, y2b - hh, 20);
    }

    /**
     * The >> 12 treats Trig results as 12-bit fixed point, so the target sits on an arc of radius
     * width - 4 across and height - 4 up from the origin; at 90 degrees, tx equals gaugeX.
     */
    private void drawGauge(Graphics g) {
        if (this.swingPhase < 0) {
            return;
        }

        int w = this.angleBg.getWidth();
        int h = this.angleBg.getHeight();
        int sx = this.gaugeX;
        int sy = this.gaugeY;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.angleBg, sx, sy, 20);
        int originY = sy + w;
        int tx = sx + ((w - 4) * Trig.cos(this.swingAngle) >> 12);
        int ty = originY - ((h - 4) * Trig.sin(this.swingAngle) >> 12);
        int tw = this.target.getWidth();
        int th = this.target.getHeight();
        g.drawImage(this.target, tx - (tw >> 1), ty - (th >> 1), 20);
    }

    /**
     * Skips buttons lying wholly off screen; anchor 20 is top-left.
     */
    private void drawButtons(Graphics g) {
        int imgW = this.button.getWidth();
        int imgH = this.button.getHeight();

        for(int i = 0; i < this.buttonX.length; ++i) {
            int drawX = this.buttonX[i] - this.cameraX;
            int drawY = this.buttonY;
            if (drawX + imgW >= 0 && drawX <= this.screenWidth) {
                g.setClip(drawX, drawY, imgW, imgH);
                g.drawImage(this.button, drawX, drawY, 20);
            }
        }

    }

    private void drawViewers(Graphics g, byte[] mapping, int[][] positions) {
        // frameCount % 12 / 6 is 0 for six ticks and then 1 for six, selecting the triple at
        // offset 0 or 3.
        int frame = this.frameCount % 12 / 6;

        for(int i = 0; i < mapping.length; ++i) {
            byte idx = mapping[i];
            // The clip shows only the frame's width of the sheet, 60 px tall, and the sheet is
            // shifted left by the frame's source x.
            int drawX = positions[i][0] + this.viewerFrames[idx][frame * 3 + 2] - this.cameraX;
            int drawY = positions[i][1];
            g.setClip(drawX, drawY, this.viewerFrames[idx][frame * 3 + 1], 60);
            g.drawImage(this.viewer, drawX - this.viewerFrames[idx][frame * 3], drawY, 20);
        }

    }

    private void drawAdornments(Graphics g) {
        // Walks the layout two ints at a time and culls anything outside the screen's width.
        for(int i = 0; i < this.adornmentLayout.length / 2; ++i) {
            int drawX = this.adornmentLayout[(i << 1) + 1] - this.cameraX;
            // The y position comes from adornmentY indexed by decoration type; types 4 and 5
            // reuse the images of 0 and 1, with 4 taking the second half of adornment0.
            int drawY = this.adornmentY[this.adornmentLayout[i << 1]];
            switch(this.adornmentLayout[i << 1]) {
                case 0:
                case 4:
                    int iw = this.adornment0.getWidth() / 2;
                    int ih = this.adornment0.getHeight();
                    if (drawX + iw > 0 && drawX < this.screenWidth) {
                        g.setClip(drawX, drawY, iw, ih);
                        g.drawImage(this.adornment0, drawX - (this.adornmentLayout[i << 1] == 4 ? iw : 0), drawY, 20);
                    }
                    break;
                case 1:
                case 5:
                    iw = this.adornment1.getWidth();
                    ih = this.adornment1.getHeight();
                    if (drawX + iw > 0 && drawX < this.screenWidth) {
                        g.setClip(drawX, drawY, iw, ih);
                        g.drawImage(this.adornment1, drawX, drawY, 20);
                    }
                    break;
                case 2:
                    iw = this.adornment2.getWidth();
                    ih = this.adornment2.getHeight();
                    if (drawX + iw > 0 && drawX < this.screenWidth) {
                        g.setClip(drawX, drawY, iw, ih);
                        g.drawImage(this.adornment2, drawX, drawY, 20);
                    }
                    break;
                case 3:
                    iw = this.adornment3.getWidth();
                    ih = this.adornment3.getHeight();
                    if (drawX + iw > 0 && drawX < this.screenWidth) {
                        g.setClip(drawX, drawY, iw, ih);
                        g.drawImage(this.adornment3, drawX, drawY, 20);
                    }
            }
        }

    }

    /**
     * The footboard sheet has three frames; frame 1 shows during sequence 3 and frame 2 otherwise.
     * The mast and mat are drawn unclipped at their pit positions.
     */
    private void drawDock(Graphics g, int camX) {
        int mw = this.footboard.getWidth() / 3;
        int mh = this.footboard.getHeight();
        int page = 2;
        if (this.jumper.sequenceIndex == 3) {
            page = 1;
        }

        g.setClip(this.pitStartA - camX, 173, mw, mh);
        g.drawImage(this.footboard, this.pitStartA - camX - page * mw, 173, 20);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.mast, this.pitStartB - camX, 148, 20);
        g.drawImage(this.mat, this.pitStartC - camX, 157, 20);
    }

    /**
     * Each layer is tiled from -(cameraX % width), so all layers scroll with the camera at the
     * same rate. bg0 is drawn mirrored vertically (transform 1) at the top, with a normal copy 23
     * px lower; bg4 is anchored bottom-left (36) to the screen's bottom.
     */
    private void drawBackground(Graphics g) {
        int y = 0;
        int w = this.bg0.getWidth();
        int h = this.bg0.getHeight();

        // Starting at -(cameraX % w) leaves no gap at the left edge; with cameraX 250 and w 100
        // the first tile starts at -50.
        for(int startX = 0 - this.cameraX % w; startX < this.screenWidth; startX += w) {
            g.setClip(startX, y, w, h);
            g.drawRegion(this.bg0, 0, 0, w, h, 1, startX, y, 20);
            g.setClip(startX, y + 23, w, h);
            g.drawImage(this.bg0, startX, y + 23, 20);
        }

        y = y + 23 + h;
        w = this.bg1.getWidth();
        h = this.bg1.getHeight();

        for(int startX = 0 - this.cameraX % w; startX < this.screenWidth; startX += w) {
            g.setClip(startX, y, w, h);
            g.drawImage(this.bg1, startX, y, 20);
        }

        y += h;
        w = this.bg2.getWidth();
        h = this.bg2.getHeight();

        for(int startX = 0 - this.cameraX % w; startX < this.screenWidth; startX += w) {
            g.setClip(startX, y, w, h);
            g.drawImage(this.bg2, startX, y, 20);
        }

        y += h;
        w = this.bg3.getWidth();
        h = this.bg3.getHeight();

        for(int startX = 0 - this.cameraX % w; startX < this.screenWidth; startX += w) {
            g.setClip(startX, y, w, h);
            g.drawImage(this.bg3, startX, y, 20);
        }

        y += h;
        w = this.bg2.getWidth();
        h = this.bg2.getHeight();

        for(int startX = 0 - this.cameraX % w; startX < this.screenWidth; startX += w) {
            g.setClip(startX, y, w, h);
            g.drawImage(this.bg2, startX, y, 20);
            g.setClip(startX, y + h, w, h);
            g.drawImage(this.bg2, startX, y + h, 20);
            g.setClip(startX, y + (h << 1), w, h);
            g.drawImage(this.bg2, startX, y + (h << 1), 20);
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        y = this.screenHeight;
        w = this.bg4.getWidth();
        h = this.bg4.getHeight();

        for(int startX = 0 - this.cameraX % w; startX < this.screenWidth; startX += w) {
            g.drawImage(this.bg4, startX, y, 36);
        }

    }

    /**
     * Marks every slot free; only x and y are tested, but all seven values are set.
     */
    private void clearStars() {
        for(int i = 0; i < this.stars.length; ++i) {
            for(int j = 0; j < this.stars[0].length; ++j) {
                this.stars[i][j] = -1;
            }
        }

    }

    /**
     * Gravity is added to the vertical speed before the move. A star is freed only when it falls
     * below the screen; stars leaving sideways stay live.
     */
    private void updateStars() {
        for(int i = 0; i < this.stars.length; ++i) {
            if (this.stars[i][0] != -1 || this.stars[i][1] != -1) {
                this.stars[i][3] += this.stars[i][5];
                this.stars[i][0] += this.stars[i][2];
                this.stars[i][1] += this.stars[i][3];
                ++this.stars[i][4];
                if (this.stars[i][1] >> 8 > this.screenHeight) {
                    this.stars[i][0] = -1;
                    this.stars[i][1] = -1;
                }
            }
        }

    }

    /**
     * Fills up to width free slots, fewer if the pool runs short. Java's % keeps the sign, so x
     * speed is -1023..1023, y speed -3073..3073, age 0..4 and the column 0..2, with gravity of 1
     * px per tick.
     */
    private void spawnStar(int x, int y, int width) {
        int n = Math.min(width, this.stars.length);

        for(int i = 0; i < this.stars.length; ++i) {
            if (this.stars[i][0] == -1 && this.stars[i][1] == -1) {
                this.stars[i][0] = x;
                this.stars[i][1] = y;
                this.stars[i][2] = this.game.random.nextInt() % 1024;
                this.stars[i][3] = this.game.random.nextInt() % 3074;
                this.stars[i][4] = Math.abs(this.game.random.nextInt() % 5);
                this.stars[i][5] = 256;
                this.stars[i][6] = Math.abs(this.game.random.nextInt() % 3);
                --n;
                if (n <= 0) {
                    return;
                }
            }
        }

    }

    /**
     * Dropping the references lets the images be collected; the loading ticks' null checks then
     * create them again.
     */
    private void releaseImages() {
        this.bg0 = null;
        this.bg1 = null;
        this.bg2 = null;
        this.bg3 = null;
        this.footboard = null;
        this.mast = null;
        this.mat = null;
        this.adornment0 = null;
        this.adornment1 = null;
        this.adornment2 = null;
        this.adornment3 = null;
        this.tiger = null;
        this.star = null;
        this.button = null;
        this.angleBg = null;
        this.target = null;
        this.xiaofu = null;
        this.sign1 = null;
        this.sign0 = null;
        this.signBg = null;
        this.viewer = null;
        this.tipFrame = null;
        this.timeNumbers = null;
        this.largeNumbers = null;
        this.praise0 = null;
        this.praise1 = null;
        this.praise2 = null;
    }

    /**
     * With jump set, the camera snaps to the target. Otherwise a far target is approached at 1, 2,
     * 4 or 9 px plus the run speed, and a target within the run speed is reached at once. At 8 px
     * run speed and dist 30: 30 - 8 = 22 gives 4, plus 8 is 12 px.
     */
    private void moveCamera(boolean jump) {
        int desired = (this.playerXFixed >> 8) - this.screenWidth / 2;
        int dist = desired + (this.lookAhead - this.cameraX);
        if (jump) {
            this.cameraX += dist;
        } else {
            int prev = this.cameraX;
            int maxSpd = this.speedX >> 8;
            int speed = dist;
            if (Math.abs(dist) > Math.abs(maxSpd)) {
                // Only a distance in the direction of a non-zero run speed has the run speed taken
                // off before grading. A negative distance while running right keeps its full size
                // and moves 1 to 9 px back.
                if (maxSpd != 0 && speed / maxSpd > 0) {
                    speed = speed - maxSpd;
                }

                if (speed > 0) {
                    if (speed < 4) {
                        speed = 1;
                    } else if (speed < 16) {
                        speed = 2;
                    } else if (speed < 32) {
                        speed = 4;
                    } else {
                        speed = 9;
                    }

                    if (maxSpd > 0) {
                        speed = speed + maxSpd;
                    }
                } else {
                    if (speed > -4) {
                        speed = -1;
                    } else if (speed > -16) {
                        speed = -2;
                    } else if (speed > -32) {
                        speed = -4;
                    } else {
                        speed = -9;
                    }

                    if (maxSpd < 0) {
                        speed = speed + maxSpd;
                    }
                }
            }

            this.cameraX = prev + speed;
        }

        if (this.cameraX < 0) {
            this.cameraX = 0;
        }

        // With screenWidth 240, the right limit is 1700 - 240 + 60 = 1520.
        if (this.cameraX > this.levelWidth - this.screenWidth + 60) {
            this.cameraX = this.levelWidth - this.screenWidth + 60;
        }

    }

    /**
     * 0 restores the saved state, 1 shows tipFrame (state 7) and 2 opens the award slots without
     * the counter resets that the '*' key performs.
     */
    public final void onCommand(int cmd) {
        if (cmd == 0) {
            this.state = this.returnState;
        } else if (cmd == 1) {
            this.state = 7;
        } else if (cmd == 2) {
            this.state = 5;
        }

    }
}
