/*
 * Runs the game as a full-screen MIDP canvas whose own thread loops at a fixed frame length. Each
 * frame it feeds input, updates and painting to whichever Scene `sceneId` selects. The canvas is
 * also the first scene, showing a sliding logo splash and then a sound on/off prompt. It creates
 * and drops the eight other scenes on request and keeps stage, scores, medals, best times and
 * placings in five records of the RMS store "gameRecord". It also offers public painters (pause
 * menu, award slots, hiscore board, digit and timer drawing) that draw from its shared images and
 * counters.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements Scene itself so that `currentScene()` can fall back to the canvas whenever `sceneId`
 * is outside 1–8.
 */
public final class SportsCanvas extends Canvas implements Runnable, Scene {
	/**
	 * Scene instances for `sceneId` 1–8; `createScene` builds each one at most once and
	 * `disposeScene` sets it back to null.
	 */
	private FaceScene titleScene = null;
	private MenuScreen menuScene = null;
	private Checks hurdlesScene = null;
	private ResultScene divingScene = null;
	private MenuController weightliftingScene = null;
	private Trig shootingScene = null;
	private JumpRowingScene jumpScene = null;
	private HiscoreScene canoeScene = null;

	// navigation state
	Random random = null;
	/**
	 * Built in `tick` once the common images are loaded; `tickAnimation` and `paintProgressBar`
	 * read it, so they must not run before that.
	 */
	AnimationPlayer resultPanel = null;
	private SoundPlayer soundPlayer = null;
	/**
	 * Splash state of this canvas: 0 is the sliding logo, 1 is the sound prompt; `handleInput`,
	 * `tick` and `paintScene` all switch on it.
	 */
	private byte state = 0;
	/**
	 * Scene the loop drives; it starts as this canvas and is replaced in `run` whenever
	 * `currentScene()` returns a different object.
	 */
	private Scene currentScene = null;

	/**
	 * Chooses the scene in `currentScene()`: 1–8 map to the fields above, anything else to this
	 * canvas. Scenes 3–8 also index the per-event arrays through `sceneId - 3`.
	 */
	byte sceneId = 0;
	/**
	 * Set by input handling and read by a scene's `reloadAssets`; here it leads from the sound
	 * prompt to scene 1.
	 */
	boolean pendingSwitch = false;

	// screen dimensions and frame timing
	static int screenWidth = 0;
	/**
	 * Fixed at 240 by 320 in the constructor instead of being read from the canvas, and every
	 * layout below is computed from these two values.
	 */
	static int screenHeight = 0;
	/**
	 * Splash frame counter: `tick` moves on to loading at 30, and pressing 5 or fire jumps
	 * straight to 30.
	 */
	private int waitFrames = 0;
	int frameCounter = 0;
	int animTick = 0;
	int revealTicks = 0;
	private long frameStartMs = 0L;
	private long frameElapsedMs = 0L;
	/**
	 * Target frame length; `run` sleeps for whatever part of these 60 ms the frame did not use.
	 */
	long frameDelayMs = 60L;
	private long sleepMs = 0L;

	// fonts and input
	static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
	static final Font largeFont = Font.getFont(0, 0, 0);
	/**
	 * Key for the current frame only, because `run` clears it after `handleInput`; `keyPressed`,
	 * `pointerPressed` and `paintScene` write it.
	 */
	byte keyCode = 0;
	private boolean paused = false;
	/**
	 * While false, `keyPressed` drops every key. It becomes true when the splash logo arrives,
	 * when the title scene reaches state 4, or when the hiscore rows settle.
	 */
	boolean atEnd = false;
	boolean soundOn = true;
	boolean helpShown = false;
	byte stage = 0;
	/**
	 * Track and loop count handed to `soundPlayer.play` by `resumeMusic`; both default to -1.
	 */
	byte musicId = -1;
	byte musicLoops = -1;
	private byte lastKey = 0;

	// logo and UI images
	private Image logoCenter = null;
	private Image logoLeft = null;
	private Image logoRight = null;
	private Image topHiscore = null;
	private Image bottomHiscore = null;
	private Image hiscoreBackground = null;
	private Image programMark = null;
	private Image programName = null;
	private Image playerPic = null;
	private Image magicPic = null;
	private Image timeDigits = null;
	private Image smallDigits = null;
	private Image numberImage = null;
	Image awardFrame = null;
	Image gamblingAward = null;
	private Image resultImage = null;
	private Image tigerImage = null;

	private boolean running = false;

	// medal and record data
	byte[][] medals = { new byte[4], new byte[4], new byte[4], new byte[4],
			new byte[4], new byte[4] };
	/**
	 * `medals` above is indexed [eventMap[event]][player] and holds 4 minus the player's rank.
	 * This help-key table is indexed by `sceneId - 3`, so opening help works only from event
	 * scenes.
	 */
	final String[] helpKeys = { "HURDLE_HELP", "diving_help", "weight_help",
			"archery_help", "jump_help", "rowing_help" };
	// keys of different game help texts
	public int[] scores = { 6100, 420, 200, 320, 95, 7500 };
	/**
	 * `scores` holds the record per event: `recordResult` keeps the lowest result when `isTime` is
	 * false and the highest when it is true. `bestTimes` is indexed [event][player].
	 */
	private int[][] bestTimes = new int[6][4];
	/**
	 * Placing per event, mapping rank to player number; -1 means no result yet, and the hiscore
	 * board skips such rows.
	 */
	private byte[][] placeOrder = { { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
			{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
			{ -1, -1, -1, -1 } };

	// menu and selection resources
	private Image okButton = null;
	private Image backButton = null;
	private Image cursorImage = null;
	byte menuIndex = 0;
	byte loadSubStep = -1;
	int idleTicks = 0;
	private int menuCursor = 0;
	/**
	 * Pause-menu rows in display order; `menuCursor` indexes it and wraps at both ends.
	 */
	private static byte[] menuOrder = { 0, 1, 2, 3, 4 };
	/**
	 * Labels 0–4 belong to the menu rows; label 5 takes the place of row 2 while sound is off.
	 */
	private final String[] menuLabels = { "continue", "gamehelp", "soundon",
			"quitgame", "mainmenu", "soundoff" };

	// slot display animation
	int ticks = 0;
	/**
	 * Twelve colors, so the award kind 11 that marks an emptied slot still has a fill color.
	 */
	private final int[] awardColors = { 16759687, 10346736, 11070601,
			16746442, 16746442, 10657264, 15658392, 16744816, 5175719,
			16733810, 16733810, 16054608 };
	// fill colors of the award slots, indexed by award kind
	private int[][] awardRanges = { { 0, 51 }, { 51, 52 }, { 103, 53 },
			{ 156, 69 }, { 225, 56 }, { 281, 24 }, { 305, 33 }, { 338, 40 },
			{ 378, 41 }, { 419, 35 }, { 454, 50 } };
	// different range of medal lines in jackpot image
	int[][] slots = { { 0, 10 }, { 1, 10 }, { 6, 10 } };
	/**
	 * Each entry of `slots` above is {award kind, remaining count}; `selectedSlot` picks the entry
	 * that `handleDialogKeys` draws from and that `paintSlots` outlines.
	 */
	int selectedSlot = 0;
	/**
	 * Award kind taken by the last draw; `paintShake` uses it to pick the image cell and its entry
	 * in `awardRanges`.
	 */
	int lastAction = -1;
	int fallCount = 0;
	int bounceCount = 0;
	boolean showingSlots = false;
	boolean animating = false;
	/**
	 * Set on every hiscore paint: 30 px per tick with 180 px stagger in event scenes, and 60 with
	 * 90 elsewhere.
	 */
	private int scrollSpeed = 30;
	private int scrollRange = 180;
	/**
	 * Indexed by player number: player 1 (-1) is drawn from the animated player picture, and
	 * players 0, 2 and 3 use cells 0, 1 and 2 of `magicPic`.
	 */
	private final byte[] laneOffsets = { 0, -1, 1, 2 };
	/**
	 * Column of `playerPic` used for the player in each of the six events.
	 */
	private final byte[] playerCells = { 0, 4, 2, 1, 3, 0 };
	/**
	 * Per event, the {x offset, width} of its strip in `programMark`.
	 */
	private final short[][] barWidths = { { 0, 34 }, { 34, 40 }, { 74, 43 },
			{ 117, 36 }, { 153, 38 }, { 191, 48 } };
	/**
	 * Makes the hiscore rows slide in while true and slide out while false. `run` sets it on every
	 * scene change, and the board sets it again once all rows have left the screen.
	 */
	boolean firstDraw = true;
	private int selectedEvent = 0;
	private int blinkTick = 0;
	boolean resultDone = false;
	private boolean newRecord = false;
	private byte[] rankBytes = new byte[4];
	private int[] rankTimes = new int[4];
	/**
	 * Maps an event index to its `medals` row; only events 4 and 5 swap places.
	 */
	private byte[] eventMap = { 0, 1, 2, 3, 5, 4 };

	/**
	 * Must be the first thing created: it initialises the dialog and seeds `random`, loads the
	 * three logo images, reads or creates the saved records, and only then starts the loop thread,
	 * so `run` sees finished fields.
	 */
	public SportsCanvas(SportsMIDlet midlet) {
		Dialog.init();
		random = new Random(Checks.currentTime());
		// seed random with current time
		super.setFullScreenMode(true);
		// hide system UI for fullscreen
		screenWidth = 240;
		screenHeight = 320;
		running = true;
		// flag to keep game loop alive
		try {
			// A failed image load is only printed, so a logo that could not be read stays null.
			if (logoCenter == null)
				logoCenter = Image.createImage("/logo0.png");
			if (logoLeft == null)
				logoLeft = Image.createImage("/logo1.png");
			if (logoRight == null)
				logoRight = Image.createImage("/logo2.png");
		} catch (Exception e) {
			System.out.println(new StringBuffer()
					.append("SportsCanvas.loadLogoRes() errors!").append(e)
					.toString());
		}
		soundPlayer = new SoundPlayer();
		currentScene = this;
		// start with canvas as scene
		loadGameRecord();
		// load saved scores and medals
		new Thread(this).start();
		// start game loop thread
	}

	/**
	 * Frame order: input, key reset, update unless paused, scene lookup, asset reload, second
	 * lookup with reset on change, then paint and sleep.
	 */
	public final void run() {
		while (running) {
			// timestamp kept for frame timing
			frameStartMs = Checks.currentTime();

			if (currentScene != null) {
				currentScene.handleInput();
				// Clearing both keys here means a press is seen by exactly one `handleInput` call.
				keyCode = 0;
				lastKey = 0;
				if (!paused) {
					// update unless paused
					currentScene.tick();
				}
				// The first lookup applies any `sceneId` change made during input or update before
				// that scene's `reloadAssets` runs.
				currentScene = currentScene();
				// scene may request change via pendingSwitch
				currentScene.reloadAssets();
				// `reloadAssets` can change `sceneId` again (this canvas sets it to 1), so the
				// scene is looked up a second time. Only when the object changes are `firstDraw`
				// and `animTick` reset and the new scene's `reset` called.
				Scene nextScene = currentScene();
				if (currentScene != nextScene) {
					firstDraw = true;
					animTick = 0;
					currentScene = nextScene;
					currentScene.reset();
				}
			}
			super.repaint();
			// waits for the paint, so that no paint of a scene overlaps the next tick's switch
			super.serviceRepaints();
			// Example: a frame that took 25 ms sleeps 35 ms, while one that took 80 ms sleeps 0
			// because of the `Math.max`.
			frameElapsedMs = Checks.currentTime() - frameStartMs;
			sleepMs = Math.max(0L, frameDelayMs - frameElapsedMs);
			// sleep remainder of frame to maintain pacing
			try {
				Thread.sleep(sleepMs);
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Draws nothing while `Checks.isHalted()` holds. While paused it draws only the interrupt
	 * notice; otherwise the current scene paints.
	 */
	protected final void paint(Graphics graphics) {
		if (Checks.isHalted()) {
			return;
		}
		if (this.paused) {
			Graphics gc = graphics;
			// Anchor 1|32 is HCENTER|BOTTOM and 1|16 is HCENTER|TOP, so the two lines sit just
			// above and just below the quarter and half heights.
			graphics.setClip(0, 0, screenWidth, screenHeight);
			gc.setColor(0);
			gc.fillRect(0, 0, screenWidth, screenHeight);
			gc.setColor(16777215);
			gc.drawString(Localizer.localize("interrupt"), screenWidth >> 1,
					screenHeight >> 2, 1 | 32);
			gc.drawString(Localizer.localize("key_star"), screenWidth >> 1,
					screenHeight >> 1, 1 | 16);
			return;
		}
		currentScene.paintScene(graphics);
		// delegate to currentScene during normal run
	}

	// handle physical key press events
	protected final void keyPressed(int key) {
		// While paused, only key 42 (the star key) does anything: it unpauses and restarts the
		// music.
		if (this.paused) {
			if (key == 42) {
				this.paused = false;
				resumeMusic();
				// resume audio
			}
			return;
		}
		// This gate also stops the splash and the prompt from being skipped before the logo
		// animation has finished.
		if (!atEnd) {
			return;
			// consume if not at end state
		}
		keyCode = (byte) key;
		// Codes -21 and -22 are turned into the -6 and -7 soft-key codes the scenes test for; any
		// other key is kept as it came.
		if (keyCode == -21) {
			keyCode = -6;
			return;
		}
		if (keyCode == -22) {
			keyCode = -7;
			return;
		}
	}

	protected final void keyReleased(int key) {
	}

	protected final void pointerPressed(int x, int y) {
		// While paused, any tap in the band from (320-30)>>1 = 145 to (320+30)>>1 = 175 resumes,
		// because subtraction binds before the shift.
		if (this.paused) {
			if (x >= 0
					&& x <= screenWidth
					&& y >= screenHeight - 30 >> 1
					&& y <= screenHeight + 30 >> 1) {
				resumeMusic();
				this.paused = false;
			}
			return;
		}
		// Taps in the 20 by 20 corners at the bottom stand in for the soft keys: left gives -6 and
		// right gives -7.
		if (x >= 0 && x <= 20 && y >= screenHeight - 20 && y <= screenHeight) {
			keyCode = -6;
		}
		if (x >= screenWidth - 20 && x <= screenWidth
				&& y >= screenHeight - 20 && y <= screenHeight) {
			keyCode = -7;
		}
	}

	protected final void pointerReleased(int x, int y) {
	}

	@Override
	public final void handleInput() {
		// State 0: key 5 or fire sets `waitFrames` to 30 so the next `tick` loads at once. State
		// 1: -6, fire or 5 choose sound on, -7 chooses off, and either choice asks for the switch.
		switch (state) {
		case 0:
			if (keyCode == 53 || keyCode == -5) {
				waitFrames = 60 >> 1;
			}
			break;
		case 1:
			if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
				soundOn = true;
				pendingSwitch = true;
			} else if (keyCode == -7) {
				soundOn = false;
				pendingSwitch = true;
			}
			break;
		}
	}

	@Override
	public final void onCommand(int i) {
	}

	@Override
	public final void reloadAssets() {
		// Acts once per request: it builds scene 1 and points `sceneId` at it, so the second
		// lookup in `run` changes to the title scene and resets it.
		if (this.pendingSwitch) {
			this.pendingSwitch = false;
			createScene(1);
			this.sceneId = 1;
			frameCounter = 0;
			// The splash logos are not drawn again, so they are dropped here.
			if (this.logoCenter != null) {
				this.logoCenter = null;
			}
			if (this.logoLeft != null) {
				this.logoLeft = null;
			}
			if (this.logoRight != null) {
				this.logoRight = null;
			}
		}
	}

	@Override
	public final void reset() {
		// reset not used for this scene
	}

	@Override
	public final void tick() {
		// Only state 0 updates: after 30 frames it loads each common image once. An exception
		// skips the images after the failing one, and it still builds `resultPanel` and moves to
		// state 1.
		switch (state) {
		case 0:
			waitFrames++;
			if (waitFrames >= 60 >> 1) {
				try {
					if (this.okButton == null)
						this.okButton = Image.createImage("/ok.png");
					if (this.backButton == null)
						this.backButton = Image.createImage("/back.png");
					if (this.cursorImage == null)
						this.cursorImage = Image
								.createImage("/wgtcursor.png");
					if (this.hiscoreBackground == null)
						this.hiscoreBackground = Image
								.createImage("/hiscorebg.png");
					if (this.topHiscore == null)
						this.topHiscore = Image
								.createImage("/tophiscore.png");
					if (this.bottomHiscore == null)
						this.bottomHiscore = Image
								.createImage("/bottomhiscore.png");
					if (this.programMark == null)
						this.programMark = Image
								.createImage("/programmark.png");
					if (this.programName == null)
						this.programName = Image
								.createImage("/programname.png");
					if (this.playerPic == null)
						this.playerPic = Image
								.createImage("/playerpic.png");
					if (this.magicPic == null)
						this.magicPic = Image.createImage("/magicpic.png");
					if (this.numberImage == null)
						this.numberImage = Image
								.createImage("/number.png");
					if (this.timeDigits == null)
						this.timeDigits = Image
								.createImage("/archery/timenum.png");
					if (this.smallDigits == null)
						this.smallDigits = Image
								.createImage("/smallnum.png");
					if (this.awardFrame == null)
						this.awardFrame = Image
								.createImage("/awardframe.png");
					if (this.gamblingAward == null)
						this.gamblingAward = Image
								.createImage("/gamblingaward.png");
					if (this.resultImage == null)
						this.resultImage = Image
								.createImage("/result.png");
					if (this.tigerImage == null)
						this.tigerImage = Image
								.createImage("/tiger3.png");
				} catch (Exception e) {
					System.out.println(new StringBuffer()
							.append("loadCommonRes() errors!:  ").append(e)
							.toString());
				}
				// `resultImage` may be null here if its load failed.
				if (this.resultPanel == null) {
					this.resultPanel = new AnimationPlayer(this.resultImage,
							"result", (byte) -1);
				}
				this.state = 1;
			}
			break;
		}
	}

	// draw state-specific overlays and high-level UI elements
	public final void paintScene(Graphics graphics) {
		Graphics gc;
		int logic;
		switch (state) {
		case 0:
			gc = graphics;
			// The right logo slides in from x=240 at 20 px per frame until it reaches (240 +
			// leftWidth - rightWidth) >> 1. With two 60 px logos it stops at 120 on frame 6, which
			// also sets `atEnd`.
			logic = Math.max(
					screenWidth + logoLeft.getWidth()
							- logoRight.getWidth() >> 1,
					screenWidth - 20 * waitFrames);
			if (logic <= screenWidth + logoLeft.getWidth()
					- logoRight.getWidth() >> 1) {
				atEnd = true;
			}
			gc.setClip(0, 0, screenWidth, screenHeight);
			gc.setColor(16777215);
			gc.fillRect(0, 0, screenWidth, screenHeight);
			gc.drawImage(logoCenter, screenWidth >> 1, screenHeight >> 1,
					32 | 1);
			// The left logo is anchored LEFT|BOTTOM at (240 - leftWidth - rightWidth) >> 1, so the
			// pair meet at the centre once the slide ends.
			gc.drawImage(logoLeft, screenWidth - logoLeft.getWidth()
					- logoRight.getWidth() >> 1,
					(screenHeight >> 1) + logoRight.getHeight(), 32 | 4);
			gc.drawImage(logoRight, logic,
					(screenHeight >> 1) + logoRight.getHeight(), 32 | 4);
			break;
		case 1:
			gc = graphics;
			gc.setClip(0, 0, screenWidth, screenHeight);
			gc.setColor(0);
			gc.fillRect(0, 0, screenWidth, screenHeight);
			gc.setFont(smallFont);
			gc.setColor(16777215);
			// Drawing the text offset by one pixel in four directions in white, then once in the
			// main color, gives it a white outline.
			gc.drawString(
					Localizer.localize("sound"),
					(screenWidth >> 1) - 1,
					screenHeight >> 1, 1 | 16);
			gc.drawString(
					Localizer.localize("sound"),
					screenWidth >> 1,
					(screenHeight >> 1) - 1, 1 | 16);
			gc.drawString(
					Localizer.localize("sound"),
					(screenWidth >> 1) + 1,
					screenHeight >> 1, 1 | 16);
			gc.drawString(
					Localizer.localize("sound"),
					screenWidth >> 1,
					(screenHeight >> 1) + 1, 1 | 16);
			gc.setColor(925820);
			gc.drawString(Localizer.localize("sound"), screenWidth >> 1,
					screenHeight >> 1, 1 | 16);
			gc.drawImage(okButton, 2, screenHeight - 2, 32 | 4);
			gc.drawImage(backButton, screenWidth - 2, screenHeight - 2,
					32 | 8);
			break;
		}
		// Runs after either state: it fills the whole canvas black and draws the loading text. The
		// text is placed by taking four times the width of the measured character from the canvas
		// width and halving the rest.
		int cw = smallFont.charWidth('\u6797');
		graphics.setColor(0);
		graphics.fillRect(0, 0, super.getWidth(), super.getHeight());
		graphics.setColor(16777215);
		graphics.drawString("加载中...", super.getWidth() - (cw << 2) >> 1,
				super.getHeight() >> 1, 4 | 16);
		// A key written here is not cleared until after the next `handleInput`, so in state 1 the
		// prompt answers itself: -6 for sound on when `AudioState.enabled`, otherwise -7.
		if (state == 1) {
			if (AudioState.enabled) {
				keyCode = -6;
				return;
			}
			keyCode = -7;
		}
	}

	public final void resumeMusic() {
		try {
			// Does nothing while sound is off and ignores every playback error.
			if (!soundOn) {
				return;
			}
			soundPlayer.play(musicId, musicLoops);
		} catch (Exception e) {
			// ignore any errors on resume sound
		}
	}

	public final void stopMusic() {
		soundPlayer.stop();
	}

	protected final void hideNotify() {
		// The platform calls this when the canvas is hidden; from then on `paint` shows the
		// interrupt notice until the star key or a tap resumes.
		this.paused = true;
		soundPlayer.stop();
	}

	private Scene currentScene() {
		// Besides choosing the scene, this sets `atEnd` once the title scene is in state 4, which
		// lets keys through again.
		if (sceneId == 1) {
			if (titleScene.state == 4)
				atEnd = true;
			return titleScene;
		} else if (sceneId == 2) {
			return menuScene;
		} else if (sceneId == 3) {
			return hurdlesScene;
		} else if (sceneId == 4) {
			return divingScene;
		} else if (sceneId == 5) {
			return weightliftingScene;
		} else if (sceneId == 6) {
			return shootingScene;
		} else if (sceneId == 7) {
			return jumpScene;
		} else if (sceneId == 8) {
			return canoeScene;
		} else {
			return this;
			// fallback to canvas itself
		}
	}

	public final void createScene(int sceneId) {
		// Builds the scene for the given id only if its field is still null and
		// `Checks.isCreationBlocked()` is false; `sceneId` is left for the caller to set.
		if (Checks.isCreationBlocked()) {
			return;
		}
		switch (sceneId) {
		case 1:
			if (titleScene == null) {
				titleScene = new FaceScene(this);
			}
			break;
		case 2:
			if (menuScene == null) {
				menuScene = new MenuScreen(this);
			}
			break;
		case 3:
			if (hurdlesScene == null) {
				hurdlesScene = new Checks(this);
			}
			break;
		case 4:
			if (divingScene == null) {
				divingScene = new ResultScene(this);
			}
			break;
		case 5:
			if (weightliftingScene == null) {
				weightliftingScene = new MenuController(this);
			}
			break;
		case 6:
			if (shootingScene == null) {
				shootingScene = new Trig(this);
			}
			break;
		case 7:
			if (jumpScene == null) {
				jumpScene = new JumpRowingScene(this);
			}
			break;
		case 8:
			if (canoeScene == null) {
				canoeScene = new HiscoreScene(this);
			}
			break;
		}
	}

	public final void disposeScene(int sceneId) {
		// `sceneId` must point away from a dropped scene first, because `run` calls `reloadAssets`
		// on whatever `currentScene()` returns.
		switch (sceneId) {
		case 1:
			if (titleScene != null) {
				titleScene = null;
			}
			break;
		case 2:
			if (menuScene != null) {
				menuScene = null;
			}
			break;
		case 3:
			if (hurdlesScene != null) {
				hurdlesScene = null;
			}
			break;
		case 4:
			if (divingScene != null) {
				divingScene = null;
			}
			break;
		case 5:
			if (weightliftingScene != null) {
				weightliftingScene = null;
			}
			break;
		case 6:
			if (shootingScene != null) {
				shootingScene = null;
			}
			break;
		case 7:
			if (jumpScene != null) {
				jumpScene = null;
			}
			break;
		case 8:
			if (canoeScene != null) {
				canoeScene = null;
			}
			break;
		}
	}

	// persist and restore progress records using RMS
	private void loadGameRecord() {
		// Record layout: 1 holds `stage` (1 byte), 2 holds `scores` (24 bytes), 3 holds `medals`
		// (24 bytes), 4 holds `bestTimes` (96 bytes) and 5 holds `placeOrder` (24 bytes). Any
		// exception ends the load, and the store is always closed.
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("gameRecord", true);
			if (rs.getNumRecords() > 0) {
				// Record ids start at 1 and are read in the fixed order stage, scores, medals,
				// bestTimes, placeOrder; a shorter record throws and leaves the remaining fields
				// at their defaults.
				for (int i = 1; i < rs.getNextRecordID(); ++i) {
					rs.getRecordSize(i);
					byte[] data = rs.getRecord(i);
					DataInputStream dis = new DataInputStream(
							new ByteArrayInputStream(data, 0,
									data.length));
					if (i == 1) {
						stage = dis.readByte();
					}
					if (i == 2) {
						for (int j = 0; j < 6; ++j) {
							scores[j] = dis.readInt();
						}
					}
					if (i == 3) {
						for (int j = 0; j < medals.length; ++j)
							for (int k = 0; k < medals[j].length; ++k)
								medals[j][k] = dis.readByte();
					}
					if (i == 4) {
						for (int j = 0; j < bestTimes.length; ++j)
							for (int k = 0; k < bestTimes[j].length; ++k)
								bestTimes[j][k] = dis.readInt();
					}
					if (i == 5) {
						for (int j = 0; j < placeOrder.length; ++j)
							for (int k = 0; k < placeOrder[j].length; ++k)
								placeOrder[j][k] = dis.readByte();
					}
				}
				return;
			}
			// An empty store is filled with the values currently in memory, written in the same
			// order as they are read.
			for (int i = 1; i <= 5; ++i) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				if (i == 1) {
					dos.writeByte(stage);
				}
				if (i == 2) {
					for (int j = 0; j < scores.length; ++j)
						dos.writeInt(scores[j]);
				}
				if (i == 3) {
					for (int j = 0; j < medals.length; ++j)
						for (int k = 0; k < medals[j].length; ++k)
							dos.writeByte(medals[j][k]);
				}
				if (i == 4) {
					for (int j = 0; j < bestTimes.length; ++j)
						for (int k = 0; k < bestTimes[j].length; ++k)
							dos.writeInt(bestTimes[j][k]);
				}
				if (i == 5) {
					for (int j = 0; j < placeOrder.length; ++j)
						for (int k = 0; k < placeOrder[j].length; ++k)
							dos.writeByte(placeOrder[j][k]);
				}
				dos.flush();
				dos.close();
				byte[] record = baos.toByteArray();
				// In a fresh store the added records get ids 1 to 5 in this order, which the
				// `setRecord` calls below rely on.
				rs.addRecord(record, 0, record.length);
			}
		} catch (Exception e) {
			// ignore RMS errors
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	// drop the store and write its five records again from the values in memory
	public final void deleteRecord(String recordName) {
		try {
			// `loadGameRecord` always opens "gameRecord", so the store is rebuilt from memory only
			// when that store is empty; the fields in memory are not reset here.
			RecordStore.deleteRecordStore(recordName);
		} catch (Exception e) {
			// ignore RMS errors
		}
		loadGameRecord();
	}

	// save the championship stage back to RMS
	public final void saveProgress(String recordName) {
		RecordStore rs = null;
		try {
			// `setRecord` needs record 1 to exist already; if it does not, the exception is
			// swallowed and nothing is saved.
			rs = RecordStore.openRecordStore(recordName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(stage);
			dos.flush();
			dos.close();
			byte[] record = baos.toByteArray();
			rs.setRecord(1, record, 0, record.length);
		} catch (Exception e) {
			// ignore RMS errors
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	public final void saveMedals(String recordName) {
		RecordStore rs = null;
		try {
			// Rewrites record 3 with all 24 medal bytes, row by row.
			rs = RecordStore.openRecordStore(recordName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int j = 0; j < medals.length; ++j)
				for (int k = 0; k < medals[j].length; ++k)
					dos.writeByte(medals[j][k]);
			dos.flush();
			dos.close();
			byte[] record = baos.toByteArray();
			rs.setRecord(3, record, 0, record.length);
		} catch (Exception e) {
			// ignore RMS errors
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	// save placeOrder array to RMS
	private void saveOrder(String recordName) {
		// Skipped entirely while `Checks.isHalted()` holds; otherwise record 5 receives the 24
		// placing bytes.
		if (Checks.isHalted())
			return;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int j = 0; j < placeOrder.length; ++j)
				for (int k = 0; k < placeOrder[j].length; ++k)
					dos.writeByte(placeOrder[j][k]);
			dos.flush();
			dos.close();
			byte[] record = baos.toByteArray();
			rs.setRecord(5, record, 0, record.length);
		} catch (Exception e) {
			// ignore RMS errors
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	public final void handleMenuKeys() {
		// Pause-menu keys: 2 or up moves the cursor up, 8 or down moves it down, and both wrap at
		// the ends. Key 5 or fire acts on the row, and -7 acts like "continue".
		if (keyCode == 50 || keyCode == -1) {
			menuCursor--;
			if (menuCursor < 0) {
				menuCursor = menuOrder.length - 1;
			}
		} else if (keyCode == 56 || keyCode == -2) {
			menuCursor++;
			if (menuCursor >= menuOrder.length) {
				menuCursor = 0;
			}
		} else if (keyCode == 53 || keyCode == -5) {
			// Row 0 resumes through `onCommand(0)`; row 1 opens help through `onCommand(1)`.
			switch (menuOrder[menuCursor]) {
			case 0:
				currentScene.onCommand(0);
				break;
			case 1:
				// The help box fills the screen apart from a 10 px side margin and the bottom
				// strip; the text key comes from `helpKeys[sceneId - 3]`.
				Dialog.setBox(10, 20, screenWidth - 20, screenHeight - 30,
						255, 1, 0);
				Dialog.setText(Localizer
						.localize(helpKeys[sceneId - 3]));
				currentScene.onCommand(1);
				break;
			case 2:
				// Flips `soundOn`, then starts the music again or stops it to match.
				soundOn = (soundOn != false) ? false : true;
				if (soundOn) {
					resumeMusic();
				} else {
					soundPlayer.stop();
				}
				break;
			case 3:
				// Both leaving rows only set `menuIndex` and `pendingSwitch`; the current scene is
				// expected to act on them. Quit uses 3 when help has been shown and 1 otherwise,
				// while main menu uses 0.
				if (helpShown) {
					menuIndex = 3;
				} else {
					menuIndex = 1;
				}
				pendingSwitch = true;
				break;
			case 4:
				menuIndex = 0;
				pendingSwitch = true;
				break;
			}

			return;
		} else if (keyCode == -7) {
			currentScene.onCommand(0);
		}
	}

	public final void handleDialogKeys() {
		// -6 draws one award from the selected slot and starts the slide animation, -7 goes back
		// through `onCommand(0)`, and fire pages the dialog.
		if (keyCode == -6) {
			lastAction = slots[selectedSlot][0];
			slots[selectedSlot][1]--;
			// Example: slot {1, 10} gives kind 1 on each of ten presses; the tenth press drops the
			// count to 0 and turns the slot into {11, 1}.
			if (slots[selectedSlot][1] <= 0) {
				slots[selectedSlot][0] = 11;
				slots[selectedSlot][1] = 1;
			}
			fallCount = 0;
			bounceCount = 0;
			animating = true;
			// Clearing `atEnd` shuts out further keys until some other code sets it again.
			atEnd = false;
			currentScene.onCommand(2);
		} else if (keyCode == -7) {
			currentScene.onCommand(0);
		} else if (keyCode == -5) {
			// Fire on the last page goes back to the first page instead of scrolling.
			if (Dialog.isLastPage()) {
				Dialog.rewind();
			} else {
				Dialog.scroll(1);
			}
		}

		return;
	}

	public final void tickAnimation() {
		// Counts only the frames in which the panel's `sequenceIndex` is 0.
		if (resultPanel.sequenceIndex == 0) {
			idleTicks++;
		}
		return;
	}

	public final void paintProgressBar(Graphics g) {
		// Width grows by 256/16 = 16 px per counted tick, so it reaches 240 px, the full screen,
		// after 15 ticks.
		int barWidth = idleTicks * (screenWidth + 16) / 16;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(16777215);
		g.drawLine(0, screenHeight - 18, screenWidth, screenHeight - 18);
		g.setColor(10621196);
		g.drawLine(0, screenHeight - 18, barWidth, screenHeight - 18);
		// The panel is drawn at x = `barWidth`, 27 px above the line, so it travels with the tip
		// of the bar.
		resultPanel.paint(g, barWidth, screenHeight - 45, true, false);
		return;
	}

	public final void paintMenu(Graphics g) {
		// The box width comes from the width of label 0 alone and its height from five rows of
		// font height plus 1; the box is centered on both axes.
		int cellH = smallFont.getHeight() + 1;
		int textW = smallFont
				.stringWidth(Localizer.localize(menuLabels[0]));
		// The cast keeps only the low 8 bits, so this layout holds only while that label is
		// narrower than 128 px.
		byte textWidth = (byte) textW;
		int boxX = screenWidth - textWidth - 24 >> 1;
		int boxY = screenHeight - cellH * 5 - 12 >> 1;
		g.setFont(smallFont);
		if (tigerImage != null) {
			Dialog.drawFrame(g, tigerImage, boxX, boxY, textWidth + 24,
					cellH * 5 + 12);
		}
		for (int i = 0; i < menuOrder.length; ++i) {
			// `menuOrder` is the identity order, so this marks the row at the cursor with a filled
			// bar and white text.
			if (i == menuOrder[menuCursor]) {
				g.setClip(boxX + 4, boxY + 7 + i * cellH, textWidth + 16,
						cellH);
				g.setColor(3521535);
				g.fillRect(boxX + 4, boxY + 7 + i * cellH, textWidth + 16,
						cellH - 1);
				g.setColor(16777215);
			} else {
				g.setColor(3521535);
			}
			g.setClip(boxX, boxY, textWidth + 24, cellH * 5 + 12);
			// Row 2 reads "soundon" while sound is on and "soundoff" while it is off.
			if (i != 2 || soundOn) {
				g.drawString(Localizer.localize(menuLabels[i]), boxX
						+ 12 + (textWidth >> 1), boxY + 7 + i * cellH, 1 | 16);
			} else {
				g.drawString(Localizer.localize(menuLabels[5]), boxX
						+ 12 + (textWidth >> 1), boxY + 7 + i * cellH, 1 | 16);
			}
		}
		g.setClip(boxX + textWidth + 12, boxY, 12, cellH * 5 + 12);
		return;
	}

	public static void paintBackground(Graphics g, Image bgImage) {
		// Uses the image as a full-screen frame when there is one; otherwise it fills white and
		// draws a two-pixel border. Dialog pages are drawn over either.
		if (bgImage != null) {
			Dialog.drawFrame(g, bgImage, 0, 0, screenWidth, screenHeight);
		} else {
			g.setColor(16777215);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(925820);
			g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
			g.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
		}
		Dialog.drawPages(g, false, false);
		return;
	}

	// paint the small award slots row and selection highlight
	public final void paintSlots(Graphics g) {
		// Draws nothing unless `showingSlots` is set. The three slots sit 50 px apart starting at
		// x=14, each filled with its kind's color and framed.
		if (Checks.isHalted())
			return;
		if (!showingSlots)
			return;
		int cellH = smallFont.getHeight() + 1;
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < slots.length; ++i) {
			int colorIdx = slots[i][0];
			g.setColor(awardColors[colorIdx]);
			g.setClip(14 + i * 50, 216, 39, 39);
			g.fillRect(14 + i * 50, 216, 39, 39);
			Dialog.drawFrame(g, awardFrame, 10 + i * 50, 212, 47, 47);
			// Empty slots and slots of kind 11 show only their color, without an award picture.
			if (slots[i][1] <= 0 || slots[i][0] == 11)
				continue;
			g.setClip(13 + i * 50, 217, 41, 38);
			// Each award kind has its own 41 px wide cell in `gamblingAward`, selected by shifting
			// the image left by kind × 41.
			g.drawImage(gamblingAward, 13 + i * 50 - slots[i][0] * 41, 217,
					4 | 16);
		}
		int dlgW = screenWidth;
		int dlgH = cellH * 2 + 10;
		g.setColor(12105912);
		g.setClip(0, 0, screenWidth, screenHeight);
		// The text panel is at most 320 - 267 = 53 px tall, so it never runs past the bottom edge.
		if (dlgH + (267) > screenHeight) {
			dlgH = screenHeight - 267;
		}
		g.fillRect(4, 271, dlgW - 8, dlgH - 8);
		Dialog.drawFrame(g, awardFrame, 0, 267, dlgW, dlgH);
		Dialog.drawPages(g, false, false);
		// The frame around the selected slot pulses: at `ticks % 5` = 3 it moves out 6 px on each
		// side and grows to 59 × 59. The `Math.max` keeps the step at 0 or more if `ticks` is
		// negative.
		int highlight = Math.max(ticks % 5, 0);
		int tx = 10 + selectedSlot * 50 - (highlight << 1);
		int ty = 212 - (highlight << 1);
		int tw = 47 + (highlight << 1) * 2;
		int th = 47 + (highlight << 1) * 2;
		Dialog.drawFrame(g, awardFrame, tx, ty, tw, th);
		paintBlink(g, false);
		return;
	}

	// paint the band animation that slides the drawn award to the center
	public final void paintShake(Graphics g) {
		// Draws nothing unless `animating`; `fallCount` is only reset here in `handleDialogKeys`,
		// so the frame-by-frame steps come from whoever increments it.
		if (Checks.isHalted())
			return;
		if (!animating)
			return;
		int slotIdx = lastAction;
		int centerY = screenHeight >> 1;
		// The band's half height opens by 15 px per step up to 45 px.
		int shakeX = Math.min(fallCount * 15, 45);
		int slotX;
		// The award starts at x = 320 - (fallCount - 5) × 30, e.g. 470 at step 0. Once it would
		// pass 120 (step 12 gives 110) it is held at the centre for four frames by undoing the
		// step, then continues to the left.
		if ((slotX = Math.max(screenHeight - (fallCount - 5) * 30, screenWidth >> 1)) <= screenWidth >> 1) {
			bounceCount++;
			if (bounceCount > 4) {
				slotX = Math.min(screenHeight - (fallCount - 5) * 30,
						screenWidth >> 1);
			} else {
				fallCount--;
			}
		}
		// Once the award is fully past the left edge (x below minus half its range width), the
		// band closes again. It reaches zero at step 15, and after that it goes negative.
		if (slotX < -awardRanges[slotIdx][1] >> 1) {
			shakeX = Math.min((15 - fallCount) * 15, 45);
		}
		// A negative half height ends the animation after this last paint.
		if (shakeX < 0)
			animating = false;
		g.setClip(0, centerY - shakeX, screenWidth, shakeX * 2);
		g.setColor(0);
		g.fillRect(0, centerY - shakeX, screenWidth, shakeX * 2);
		g.setColor(2530786);
		g.drawLine(0, centerY - shakeX + 1, screenWidth, centerY - shakeX
				+ 1);
		g.drawLine(0, centerY + shakeX - 2, screenWidth, centerY + shakeX - 2);
		g.setClip(0, centerY - shakeX + 2, screenWidth, shakeX * 2 - 4);
		for (int k = 0; k < 20; ++k) {
			// `nextInt() % n` can be negative, so the streaks are 15–59 px long, end between x=1
			// and x=239, and lie between y=116 and y=204.
			int lineLen = random.nextInt() % 23 + 37;
			int lineX = random.nextInt() % (screenWidth >> 1)
					+ (screenWidth >> 1);
			int lineY = random.nextInt() % 45 + (screenHeight >> 1);
			g.drawLine(lineX - lineLen, lineY, lineX, lineY);
		}
		g.setClip(slotX - 20, centerY - 19, 41, 38);
		// The drawn award's 41 px cell is clipped to 41 × 38 around `slotX` and centered on the
		// band.
		g.drawImage(gamblingAward, slotX - 20 - slotIdx * 41, centerY, 4 | 2);
		return;
	}

	public final void paintBanner(Graphics g, int arg) {
		int cellH = smallFont.getHeight() + 1;
		// `bx` is a y coordinate: the panel is two text lines plus 20 px tall and sits on the
		// bottom edge, with the ok and back buttons in its lower corners.
		int bx = screenHeight - cellH * 2 - 20;
		int bw = screenWidth;
		int bh = cellH * 2 + 20;
		g.setColor(16777215);
		g.setClip(4, bx + 4, bw - 8, bh - 8);
		g.fillRect(4, bx + 4, bw - 8, bh - 8);
		Dialog.drawFrame(g, awardFrame, 0, bx, bw, bh);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(okButton, 4, screenHeight - 4, 32 | 4);
		g.drawImage(backButton, screenWidth - 4, screenHeight - 4, 32 | 8);
		Dialog.drawPages(g, false, false);
		return;
	}

	// hiscore board rendering with scrolling entries and medals
	public final void paintHiscoreBoard(Graphics g, int event) {
		// Draws the hiscore board for one event. Event scenes (3 and up) tile the background and
		// fix the event every frame; other scenes frame the screen with `tigerImage`, fix the
		// event only when `firstDraw` is set, and add two bobbing arrows.
		int bgW = hiscoreBackground.getWidth();
		int bgH = hiscoreBackground.getHeight();
		int anmTick = this.animTick;
		g.setClip(0, 0, screenWidth, screenHeight);
		int boardX = screenWidth - topHiscore.getWidth() >> 1;
		// With a 320 px screen, boardY = 13 + (320 - 208) >> 1 = 69.
		int boardY = 13 + (screenHeight - 208 >> 1);
		if (sceneId >= 3) {
			// Enough tiles to cover the screen; e.g. 32 px tiles give (240 + 31) / 32 = 8 columns.
			for (int bx = 0; bx < (screenWidth + bgW - 1) / bgW; ++bx) {
				for (int by = 0; by < (screenHeight + bgH - 1) / bgH; ++by) {
					g.drawImage(hiscoreBackground, bx * bgW, by * bgH,
							4 | 16);
				}
			}
			this.selectedEvent = event;
			this.scrollSpeed = 30;
			this.scrollRange = 180;
		} else {
			if (firstDraw) {
				this.selectedEvent = event;
			}
			Dialog.drawFrame(g, tigerImage, 0, 0, screenWidth, screenHeight);
			// The arrows move outward by (animTick / 3) % 3, a 0–2 px bob that steps every three
			// ticks.
			int lx = boardX - 2 - (anmTick / 3) % 3;
			int ly = boardY + (topHiscore.getHeight() >> 1);
			g.setClip(lx - 7, ly - 5, 7, 11);
			g.drawImage(cursorImage, lx, ly, 8 | 2);
			int rx = screenWidth - boardX + 2 + (anmTick / 3) % 3;
			g.setClip(rx, ly - 5, 7, 11);
			g.drawImage(cursorImage, rx, ly, 4 | 2);
			this.scrollSpeed = 60;
			this.scrollRange = 90;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(topHiscore, boardX, boardY, 4 | 16);
		g.setClip(boardX + 6, boardY - 5, barWidths[this.selectedEvent][1],
				49);
		g.drawImage(programMark, boardX + 6
				- barWidths[this.selectedEvent][0], boardY + 44,
				4 | 32);
		// `programName` holds six equal rows; the clip shows one row ending at boardY+21, and the
		// image offset puts row `selectedEvent` in it.
		int rowSize = programName.getHeight() / 6;
		g.setClip(0, boardY + 21 - rowSize, screenWidth, rowSize);
		g.drawImage(programName, boardX + 89, boardY + 21 - rowSize
				* (this.selectedEvent + 1), 1 | 16);
		boolean allStop = true;
		boolean finished = true;
		// flags track whether all scrolling entries have reached targets
		this.atEnd = false;
		// Target x for each rank row; the variable named `baseY` below is that row's x.
		int startX = screenWidth - bottomHiscore.getWidth() >> 1;
		for (int i = 0; i < 4; ++i) {
			int baseY = startX;
			// Sliding in, row i starts 240 + scrollRange × i px from the left and moves left by
			// scrollSpeed per tick until it stops at `startX`. With 30 and 180 and startX = 20,
			// row 0 stops at tick 8 and row 3 at tick 26.
			if (firstDraw) {
				int rangeDelta = this.scrollRange * i - anmTick * this.scrollSpeed;
				if ((baseY = Math.max(baseY, screenWidth + rangeDelta)) > startX) {
					finished = false;
				}
			} else if ((baseY = Math.min(baseY, startX
					+ this.scrollRange * (4 - i) - anmTick * this.scrollSpeed)) < startX) {
				// Sliding out, every row moves left from `startX`, row 3 starting first and row 0
				// last; `finished` stays false while any row is away from `startX`.
				finished = false;
			}
			// `allStop` survives only if every row is at or past -240, i.e. fully off the left
			// edge, which can happen only while sliding out.
			if (baseY > -screenWidth) {
				allStop = false;
			}
			int bottomY = boardY + 57 + i * 33;
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(bottomHiscore, baseY, bottomY, 4 | 16);
			g.setClip(baseY + 4, bottomY + 7, 14, 12);
			g.drawImage(numberImage, baseY + 4 - i * 14, bottomY + 7, 4 | 16);
			// Rows without a placing show only their frame and rank number.
			if (placeOrder[this.selectedEvent][i] != -1) {
				byte order = placeOrder[this.selectedEvent][i];
				rankTimes[i] = bestTimes[this.selectedEvent][i];
				// Player 1 uses `playerPic` and bobs one pixel every four ticks (animTick % 8 / 4
				// is 0 or 1); the other players use fixed `magicPic` cells.
				if (laneOffsets[order] == -1) {
					g.setClip(baseY + 20, bottomY + 24 - 27 - this.animTick
							% 8 / 4, 28, 27);
					g.drawImage(playerPic,
							baseY + 20 - playerCells[this.selectedEvent]
									* 28, bottomY + 24 - this.animTick % 8
									/ 4, 32 | 4);
				} else {
					g.setClip(baseY + 20, bottomY + 24 - 27, 27, 27);
					g.drawImage(magicPic, baseY + 20
							- laneOffsets[order] * 27, bottomY + 24, 32 | 4);
				}
				// Events 0 and 5 are shown as timers, events 1, 2 and 4 as numbers with one
				// decimal digit, and event 3 as a whole number. The record is right-aligned in
				// each row and the top value is centered.
				if (this.selectedEvent == 0) {
					// The top record is drawn only in the row-0 pass; after a new record it blinks
					// by being left out on ticks where animTick % 4 is 0.
					if (i != 0 || (newRecord && this.animTick % 4 == 0))
						;
					else {
						paintTimer(g, smallDigits, 12, boardX + 66,
								boardY + 25, 8, scores[this.selectedEvent]);
					}
					paintTimer(g, timeDigits, 12, baseY + 102, bottomY + 7, 7,
							rankTimes[i]);
					continue;
				}
				if (this.selectedEvent == 1) {
					if (i != 0 || (newRecord && this.animTick % 4 == 0))
						;
					else {
						paintScore(g, smallDigits, 12, boardX + 98,
								boardY + 25, 8, scores[this.selectedEvent], 0);
					}
					paintScore(g, timeDigits, 12, baseY + 152, bottomY + 7, 7,
							rankTimes[i], 1);
					continue;
				}
				if (this.selectedEvent == 2) {
					if (i != 0 || (newRecord && this.animTick % 4 == 0))
						;
					else {
						paintScore(g, smallDigits, 12, boardX + 98,
								boardY + 25, 8, scores[this.selectedEvent], 0);
					}
					paintScore(g, timeDigits, 12, baseY + 152, bottomY + 7, 7,
							rankTimes[i], 1);
					continue;
				}
				if (this.selectedEvent == 3) {
					if (i != 0 || (newRecord && this.animTick % 4 == 0))
						;
					else {
						paintDigits(g, boardX + 98, boardY + 25,
								scores[this.selectedEvent], smallDigits, 12, -1, 8, 0);
					}
					paintDigits(g, baseY + 152, bottomY + 7, rankTimes[i],
							timeDigits, 12, -1, 7, 1);
					continue;
				}
				if (this.selectedEvent == 4) {
					if (i != 0 || (newRecord && this.animTick % 4 == 0))
						;
					else {
						paintScore(g, smallDigits, 12, boardX + 98,
								boardY + 25, 8, scores[this.selectedEvent], 0);
					}
					paintScore(g, timeDigits, 12, baseY + 152, bottomY + 7, 7,
							rankTimes[i], 1);
					continue;
				}
				if (this.selectedEvent != 5)
					continue;
				if (i != 0 || (newRecord && this.animTick % 4 == 0))
					;
				else {
					paintTimer(g, smallDigits, 12, boardX + 66, boardY + 25, 8,
							scores[this.selectedEvent]);
				}
				paintTimer(g, timeDigits, 12, baseY + 102, bottomY + 7, 7,
						rankTimes[i]);
			}
		}
		// Once every row has slid off, the board starts over by sliding in again.
		if (allStop) {
			this.animTick = 0;
			firstDraw = true;
		}
		if (finished) {
			this.atEnd = true;
		}
		paintBlink(g, false);
		return;
	}

	public final void paintBlink(Graphics g, boolean blinkFlag) {
		blinkTick++;
		// (blinkTick % 10) / 5 is 0 for five calls and 1 for the next five, so the back button
		// shows on half of every ten calls.
		int cycle = (blinkTick % 10) / 5;
		if (cycle == 0)
			return;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(backButton, screenWidth - 2, screenHeight - 2,
				32 | 8);
		return;
	}

	public final void paintBlinkAlt(Graphics g, boolean blinkFlag) {
		if (Checks.isHalted())
			return;
		blinkTick++;
		// Shares `blinkTick` with `paintBlink`, so calling both in one frame advances the blink
		// twice; the ok button is drawn in the same corner.
		int flash = (blinkTick % 10) / 5;
		if (flash == 0)
			return;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(okButton, screenWidth - 2, screenHeight - 2,
				32 | 8);
		return;
	}

	// record match results and update medal and hiscore records
	public final void recordResult(int[] results, boolean isTime) {
		// Requires `sceneId` 3–8 and four results indexed by player. It ranks the players, updates
		// the event record, awards medals and saves records 3, 4 and 5.
		this.resultDone = false;
		this.newRecord = false;
		for (int i = 0; i < 4; ++i) {
			this.placeOrder[(this.sceneId - 3)][i] = (byte) i;
			this.rankBytes[i] = (byte) i;
			this.rankTimes[i] = results[i];
		}
		// With `isTime` false, lower results rank first, and `rankTimes`, `rankBytes` and the
		// placing are swapped together. Example: {300, 250, 400, 280} becomes times {250, 280,
		// 300, 400} and placing {1, 3, 0, 2}; 250 becomes the record if it is below
		// `scores[event]`.
		if (!isTime) {
			for (int i = 0; i < this.rankTimes.length - 1; ++i) {
				for (int j = i + 1; j < this.rankTimes.length; ++j) {
					if (this.rankTimes[i] > this.rankTimes[j]) {
						int temp = this.rankTimes[j];
						this.rankTimes[j] = this.rankTimes[i];
						this.rankTimes[i] = temp;
						byte tb = this.rankBytes[i];
						this.rankBytes[i] = this.rankBytes[j];
						this.rankBytes[j] = tb;
						byte to = this.placeOrder[(sceneId - 3)][i];
						this.placeOrder[(sceneId - 3)][i] = this.placeOrder[(sceneId - 3)][j];
						this.placeOrder[(sceneId - 3)][j] = to;
					}
				}
			}
			if (this.rankTimes[0] < this.scores[(this.sceneId - 3)]) {
				this.scores[(this.sceneId - 3)] = this.rankTimes[0];
				this.newRecord = true;
			}
		} else {
			// With `isTime` true, the same exchange sort puts the highest result first, and a
			// record needs a value above the stored one.
			for (int i = 0; i < this.rankTimes.length - 1; ++i) {
				for (int j = i + 1; j < this.rankTimes.length; ++j) {
					if (this.rankTimes[i] < this.rankTimes[j]) {
						int temp = this.rankTimes[j];
						this.rankTimes[j] = this.rankTimes[i];
						this.rankTimes[i] = temp;
						byte tb = this.rankBytes[i];
						this.rankBytes[i] = this.rankBytes[j];
						this.rankBytes[j] = tb;
						byte to = this.placeOrder[(sceneId - 3)][i];
						this.placeOrder[(sceneId - 3)][i] = this.placeOrder[(sceneId - 3)][j];
						this.placeOrder[(sceneId - 3)][j] = to;
					}
				}
			}
			if (this.rankTimes[0] > this.scores[(this.sceneId - 3)]) {
				this.scores[(this.sceneId - 3)] = this.rankTimes[0];
				this.newRecord = true;
			}
		}
		// The player at rank i receives 4 - i in the medal row. For placing {1, 3, 0, 2}, players
		// 1, 3, 0 and 2 get 4, 3, 2 and 1.
		int i = 0;
		while (i < this.rankBytes.length) {
			this.bestTimes[(this.sceneId - 3)][this.placeOrder[(this.sceneId - 3)][i]] = this.rankTimes[this.placeOrder[(this.sceneId - 3)][i]];
			this.medals[eventMap[(this.sceneId - 3)]][this.placeOrder[(this.sceneId - 3)][i]] = (byte) (4 - i);
			++i;
		}
		// Records 3, 4 and 5 are written in three separate opens of the store; a failure in one
		// does not stop the others.
		saveMedals("gameRecord");
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("gameRecord", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (i = 0; i < this.bestTimes.length; ++i) {
				for (int j = 0; j < this.bestTimes[i].length; ++j)
					dos.writeInt(this.bestTimes[i][j]);
			}
			dos.flush();
			dos.close();
			byte[] record = baos.toByteArray();
			rs.setRecord(4, record, 0, record.length);
		} catch (Exception e) {
			// ignore RMS errors
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
		saveOrder("gameRecord");
		return;
	}

	// various numeric and timer painters used across scenes
	public static void paintTimer(Graphics g, Image img, int digitCount, int x, int y, int gap, int value) {
		// The value is in hundredths: 7500 gives minutes 1, seconds 15 and hundredths 0. Digit
		// cells are image width / 12 wide, with cells 10 and 11 as the two separators, and the
		// `digitCount` argument is not used.
		int digitW = img.getWidth() / 12;
		int digitH = img.getHeight();
		int ms = value % 100;
		int sec = value / 100 % 60;
		int min = value / 6000;
		// ((min/10 - 1) % 10 + 1) is 0 for minutes under 10, which hides the leading zero, and 1
		// for 10–19 minutes.
		g.setClip(x, y, ((min / 10 - 1) % 10 + 1) * digitW,
				digitH);
		g.drawImage(img, x - min / 10 * digitW, y, 4 | 16);
		g.setClip(x + gap, y, digitW, digitH);
		g.drawImage(img, x + gap - min % 10 * digitW, y, 4 | 16);
		g.setClip(x + gap * 2, y, digitW, digitH);
		// Separator cells 10 and 11 go at positions 2 and 5 of the eight positions placed `gap`
		// apart.
		g.drawImage(img, x + gap * 2 - digitW * 10, y, 4 | 16);
		g.setClip(x + gap * 3, y, digitW, digitH);
		g.drawImage(img, x + gap * 3 - sec / 10 * digitW, y, 4 | 16);
		g.setClip(x + gap * 4, y, digitW, digitH);
		g.drawImage(img, x + gap * 4 - sec % 10 * digitW, y, 4 | 16);
		g.setClip(x + gap * 5, y, digitW, digitH);
		g.drawImage(img, x + gap * 5 - digitW * 11, y, 4 | 16);
		g.setClip(x + gap * 6, y, digitW, digitH);
		g.drawImage(img, x + gap * 6 - ms / 10 * digitW, y, 4 | 16);
		g.setClip(x + gap * 7, y, digitW, digitH);
		g.drawImage(img, x + gap * 7 - ms % 10 * digitW, y, 4 | 16);
	}

	public static void paintScore(Graphics g, Image img, int digitCount, int x, int y, int gap, int value, int mode) {
		// Draws the value with one decimal digit: one position is added for the point, with at
		// least three positions, and each step is the wider of cell width and `gap`. Mode 0
		// centres the number on x and mode 1 ends it at x.
		int digitW = img.getWidth() / digitCount;
		int digitH = img.getHeight();
		int step = Math.max(digitW, gap);
		int remaining = value;
		int numDigits = 0;
		do {
			++numDigits;
		} while ((remaining /= 10) > 0);
		// one extra position for the decimal point, at least three in total
		if (++numDigits < 3) {
			numDigits = 3;
		}
		if (mode == 0) {
			x -= numDigits * step >> 1;
		} else if (mode == 1) {
			x -= numDigits * step;
		}
		int placeExp = numDigits - 1;
		int digit;
		// Example 420: four positions give digits 4 and 2, the point, then 0, i.e. "42.0". The
		// value 5 gives three positions and "0.5". `placeExp` is not decremented at the point, so
		// the powers of ten stay aligned.
		do {
			int val = value;
			x += step;
			if (numDigits != 2) {
				int divisor = placeExp--;
				while (--divisor > 0) {
					val /= 10;
				}
				digit = val % 10;
				g.setClip(x, y, digitW, digitH);
				g.drawImage(img, x - digitW * digit, y, 4 | 16);
			} else {
				// At the second-to-last position cell 10 (the point) is drawn 7 px lower instead
				// of a digit.
				g.setClip(x, y + 7, digitW, digitH);
				g.drawImage(img, x - digitW * 10, y + 7, 4 | 16);
			}
		} while (--numDigits > 0);
		return;
	}

	static void paintDigits(Graphics g, int x, int y, int value, Image img, int frameCount, int minDigits, int gap, int mode) {
		// Draws a whole number, one image cell per decimal digit; `frameCount` sets how many cells
		// the image is cut into.
		int ox = x;
		Image oimg = img;
		String str = Integer.toString(value);
		int len = str.length();
		// A `minDigits` above 0 pads the number with leading zeros; -1, as the hiscore board
		// passes, turns padding off, so 320 is drawn as three digits.
		if (minDigits > 0 && len < minDigits) {
			for (int i = 0; i < minDigits - len; ++i) {
				str = new StringBuffer().append("0").append(str).toString();
			}
			len = minDigits;
		}
		int imgW = oimg.getWidth() / frameCount;
		int imgH = oimg.getHeight();
		int step = Math.max(imgW, gap);
		// Mode 0 centres the digits on x, mode 1 ends them at x, and any other mode starts them at
		// x.
		if (mode == 0) {
			ox = x - (len * step) / 2;
		} else if (mode == 1) {
			ox = x - len * step;
		}
		for (int i = 0; i < len; ++i) {
			int digit = str.charAt(i) - 48;
			g.setClip(ox + i * step, y, imgW, imgH);
			g.drawImage(oimg, ox + i * step - digit * imgW, y,
					4 | 16);
		}
		return;
	}
}
