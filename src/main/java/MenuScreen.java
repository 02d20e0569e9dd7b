/*
 * Runs the game's front end as a state machine on `state`: a staged loading screen, the main menu,
 * event selection on a map, a three-reel slot draw, story dialogs between events, the medal table,
 * help and about pages, high scores, an exit question and a closing credits page. reset enters the
 * loading state. tick advances timers and animations, handleInput reads game.keyCode and changes
 * state, and paintScene draws the current state from images loaded earlier. Text boxes go through
 * the static Dialog class, which each state sets up with setBox and setText or setPagedText before
 * they are drawn. A finished slot draw sets game.pendingSwitch, and reloadAssets then hands
 * control to the chosen event scene and drops most of the menu's images.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * onCommand does nothing in any state, so all input arrives through handleInput.
 */
public final class MenuScreen implements Scene{

	/**
	 * Owning canvas; this screen reads and writes its key code, stage, medals, slot results, music
	 * flags and random source.
	 */
	private SportsCanvas 		game = null ;

	/**
	 * dialog animates the mode selection screen and menu animates the main menu; both stay null
	 * until loading sub-step 2 builds them from dlmDialogPic and dlmMenuPic, and states 0 and 1
	 * use them.
	 */
	private AnimationPlayer 	dialog=null, menu = null ;
	/**
	 * Scene id handed to game.createScene when the slot screen is left; set to the mode index plus
	 * 3, or taken from stageScenes in story play.
	 */
	private byte eventSceneId = 0;

	/**
	 * menuCursor and modeCursor are positions in menuOrder and modeOrder, not action or mode
	 * numbers; boardEvent cycles 0 to 5 on the high-score board; state picks the branch of tick,
	 * paintScene and handleInput; stage is a copy of game.stage.
	 */
	private byte 				menuCursor = 0, modeCursor = 0, boardEvent = 0, state = 0, stage = 0 ;

	private final int screenWidth=SportsCanvas.screenWidth, screenHeight=SportsCanvas.screenHeight, lineHeight	= SportsCanvas.smallFont.getHeight()+1 ;

	/**
	 * menuOrder maps a cursor position to the action handleInput performs, and cursorOffsets maps
	 * that action to a frame of menuPic. Example: cursor 2 gives action 7, drawn with frame 8;
	 * action 2 uses frame 5, or 6 while sound is off.
	 */
	private final byte		menuOrder[]		={ 0, 1,7,2,3,4,5,6 },
			cursorOffsets[]	={ 0, 1,5,2,3,4,7,8 };
	private final String	menuLabels[]	={ "新游戏", "自由比赛", "设置","纪录榜","帮助","关于", "退出" };

	/**
	 * Five background figures: figure i is drawn at menuPositions[i] moved by (25, 65), using row
	 * menuLayout[i] of spriteRects.
	 */
	private final byte		menuLayout[] ={3,1,2,0,4};
	private final short		menuPositions[][] ={{5,37},{36,35},{66,32},{100,40},{132,38}};
	private boolean menuVisible=false;

	/**
	 * modeOrder maps a mode cursor position to a mode index. ringHeads gives, per mode, the
	 * playerPic column for each large ring, and reelSymbols lists the awardIcons columns that the
	 * reels of that mode carry; every list contains 10 and 11.
	 */
	private final byte		modeOrder[]		={ 0, 3,2,1,4,5 },
			ringHeads[][]	={{0},{4},
		{2},{1},{3},{1,0}},
			reelSymbols[][]={
					{0,1,2,5,10,11},
					{4,6,10,11},
					{7,9,10,11},
					{4,8,10,11},
					{4,10,11},
					{5,10,11}};
	/**
	 * Indexed by mode index, not by cursor position.
	 */
	private final String	modeNames[]	={"跨栏", "跳水", "举重", "射击", "跳马", "皮划艇" };
	/**
	 * Counts tick calls; paint uses it for the figures' two-frame animation and the blinking
	 * prompt in state 3.
	 */
	private int frameCounter=0;
	/**
	 * Ticks since the mode selection last changed; paint divides it by 3 so the small, medium and
	 * large rings appear one after another.
	 */
	private int modeTimer = 0;
	private int tickCounter = 0;
	 
	private int spinTimer = 0;
	/**
	 * spinning is set by the key press and cleared once all reels stop; stopping is set when
	 * startDelay runs out. tick moves the reels while either is true.
	 */
	private boolean spinning = false;
	private short initialSpins = 1;

	/**
	 * Draws left on the slot screen; it goes down after each finished draw, and at zero the next
	 * key press leaves the screen.
	 */
	private short spinsLeft = initialSpins;
	private boolean stopping = false;
	/**
	 * Index of the reel being brought to rest, counting up from 0.
	 */
	private short stoppingReel = 0;
	/**
	 * Ticks stopReel waits before it looks for a stop row on the current reel; set to 10 to 19 for
	 * each reel.
	 */
	private int delayTimer = 0;
	private boolean allStopped = false;
	/**
	 * Reel rows are rowSpacing pixels apart; a reel comes to rest with a row at baseY -
	 * rowSpacing, 132, inside the window painted from y 130 to 176.
	 */
	private int baseY=178, rowSpacing=46;
	/**
	 * Symbol each reel stopped on in the current draw, or -1 while that reel is still moving.
	 */
	private int [] stoppedSymbols = {-1,-1,-1};
	/**
	 * Counts down 20 ticks after the key press before the reels begin to stop.
	 */
	private int startDelay = 0;
	private String[] rewardTexts = { "award0",
			"award1",
			"award2",
			"award3",
			"award4",
			"award5",
			"award6",
			"award7",
			"award8",
			"award9",
			"award10",
			"nothing" };
 
	/** 随机结果 */
	private int randomRoll = 0;

	private String modeLabel= null;
	/**
	 * Images used by the menu screens; the loading steps guard each load with a null check, so
	 * after reloadAssets clears a reference the next loading pass loads that image again.
	 */
	private Image bgTile=null, bgStrip=null, bgTop=null, bgBottom=null, awardIcons=null,
			mapImage=null, mapFrame=null, playerPic=null, magicPic=null, viewerPic=null, menuPic = null,
			mapRing=null, dlmDialogPic=null, dlmMenuPic=null, tigerBack=null, tigerFront=null,
			tigerBase=null, teamScoreTop=null,teamScoreMid=null, teamScoreBottom=null ;
	/**
	 * headOffsets holds the left edge of each portrait in headPic, so portrait n spans
	 * headOffsets[n] to headOffsets[n+1]. selectedHead -1 means no portrait; slideX is the x
	 * handed to paintHead.
	 */
	private int selectedHead=-1, headOffsets[]={0,54,95,144,196,242,318,370,422,474},
			slideX = screenWidth;
	private Image betterPic=null;
	private Image headPic=null, timeDigits=null, scoreAward=null;
	/**
	 * Column with the highest medal total, set by paintScoreboard from stage 5 on and read by
	 * handleInput.
	 */
	private int leadingTeam = -1;
	/**
	 * Scene id for each story stage 0 to 5; subtracting 3 gives the reelSymbols row used for that
	 * stage's draw.
	 */
	private final byte		stageScenes[] ={3,4,5,6,8,7};
	/**
	 * Per mode, map points with y measured from the map's top (32 is added when drawn): [0] the
	 * small ring, [1] the medium ring, [2] x,y pairs of large rings, with two pairs for the last
	 * mode.
	 */
	private int[][][] ringSpots={
			{{99,163},{100,154},{101,130}},
			{{130,59},{118,61},{95,63}},
			{{197,81},{180,76},{151,71}},
			{{228,100},{215,103},{182,100}},
			{{33,92},{37,82},{36,57}},
			{{131,124},{123,113},{120,82,93,92}}};
	/**
	 * reels[reel][row] holds the awardIcons column at [0] and the row's current y at [1]; rebuilt
	 * by buildReels for each draw screen.
	 */
	private short[][][] reels=null;
	/**
	 * Pixels each reel moves per tick; 0 means stopped and -2 means the reel is easing up into its
	 * rest row. The starting values are nonzero, so allReelsStopped is false before the first
	 * draw.
	 */
	private int[] reelSpeeds = { 2, 5, 8 };
	/**
	 * One row per figure, with two animation frames of three values each: source x in viewerPic,
	 * width, and x offset from the figure's position; paint reads frame f at index f*3.
	 */
	private short[][] spriteRects={
			{0,29,0,29,30,-1},// 第一层：x=0,...
			{59,28,0,87,28,0},
			{115,32,0,147,32,2},
			{179,29,0,208,29,1},
			{237,44,0,281,40,3}};
	private Font font = SportsCanvas.smallFont;
	private int fontLineHeight = font.getHeight()+1;
	/**
	 * Width of one wide character, used in place of measured text width when centering the exit
	 * question and placing the second footer label.
	 */
	private int hanCharWidth = font.charWidth('林');
	private Image logoPic=null;
	/**
	 * Used as footer labels (0, 1 and 4), the credits text (2) and the exit question (3).
	 */
	private String[] messages = {"确定","退出","更多精彩游戏尽在游戏频道wap.games.example","确定退出游戏？","返回"};
	
	public MenuScreen(SportsCanvas game){

		this.game	= game ;
	}

	/**
	 * Does the hand-off to the event scene only when game.pendingSwitch is set; clearing the flag
	 * first makes each request run once.
	 */
	public final void reloadAssets() {

		/***分段加载切换******/
		if (game.pendingSwitch) {
			game.pendingSwitch = false;
			// The new scene is created and made current, and frameCounter restarts, before this
			// screen's images are released.
			game.disposeScene(2);
			game.createScene(eventSceneId);
			game.sceneId = eventSceneId;
			game.frameCounter = 0;
			if (bgTile != null) {
				bgTile = null;
			}
			if (bgStrip != null) {
				bgStrip = null;
			}
			if (mapImage != null) {
				mapImage = null;
			}
			if (mapFrame != null) {
				mapFrame = null;
			}
			if (playerPic != null) {
				playerPic = null;
			}
			if (viewerPic != null) {
				viewerPic = null;
			}
			if (menuPic != null) {
				menuPic = null;
			}
			if (tigerBack != null) {
				tigerBack = null;
			}
			if (tigerFront != null) {
				tigerFront = null;
			}

			mapRing = null;
			betterPic = null;
			headPic = null;
			timeDigits = null;
			scoreAward = null;
			dlmDialogPic = null;
			dlmMenuPic = null;
			// Music stops with the menu; the loading state starts it again the next time this
			// screen is reset.
			game.stopMusic();
		}
	}

	/**
	 * Enters the loading state, where tick pulls resources in over several frames according to
	 * game.idleTicks.
	 */
	public final void reset(){

		game.frameDelayMs		= 60 ;
		game.resultPanel.setSequence(0,0);
		state = 5 ;
	}

	/**
	 * Advances the current state by one frame; states 3, 4, 6 and 7 do nothing here.
	 */
	public final void tick(){
		++frameCounter;
		switch( state){

			case 0: {
				// Sequence 0 plays once and holds its last frame; any other sequence, started by a
				// cursor move or sound toggle, returns to sequence 0 at frame 2 after 6 frames.
				menu.advance();
				if(menu.sequenceIndex == 0){
					game.atEnd=false;
					menu.holdLastFrame=true;
				}else{
					game.atEnd=false;
					if(menu.frameInSequence >= 6){
						menu.setSequence(0,2);
					}
				}
				// Menu items are drawn, and game.atEnd set, only from frame 9 of the menu
				// animation on.
				if(menu.frameIndex >= 9){

					menuVisible=true;
					game.atEnd=true;
				}else{
					menuVisible=false;
				}
				break;
			}
			case 1: {
				dialog.advance();
				game.frameCounter++;
				modeTimer++;
				break;
			}
			case 2:{
				tickCounter++;
				// Each row moves down by its reel's speed; a row reaching y 266 jumps up by the
				// reel height so the strip loops. Example: with four rows the reel is 184 pixels
				// tall, so 270 becomes 86.
				if (spinning||stopping) {			 
					spinTimer++;						 
					for (int i = 0; i < reels.length; i++) {
						int length = reels[i].length;
						for (int j = 0; j < reels[i].length; j++) {
							reels[i][j][1] += reelSpeeds[i];
							if (reels[i][j][1] >= 240 + 26) {
								reels[i][j][1] -= rowSpacing * length;
							}
						}
					}
				}
				// After the key press, startDelay counts 20 ticks before the reels start to stop. At
				// that point only reel 0's speed is reset, to a value from 10 to 19.
				if (!stopping && startDelay > 0) {
						startDelay--;
						if (startDelay == 0) {
							stopping = true;
							stoppingReel = 0;
							delayTimer =Math.abs(game.random.nextInt()%10) + 10;
							reelSpeeds[stoppingReel] =Math.abs(game.random.nextInt()%10) + 10;
						}
				}if (stopping) {
					stopReel();
					allStopped =allReelsStopped();
					// A finished draw replaces the tip text with the result text in a two-line box
					// at the screen bottom.
					if (allStopped) {
						int lineHeight = SportsCanvas.smallFont.getHeight() + 1;
						int boxY = screenHeight - lineHeight * 2 - 5;
						int boxX = screenWidth - 10;
						int boxHeight = lineHeight * 2;
						if (boxY + 5 + boxHeight > screenHeight) {
							boxHeight = screenHeight - boxY - 5;
						}
						Dialog.setBox(5, boxY, boxX, boxHeight, 255, 1,
								0x692A00);
						Dialog.setText(Localizer.localize("tinger_exp"));
                        for(int i=0;i<3;i++){
                        	// The symbols that stopped on each reel are copied into
                        	// game.slots before the spin count goes down.
                        	game.slots[i][0]=stoppedSymbols[i];
                        	game.slots[i][1]=1;
                        }
						// Clearing spinning and stopping stops reel movement from the next tick,
						// and the draw count drops by one.
						spinTimer = 0;
						spinning = false;
						stopping = false;
						allStopped = false;
						--spinsLeft;
						break;
					}
				}
				break;
			}
			case 3:{
				break;
			} case 4:{
				break;
			}

			// Loading: idleTicks values 1, 3, 5 and 7 each load one batch of images, spreading the
			// work over frames. This class reads and resets game.idleTicks but never increments
			// it.
			case 5: {
				
				game.tickAnimation();

				game.resultPanel.advance();
				try {
					switch (game.idleTicks) {
						case 1:
							if (bgTile == null) {
								bgTile = Image
										.createImage("/background0.png");
							}

							if (bgStrip == null) {
								bgStrip = Image
										.createImage("/background1.png");
							}

							if (bgTop == null) {
								bgTop = Image
										.createImage("/background2.png");
							}

							if (bgBottom == null) {
								bgBottom = Image
										.createImage("/background3.png");
							}
							break;
						case 3:
							if (awardIcons == null) {
								// awardIcons shares the canvas's image instead of loading its own.
								awardIcons = game.gamblingAward;
							}
							if (mapImage == null) {
								mapImage = Image
										.createImage("/map.png");
							}

							if (mapFrame == null) {
								mapFrame = Image
										.createImage("/mapframe.png");
							}

							if (playerPic == null) {
								playerPic = Image
										.createImage("/playerpic.png");
							}

							if (magicPic == null) {
								magicPic = Image
										.createImage("/magicpic.png");
							}
							break;
						case 5:
							if (viewerPic == null) {
								viewerPic = Image
										.createImage("/viewer.png");
							}

							if (menuPic == null) {
								menuPic = Image
										.createImage("/menu.png");
							}

							if (mapRing == null) {
								mapRing = Image
										.createImage("/mapring.png");
							}

							if (dlmDialogPic == null) {
								dlmDialogPic = Image
										.createImage("/dlmdialog.png");
							}
							break;
						case 7:
							if (dlmMenuPic == null) {
								dlmMenuPic = Image
										.createImage("/dlmmenu.png");
							}

							if (headPic == null) {
								headPic = Image
										.createImage("/face/headlist.png");
							}

							if (betterPic == null) {
								betterPic = Image
										.createImage("/better.png");
							}
							break;
					}
				} catch (Exception exception) {
					System.out.println(new StringBuffer()
							.append("loadMenuRes() errors!")
							.append(exception).toString());
				}
				// At idleTicks 17 loading ends: counters reset, stage is copied from the game, and
				// the text box for the next state is prepared before state takes game.menuIndex.
				if (game.idleTicks >= 17 ){
						game.idleTicks= 0;
						game.loadSubStep = -1;
						stage = game.stage;
						if(game.menuIndex==1) {
							modeTimer=0;
							Dialog.setBox(
									75,
									32 + mapImage.getHeight() + 4
											+ 4 + lineHeight,
									screenWidth - 75 - 4,
									(screenHeight - 32 - 32 - mapImage
											.getHeight())
											- 8 - lineHeight,
									255, 0, 0);
							Dialog
									.setText(Localizer
											.localize(game.helpKeys[modeOrder[modeCursor]]));
						}else if(game.menuIndex==3){
							Dialog.setBox(
									4,
									32 + mapImage.getHeight() + 4
											+ 4, (screenWidth - 4)
											- 4,
									(screenHeight - 32 - 32 - mapImage
											.getHeight())
											- 8, 255, 0, 0);
							Dialog
									.setPagedText(
											Localizer.localize((new StringBuffer())
															.append("COMPT_DLG_")
															.append(stage)
															.toString()),
											false);
						}
						// The next state comes from game.menuIndex. State 4 also loads the
						// scoreboard images here, since paintScoreboard draws them without null
						// checks.
						state= (byte) game.menuIndex;
						if (state == 4) {
							try {
								teamScoreTop = Image
										.createImage("/teamScore0.png");
								teamScoreMid = Image
										.createImage("/teamScore1.png");
								teamScoreBottom = Image
										.createImage("/teamScore2.png");
								if (timeDigits == null) {
									timeDigits = Image
											.createImage("/archery/timenum.png");
								}
								if (scoreAward == null) {
									scoreAward = Image
											.createImage("/scoreaward.png");
								}
							} catch (Exception exception) {
								System.out
										.println(new StringBuffer()
												.append("loadTeamRes():")
												.append(exception)
												.toString());
							}
						} 
					}else if (game.idleTicks >= 15) {
					game.musicId = 1;
					game.musicLoops = -1;
					game.resumeMusic();
				} else if (game.idleTicks >= 8) {
					if (++game.loadSubStep == 0) {
						game.resultPanel.setSequence(1, 0);
					} else if (game.loadSubStep == 1) {
					} else if (game.loadSubStep == 2) {
						dialog = new AnimationPlayer(dlmDialogPic,
								"dlmdialog", (byte) -1);
						menu = new AnimationPlayer(dlmMenuPic,
								"dlmmenu", (byte) -1);
					} else if (game.loadSubStep == 11) {
						game.resultPanel.setSequence(0, 0);
					}
				}
			}
			case 6:{
				break;
			}
			case 7:{
				break;
			}
			case 8: {

				++game.animTick;
				break;
			}

		}
	}

	/**
	 * Draws the current state. Each branch sets its own clip and color because the graphics
	 * context is shared between branches and frames.
	 */
	public final void paintScene(Graphics g) {

		switch( state){

			case 0: {
				Graphics gr = g;
				// 上栏背景
				gr.setClip(0, 0, screenWidth,
						screenHeight);
				gr.drawImage(bgTop, 0, 0,
						Graphics.TOP | Graphics.LEFT);// 图片占满上栏
				// Tiles cover the width with one extra: with width 240 and 50-pixel tiles,
				// (240+49)/50+1 gives 6.
				int tileWidth = bgTile.getWidth();
				for (int i = 0; i < (screenWidth + tileWidth - 1)
						/ tileWidth + 1; i++) {
					gr.drawImage(bgTile, i * tileWidth, 80,
							Graphics.TOP | Graphics.LEFT);
				}// 选手背景
				// Four rows of 22-pixel strip tiles, 37 pixels apart, from y 129.
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < (screenWidth + 21) / 22; j++) {
						gr.drawImage(bgStrip, j * 22, 129
								+ (i * 37),
								Graphics.TOP | Graphics.LEFT);
					}
				}
				// 选手们（5个人）
				// 动画（状态）
				int state = (frameCounter % 12) / 6;// 动画状态
				// The local state shadows the field: it alternates 0 and 1 every 6 ticks, for
				// example frameCounter 7 gives 1. Each figure is clipped to its frame's width and
				// the sheet shifted so the frame's source x lands at the figure's x plus offset.
				for (int i = 0; i < menuLayout.length; i++) {
					byte layerIndex = menuLayout[i];
					int xx = menuPositions[i][0] +25;
					int yy = menuPositions[i][1]+65;

					g.setClip(
							xx
									+ spriteRects[layerIndex][state
											* 3 + 2],
							yy,
							spriteRects[layerIndex][state * 3 + 1],
							60);
					g
							.drawImage(
									viewerPic,
									xx
											+ spriteRects[layerIndex][state
													* 3 + 2]
											- spriteRects[layerIndex][state * 3],
									yy,
									Graphics.TOP | Graphics.LEFT);
				}
				// 菜单动画
				int x = screenWidth>>1;
				menu.paint(g, x, 240, false,false);

			/* 菜单布局 **/
			if(menuVisible){
				// This local menuCursor holds the action number from menuOrder, which is what
				// cursorOffsets is indexed by.
				int menuCursor = menuOrder[this.menuCursor];
				int itemIndex = cursorOffsets[menuCursor];
				// 判断音效开关
				if (menuCursor == 2) {
					if (game.soundOn) {// 音效开启时绘制普通项
						itemIndex = cursorOffsets[menuCursor];
					} else {
						  itemIndex = cursorOffsets[menuCursor] + 1;
					}
				}

				// menuPic is nine equal frames stacked vertically; one frame's height is clipped
				// at a fixed spot centered 88 pixels above y 240, and the sheet is shifted up by
				// frameHeight times the frame index.
				int frameHeight = menuPic.getHeight() / 9;
				int yOffset = -88 - (frameHeight >> 1);
				g.setClip(0, yOffset + 240, screenWidth,
						frameHeight);
				g.drawImage(menuPic, x - 20, yOffset + 240
						- frameHeight * itemIndex,
						Graphics.TOP | Graphics.HCENTER);
			}
				gr.setClip(0, 0, screenWidth,
						screenHeight);
				// The bottom bar is drawn last so it lies over the figures and the menu.
				gr.drawImage(bgBottom, 0, screenHeight,
						Graphics.BOTTOM | Graphics.LEFT);
				break;

			}

			case 1: {
				// 模式选择：
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0xffffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.setFont(SportsCanvas.smallFont);

				/****模式选择画******/
				Graphics gr_2 = g;
				mapImage.getWidth();
				int imageHeight = mapImage.getHeight();
				gr_2.setClip(0, 0, screenWidth, screenHeight);
				gr_2.setColor(0);
				gr_2.fillRect(0, 0, screenWidth, screenHeight);
				gr_2.drawImage(mapImage, 0, 32,
						Graphics.TOP | Graphics.LEFT);
				Dialog.drawFrame(gr_2, mapFrame, 0, 32 + imageHeight + 4,
						screenWidth, screenHeight
								- (32 + imageHeight + 4 + 32));
				byte modeCursor = modeOrder[this.modeCursor];
				// The small ring shows from the start, the medium ring from modeTimer 3, and the
				// large rings with portraits from modeTimer 6.
				int step = modeTimer / 3;
				byte mode = modeCursor;
				Graphics gr_3 = g;
				if (step >= 0) {

					int x = ringSpots[mode][0][0];
					int y = ringSpots[mode][0][1] + 32;
					// mapRing holds all three ring sizes; each draw clips the needed size and
					// shifts the sheet so that ring lands in the clip.
					gr_3.setClip(x, y, 11, 9);
					gr_3.drawImage(mapRing, x, y - 26,
							Graphics.TOP | Graphics.LEFT);
				}

				if (step > 0) {

					int x = ringSpots[mode][1][0];
					int y = ringSpots[mode][1][1] + 32;// 偏移
					gr_3.setClip(x, y, 20, 15);
					gr_3.drawImage(mapRing, x - 11, y - 20,
							Graphics.TOP | Graphics.LEFT);
				}
				if (step >= 2) {
					// 画圈
					for (int i = 0; i < ringSpots[mode][2].length; i += 2) {
						int x = ringSpots[mode][2][i];
						int y = ringSpots[mode][2][i + 1] + 32;
						gr_3.setClip(x, y, 41, 35);
						gr_3.drawImage(mapRing, x - 31, y,
								Graphics.TOP | Graphics.LEFT);
					}
					// 圈内的选手头像
					for (int i = 0; i < ringSpots[mode][2].length; i += 2) {
						int x = ringSpots[mode][2][i] + 6;
						int y = ringSpots[mode][2][i + 1] + 4 + 32; // 偏移
						// i/2 turns the pair index into a ring number; the last mode has two rings
						// with portraits 1 and 0.
						byte head = ringHeads[mode][i / 2];// 头像序号
						gr_3.setClip(x, y, 28, 27);
						gr_3.drawImage(playerPic, x - head
								* 28, y, Graphics.TOP
								| Graphics.LEFT);
					}
				}

				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.setFont(SportsCanvas.smallFont);
				g.setClip(0, 0, screenWidth, screenHeight);// 裁剪区域
				modeLabel = modeNames[modeCursor];
				// The name is centered between x 70 and the right edge, above the text box that
				// starts at x 75.
				g.drawString(modeLabel,
						screenWidth + 70 >> 1,
						32 + imageHeight + 4 + 4, Graphics.TOP
								| Graphics.HCENTER);
				// 显示比赛提示说明信息
				Dialog.drawPages(g, false, false);
				dialog.paint(g, 30, screenHeight - 32- 2, false, false);

				game.paintBlink(g, false);
				break;
			}

			case 2: {
				paintTigerScene(g);
				Graphics gr_2 = g;
			    // Once every reel has stopped, the text frame and pages are drawn over the slot
			    // scene.
			    if (allReelsStopped()) {
					int lineHeight = SportsCanvas.smallFont.getHeight() + 1;// 行高
					gr_2.setClip(0, 0, screenWidth, screenHeight);// 裁剪区域
					int boxY = screenHeight - lineHeight * 2 - 10;
					int boxX = screenWidth;
					int boxHeight = lineHeight * 2 + 10;// 文本显示区域
					if (boxY + boxHeight > screenHeight) {// 防止溢出
						boxHeight = screenHeight - boxY;
					}

					Dialog.drawFrame(gr_2, mapFrame, 0, boxY, boxX, boxHeight);
					Dialog.drawPages(gr_2, false, false);
				}
				
				break;
			}
			case 3:{
				/********比赛结束画*****/
					Graphics gr_4 = g;
					gr_4.setClip(0, 0, screenWidth,
							screenHeight);
					gr_4.setColor(0);
					gr_4.fillRect(0, 0, screenWidth,
							screenHeight);
					Graphics gr_5 = g;
					gr_5
							.drawImage(mapImage, 0, 32,
									Graphics.TOP | Graphics.LEFT);
					Graphics gr_6 = g;
					// The portrait follows the dialog's current speaker name: nine known names map
					// to 0 to 8, any other name to -1, and a null speaker keeps the previous
					// choice.
					int speaker = selectedHead;
					String message; // 获取对话框消息
					if ((message = Dialog.currentSpeaker()) != null) {
						if (message.equals("哆啦A梦")) {
							speaker = 0;
						} else if (message.equals("大雄")) {
							speaker = 1;
						} else if (message.equals("静香")) {
							speaker = 2;
						} else if (message.equals("哆啦美")) {
							speaker = 3;
						} else if (message.equals("小夫")) {
							speaker = 4;
						} else if (message.equals("技安")) {
							speaker = 5;
						} else if (message.equals("机器人")) {
							speaker = 6;
						} else if (message.equals("大宝3人1")) {
							speaker = 7;
						} else if (message.equals("大宝3人2")) {
							speaker = 8;
						} else {
							speaker = -1;
						}
					}
					// A change of speaker resets slideX to the screen width, which paintHead
					// treats as the right half, so the portrait is drawn right-aligned to the
					// screen edge.
					if (selectedHead != speaker) {
						selectedHead=(speaker);
						slideX = screenWidth;
					}

					// Values 7 and 8 draw a group of three portraits (0 to 2, or 3 to 5) spaced
					// around slideX, with mirrored spacing when slideX is on the left half.
					if (selectedHead < 7) {
						// 绘制单个画
						paintHead(gr_5, selectedHead, slideX, 32
										+ mapImage.getHeight());
					} else{
						if (selectedHead == 7) {
							if (slideX < (screenWidth >> 1)) {
								paintHead(gr_5, 2, slideX + 60, 32 + mapImage.getHeight());
								paintHead(gr_5, 1, slideX + 40, 32+ mapImage.getHeight());
								paintHead(gr_5, 0, slideX, 32+ mapImage.getHeight());
							} else {
								paintHead(gr_5, 2, slideX - 60, 32+ mapImage.getHeight());
								paintHead(gr_5, 1, slideX - 40, 32+ mapImage.getHeight());
								paintHead(gr_5, 0, slideX, 32+ mapImage.getHeight());
							}
						}
					if (selectedHead == 8) { // 后3人
							if (slideX < (screenWidth >> 1)) {
								paintHead(gr_5, 3, slideX + 60, 32 + mapImage.getHeight());
								paintHead(gr_5, 4, slideX + 40, 32+ mapImage.getHeight());
								paintHead(gr_5, 5, slideX - 20, 32+ mapImage.getHeight());
							} else {
								paintHead(gr_5, 3, slideX - 60, 32+ mapImage.getHeight());
								paintHead(gr_5, 4, slideX - 40, 32
										+ mapImage.getHeight());
								paintHead(gr_5, 5, slideX + 20, 32
										+ mapImage.getHeight());
							}
						}
					}

					Dialog.drawFrame(gr_6, mapFrame, 0, 32
									+ mapImage.getHeight() + 4,
									screenWidth,
									screenHeight
											- (32 + mapImage.getHeight() + 4 + 32));
					// 游戏结束时显示
					if (selectedHead < 7) {
						Dialog.drawPages(gr_6, false, false);
					} else if (selectedHead == 8|| selectedHead == 7) {
						gr_6.setClip(0, 0, screenWidth, screenHeight); // 重新设置裁剪
						if (slideX < (screenWidth >> 1)) { // 判断头像所在一侧
							gr_6.drawImage(betterPic, 30, 32
											+ mapImage.getHeight() + 4 + 16,Graphics.TOP | Graphics.LEFT);
						} else {
							gr_6.drawImage(betterPic,screenWidth - 30 - betterPic.getWidth(),32 + mapImage.getHeight() + 4 + 16,Graphics.TOP | Graphics.LEFT);
						}
					}
					// 闪烁提示信息
					if ((((frameCounter / 6) % 2) == 0)) { // 闪烁状态
						game.paintBlink(g, false); // 绘制闪烁提示
					}
				break;
			}
			case 4: {
				paintScoreboard(g);
				break;
			}
			case 5: {
				game.paintProgressBar(g);
				break;
			}
			case 6:{

				Graphics gr = g;
				int screenHeight = this.screenHeight;
				gr.setColor(0xffffff);
				gr.fillRect(0, 0, screenWidth,
						screenHeight);
				gr.setColor(0x0e207c);
				gr.drawRect(0, 0, screenWidth - 1,
						screenHeight - 1);
				gr.drawRect(1, 1, screenWidth - 3,
						screenHeight - 3);
				Dialog.drawPages(gr, false, true);

				game.paintBlink(g,false);
				break;
			}
			case 7:{

				Graphics gr = g;
				int screenHeight = this.screenHeight;
				gr.setColor(0xffffff);
				gr.fillRect(0, 0, screenWidth,
						 screenHeight);
				gr.setColor(0x0e207c);
				gr.drawRect(0, 0, screenWidth - 1,
						screenHeight - 1);
				gr.drawRect(1, 1, screenWidth - 3,
						screenHeight - 3);
				Dialog.drawPages(gr, false, true);

				game.paintBlink(g,false);
				break;
			}
			case 8: {

				game.paintHiscoreBoard(g, boardEvent);
				break;
			}
			case 9: {
				Graphics gr=g;
				gr.setColor(0);
				gr.fillRect(0,0,240,320);
				gr.setColor(16777215);
				// As - binds tighter than >>, x is (240 - 8*hanCharWidth)/2, centering the
				// question as eight wide characters; anchor 20 is TOP | LEFT.
				gr.drawSubstring(messages[3],0,messages[3].length(),240-(hanCharWidth<<3)>>1,160,20);
				paintFooter(gr,messages[0],messages[4]);
				break;
			}
			case 10: {
				paintCredits(g,0xffffff);
				break;
			}
		}
	}
	/**
	 * Acts on game.keyCode for the current state; digit codes 50, 52, 53, 54 and 56 ('2', '4',
	 * '5', '6', '8') are accepted next to the negative codes.
	 */
	public final void handleInput(){

		switch( state){

			case 0: {
				// -3 or 52 moves the cursor back and -4 or 54 forward, wrapping over all 8
				// positions and restarting menu sequence 1; only -5 or 53 selects.
				if(((game.keyCode != -3) & (game.keyCode != 52))){
					if((game.keyCode != -4)&&(game.keyCode != 54)){
						if(((game.keyCode != -6)&&(game.keyCode != -7))&&((game.keyCode == -5)||(game.keyCode == 53))){

							switch(menuOrder[menuCursor]){
								case 0:{
									game.helpShown = true;

									// A saved stage above 5 means the story was finished, so
									// medals and the saved record are cleared and play starts
									// again at stage 0.
									stage = game.stage;
									if (stage > 5) {
										stage = 0;
										for (int i = 0; i < game.medals.length; i++) {
											for (int j = 0; j < game.medals[i].length; j++) {
												game.medals[i][j] = 0;
											}
										}
										game.deleteRecord("gameRecord");
										game.stage = 0;
										game.saveProgress("gameRecord");
									}
									Dialog.setBox(
											4,
											32 + mapImage.getHeight() + 4 + 4,
											screenWidth - 4 - 4,
											(screenHeight - 32 - 32 - mapImage.getHeight()) - 8,
											255, 0, 0);
									Dialog.setPagedText(
											Localizer.localize(new StringBuffer()
											.append("COMPT_DLG_").append(stage).toString()),
											false);
									state = 3;
									break;
								}
								case 1:{
									game.helpShown = false;
									modeTimer = 0;
									Dialog.setBox(
											75,
											32 + mapImage.getHeight() + 4 + 4 + lineHeight,
											screenWidth - 75 - 4,
											(screenHeight - 32 - 32 - mapImage.getHeight())- 8 - lineHeight,
											255, 0, 0);
									Dialog.setText(Localizer.localize(game.helpKeys[modeOrder[modeCursor]]));
									state = 1;
									break;
								}
								case 2:{

									// Toggling sound also restarts menu sequence 1, and the item
									// switches between its two sound frames.
									game.soundOn=!game.soundOn;
									if(game.soundOn==true){

										game.resumeMusic();
									}else{

										game.stopMusic();
									}
									menu.setSequence(1,0);
									break;
								}
								case 3:{

									if(((game.keyCode == 53)||(game.keyCode == -5))){

										game.animTick	= 0 ;
										game.firstDraw	= true ;
										state		= 8 ;
									}
									break;
								}
								case 4:{
									Dialog.setBox(10, 5, screenWidth - 20,screenHeight - 10, 255, 1, 0x0e207c);
									Dialog.setPagedText(Localizer.localize("help"),true);
									state=6;
									break;
								}
								case 5:{
									Dialog.setBox(10, 5, screenWidth - 20,screenHeight - 10, 255, 1, 0x0e207c);
									Dialog.setPagedText(Localizer.localize("about"),true);
									state=7;
									break;
								}
								case 6:{
									state=9;
									break;
								}
								case 7: {
									// Action 7 only opens the site; the screen stays in the menu
									// whatever the request returns.
									openWebsite();
								}
							}
						}
					}else{
						if(++menuCursor > (menuOrder.length - 1)){
							menuCursor = 0;
						}
						menu.setSequence(1,0);
					}
				}else{
					if(--menuCursor < 0){
						menuCursor = (byte) (menuOrder.length - 1);
					}
					menu.setSequence(1,0);
				}
				break;
			}

			case 1: {
				// Moving the mode cursor restarts the ring animation and loads that mode's help
				// text into the same box used on entry.
				if(((game.keyCode != -3) & (game.keyCode != 52))){
					if((game.keyCode != -4)&&(game.keyCode != 54)){
						if(((game.keyCode == -5)||(game.keyCode == 53))){
							switch(modeOrder[modeCursor]){
								case 0:
								case 1: // Diving
								case 2: // Weightlifting
								case 3: // 射击
								case 4: // 跳马
								// Mode m uses event m+3, the same mapping as stageScenes's first
								// entries. buildReels is given the mode index.
								case 5: {	eventSceneId=(byte)(modeOrder[modeCursor]+3);

									buildReels(modeOrder[modeCursor]);

									// The tip box is two lines high at the screen bottom; tick
									// later reuses this size for the result text.
									int lineHeight = SportsCanvas.smallFont.getHeight() + 1;
									int boxY = screenHeight - lineHeight * 2 - 5;
									int boxX = screenWidth - 10;
									int boxHeight = lineHeight * 2;
									if (boxY + 5 + boxHeight > screenHeight) {
										boxHeight = screenHeight - boxY - 5;
									}
									Dialog.setBox(5, boxY, boxX, boxHeight, 255, 1,
											0x692A00);
									Dialog.setText(Localizer.localize("tinger_tip"));

									// The slot images are loaded before state 2 starts, because
									// paintTigerScene reads tigerBase's size without a check.
									loadTigerRes();
									state = 2;
									break;
								}
								case 9: {
									break;
								}
							}
						}else{

							if(game.keyCode == -7){

								state	= 0 ;
							}
						}
					}else{
						modeTimer = 0;
						if(++modeCursor > (modeOrder.length - 1)){
							modeCursor = 0;
						}
						Dialog.setBox(
								75,
								32 + mapImage.getHeight() + 4 + 4 + lineHeight,
								screenWidth - 75 - 4,
								(screenHeight - 32 - 32 - mapImage.getHeight())- 8 - lineHeight,
								255, 0, 0);
						Dialog.setText(Localizer.localize(game.helpKeys[modeOrder[modeCursor]]));
					}
				}else{
					modeTimer = 0;
					if(--modeCursor < 0){
						modeCursor = (byte) (modeOrder.length - 1);
					}
					Dialog.setBox(
							75,
							32 + mapImage.getHeight() + 4 + 4 + lineHeight,
							screenWidth - 75 - 4,
							(screenHeight - 32 - 32 - mapImage.getHeight())- 8 - lineHeight,
							255, 0, 0);
					Dialog.setText(Localizer.localize(game.helpKeys[modeOrder[modeCursor]]));
				}
				break;
			}

			case 2: {
				if(((game.keyCode == -5)||(game.keyCode == 53))){

					// A press starts a spin only while spins remain and none is running. Once the
					// spins are used up, the next press releases the images and asks reloadAssets
					// to switch scenes.
					if(spinsLeft > 0) {
						if (!spinning) {
							spinning = true;
							stopping = false;
							startReels();
							startDelay = 20;
						}

					}else{

						tigerBack = null;
						tigerFront = null;
						tigerBase = null;

						game.pendingSwitch=true;


					}
				}
				break;
			}
			case 3:{

				// Fire, -2 or 56 pages forward; on the last page stages 0 to 5 go to that stage's
				// slot draw, and stages 6 and 7 return to the menu.
				if(((((game.keyCode == -5)||(game.keyCode == 53))||(game.keyCode == -2))||(game.keyCode == 56))){
					if(Dialog.isLastPage()){
						if (stage < 6) {
							eventSceneId=stageScenes[stage];

							// Example: stage 4 uses scene 8 and reelSymbols row 5.
							buildReels((byte)(stageScenes[stage]-3));

							int lineHeight = SportsCanvas.smallFont.getHeight() + 1;
							int boxY = screenHeight - lineHeight * 2 - 5;
							int boxX = screenWidth - 10;
							int boxHeight = lineHeight * 2;
							if (boxY + 5 + boxHeight > screenHeight) {
								boxHeight = screenHeight - boxY - 5;
							}
							Dialog.setBox(5, boxY, boxX, boxHeight, 255, 1,
									0x692A00);
							Dialog.setText(Localizer.localize("tinger_tip"));
							loadTigerRes();

							state = 2;
						}else{
							state	= 0 ;
						}
					}else{
						Dialog.scroll(1);
					}
				}else{

					if(game.keyCode == -7){

						state	= 0 ;
					}
				}
				break;
			}
			case 4:{
				if(((game.keyCode == 53)||(game.keyCode == -5))){
					// After stage 5 the stage jumps to 7 if column 1 won and to 6 otherwise.
					// Earlier stages just add one. The new level is saved before the next dialog
					// text is chosen.
					if(stage == 5) {
						if (leadingTeam == 1) {
							stage = 7;
						} else {
							stage = 6;
						}
					}else{
						++stage ;
					}
					game.stage = stage;
					game.saveProgress("gameRecord");
					Dialog.setBox(
							4,
							32 + mapImage.getHeight() + 4 + 4,
							screenWidth - 4 - 4,
							(screenHeight - 32 - 32 - mapImage.getHeight()) - 8,
							255, 0, 0);
					Dialog.setPagedText(
							Localizer.localize(new StringBuffer().append(
									"COMPT_DLG_").append(stage).toString()),
							false);
					state = 3;
					// The scoreboard images are released; the loading state loads them again the
					// next time it enters state 4.
					teamScoreTop = null;
					teamScoreMid = null;
					teamScoreBottom = null;
					timeDigits = null;
					scoreAward = null;
				}
				break;

			}
			case 5: {
				// 等待界面切换
				break;
			}
			case 6: {

				// -1 or 50 scrolls back, -2 or 56 scrolls forward until the last page, and -7
				// returns to the menu.
				if(((game.keyCode != -1)&&(game.keyCode != 50))){
					if((game.keyCode != -2)&&(game.keyCode != 56)){
						if(game.keyCode == -7){

							state	= 0 ;
						}
					}else{

						if(!Dialog.isLastPage()){
							Dialog.scroll(1);
						}
					}
				}else{
					Dialog.scroll(-1);
				}
				break;
			}
			case 7: {

				// Same keys and behavior as the help page.
				if(((game.keyCode != -1)&&(game.keyCode != 50))){
					if((game.keyCode != -2)&&(game.keyCode != 56)){
						if(game.keyCode == -7){

							state	= 0 ;
						}
					}else{

						if(!Dialog.isLastPage()){
							Dialog.scroll(1);
						}
					}
				}else{
					Dialog.scroll(-1);
				}
				break;
			}
			case 8: {

				// -3/52 and -4/54 step boardEvent through 0 to 5 with wrap, restarting animTick
				// and clearing firstDraw for the new board.
				if(((game.keyCode != -3)&&(game.keyCode != 52))){
					if((game.keyCode != -4)&&(game.keyCode != 54)){
						if(game.keyCode == -7){

							state	= 0 ;
						}
					}else{

						if(++boardEvent >= 6){

							boardEvent = 0 ;
						}
						game.animTick	= 0 ;
						game.firstDraw	= false ;
					}
				}else{

					if(--boardEvent < 0){

						boardEvent = 5 ;
					}
					game.animTick	= 0 ;
					game.firstDraw	= false ;
				}
				break;
			}
			case 9: {
				// -6 goes on to the credits page, loading its logo only once; -7 returns to the
				// menu.
				if(game.keyCode == -6){
					state=10;
						if(logoPic==null)
							try {
								logoPic=Image.createImage("/logo/last.png");
							} catch (IOException e) {

								e.printStackTrace();
							}
				}else if(game.keyCode == -7){

					state	= 0 ;
				}
				break;
			}
			case 10: {
				// -6 requests the site and exits only if the request did not throw; -7 exits at
				// once.
				if(game.keyCode == -6){
					if (openWebsite()) {
						SportsMIDlet.instance.exitApp();
					}
				}else{
					if(game.keyCode == -7){
						SportsMIDlet.instance.exitApp();
					}
				}
				break;
			}
		}
	}

	/**
	 * Commands are ignored in every state.
	 */
	public final void onCommand(int i_0){

		switch( state){

			default: {

				break;
			}
		}
	}
	/**
	 * Builds three reels of symbols from reelSymbols[index]. Patterns shorter than 4 are doubled
	 * so each reel has at least 4 rows; for example, a length of 3 gives 6 rows. Row j starts at
	 * baseY - rowSpacing*j, so with 178 and 46 the rows start at 178, 132, 86 and so on.
	 */
	private void buildReels(byte index) {
		int length = reelSymbols[index].length;
		int length2;
		if (length < 4) {
			length2 = length * 2;
		} else {
			length2 = length;
		}

		reels = new short[3][length2][2];

		for (int i = 0; i < reels.length; i++) {
			for (int j = 0; j < length2; j++) {
				// 每一行从序列开始
				reels[i][j][0] = reelSymbols[index][j % length];
				reels[i][j][1] = (short) (baseY - (rowSpacing * j));

			}

			// 打乱排列
			for (int j = length2-1; j >=0; j--) {
				// Each position swaps with a random row of the same reel, so the symbols are mixed
				// while the y positions keep their spacing.
				byte k = (byte) (Math.abs(game.random.nextInt()%length2));
				short tmp = reels[i][j][0];
				reels[i][j][0] = reels[i][k][0];
				reels[i][k][0] = tmp;
			}// 随机交换图案位置，打乱顺序
		}
	}
	/**
	 * Draws the medal table: four 52-pixel colored columns from x 32, 31-pixel rows from y 51, row
	 * labels, column portraits, per-stage medals, totals and, from stage 5, a marker on the
	 * leader. It also sets leadingTeam for handleInput.
	 */
	private void paintScoreboard(Graphics g) {

		int screenWidth = this.screenWidth;
		int screenHeight = this.screenHeight;
		g.setClip(0, 0, screenWidth, screenHeight);// 裁剪区域
		g.setColor(0x5aa7cd);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(teamScoreTop, screenWidth >> 1, 10,
				Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xf8c0d0);
		g.fillRect(32, 51, 52, screenHeight - 51);
		g.setColor(0xfcfca3);
		g.fillRect(84, 51, 52, screenHeight - 51);
		g.setColor(0xd8d8d8);
		g.fillRect(136, 51, 52, screenHeight - 51);
		g.setColor(0xcdef5d);
		g.fillRect(188, 51, 52, screenHeight - 51);
		g.setColor(0x70f0);
		g.fillRect(0, 51, screenWidth, 31);
		// 左侧标题列
		g.fillRect(0, 51, 30, screenHeight - 51);
		g.setColor(0x401d00);
		for (int i = 0; i < 8; i++) {
			g.fillRect(0, 51 + i * 31, screenWidth, 2);
		}
		g.fillRect(30, 51, 2, screenHeight - 51);

		// teamScoreMid holds 7 labels stacked vertically; each one is clipped and centered in its
		// 31-pixel row around x 15.
		int width = teamScoreMid.getWidth();// 图片宽度
		int height = teamScoreMid.getHeight() / 7;// 每项高度
														// （7块）
		int x = 15 - (width >> 1);
		int y = 51 + ((31 - height) >> 1); // 起始位置
		// 绘制所有图块
		for (int i = 0; i < 7; i++) {
			g.setClip(x, y + 31 * i, width, height);
			g.drawImage(teamScoreMid, x, (y + 31 * i) - i * height,
					Graphics.TOP | Graphics.LEFT); // 绘制当前项
		}
		// y goes back to the table top so teamScoreBottom can be centered in the space below the 7
		// rows, which take 217 pixels.
		y -= (31 - height) >> 1;
		g.setClip(0, 0, screenWidth, screenHeight);// 裁剪区域
		g.drawImage(teamScoreBottom, 15, screenHeight
				- ((screenHeight - (y + 217)) >> 1) - (height >> 1),
				Graphics.TOP | Graphics.HCENTER);

		// Column headers: the three magicPic heads come from source x 0, 27 and 54 (clip x minus
		// draw x), and the second column shows playerPic's first portrait.
		g.setClip(45, 55, 27, 24);// 裁剪区域
		g.drawImage(magicPic, 45, 55, Graphics.TOP
				| Graphics.LEFT);
		g.setClip(96, 55, 28, 27);// 裁剪区域
		g.drawImage(playerPic, 96, 55, Graphics.TOP
				| Graphics.LEFT);
		g.setClip(149, 55, 27, 24);// 裁剪区域
		g.drawImage(magicPic, 122, 55,
				Graphics.TOP | Graphics.LEFT);
		g.setClip(201, 55, 27, 24);// 裁剪区域
		g.drawImage(magicPic, 147, 55,
				Graphics.TOP | Graphics.LEFT);
		// Only rows up to the current stage are drawn. Zero scores are left blank.
		for (int i = 0; i < game.medals.length
				&& i <= stage; i++) {
			for (int j = 0; j < game.medals[0].length; j++) {
				if (game.medals[i][j] > 0) {
					SportsCanvas.paintDigits(g, 58 + j * 53,
							97 + 29 * i, game.medals[i][j], timeDigits, 12,
							1, timeDigits.getWidth() / 12, 0);
				}
			}
		}
		// Totals add every row, not only the rows drawn above, and are drawn on the bottom line at
		// y 286.
		byte[] score = new byte[4];
		for (int j = 0; j < game.medals[0].length; j++) {
			for (int i = 0; i < game.medals.length; i++) {
				score[j] += game.medals[i][j];
			}
			SportsCanvas.paintDigits(g, 58 + j * 53, 286, score[j],
					timeDigits, 12, 1, timeDigits.getWidth() / 12, 0);
		}
		// From stage 5 onward, the column with the highest total is marked. The search
		// starts at column 1, so column 0 wins only with a strictly larger total. handleInput
		// reads leadingTeam to pick stage 7 or 6.
		if (stage >= 5) {
			// Example: totals 3, 5, 5, 2 leave leadingTeam at 1, while totals 6, 5, 5, 2 move it
			// to 0.
			leadingTeam = 1;
			for (int i = 0; i < game.medals[0].length; i++) {
				if (score[i] > score[leadingTeam]) {
					leadingTeam = i;
				}
			}
			g.setClip(0, 0, screenWidth, screenHeight);// 裁剪区域
			g.drawImage(scoreAward, 58 + leadingTeam * 53,
					184, Graphics.HCENTER | Graphics.VCENTER);
		}

	}
	/**
	 * Draws one portrait from the headPic strip, using the widths between headOffsets entries,
	 * with its bottom at the given y. Portraits on the left half are mirrored to face right; those
	 * on the right are drawn with their right edge at x.
	 */
	private void paintHead(Graphics graphics, int index, int x, int bottomY) {
		if (headPic == null) { // 判断是否已经加载
			return;
		} else if (index < 0) { // 判断条目合法性
			return;
		} else if (index < headOffsets.length) { // 判断边界条件
			// Example: portrait 1 spans 54 to 95, so it is 41 pixels wide.
			int width = headOffsets[index + 1] - headOffsets[index]; // 计算当前条目宽度
																		// （用于裁剪）
			int height = headPic.getHeight(); // 图片高度
			int y = bottomY - height; // 计算裁剪区域的起始Y坐标（底部对齐）
			if (x < (screenWidth >> 1)) { // 判断x是否小于屏幕宽度一半（左侧区域）
				graphics.setClip(x, y, width, height); // 设置裁剪区域（从x开始，高度为图片高度）
				int clipStartX = headOffsets[index]; // 当前条目的裁剪起点X坐标（由偏移数组确定）
				graphics.drawRegion(headPic, clipStartX, 0, width,
						height, Sprite.TRANS_MIRROR, x, y,
						Graphics.TOP | Graphics.LEFT);
			} else {
				// On the right half x is the portrait's right edge, so the clip starts width
				// pixels to its left.
				int left = x - width;
				graphics.setClip(left, y, width, height);
				graphics.drawImage(headPic, left - headOffsets[index],
						y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	/**
	 * Paints the slot machine: tiled background, back panel, the visible reel rows, front panel,
	 * and the text box while no draw is spinning.
	 */
	private void paintTigerScene(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);// 裁剪区域
		int w = tigerBase.getWidth();
		int h = tigerBase.getHeight();
		// 平铺背景，奇数行镜像
		for (int i = 0; i < (screenWidth + w - 1) / w; i++) {
			for (int j = 0; j < (screenHeight + h - 1) / h; j++) {
				// Odd rows draw mirrored tiles anchored by their right edge at (columns - i) * w,
				// so tile i fills column columns-1-i and the row still spans the width.
				if (j % 2 == 0) // 判断当前行是否为偶数行
					graphics.drawImage(tigerBase, i * w, j * h, Graphics.TOP | Graphics.LEFT);
					// 奇数行绘制
				else
					graphics.drawRegion(tigerBase, 0, 0, w, h, Sprite.TRANS_MIRROR, ((screenWidth + w - 1) / w - i) * w, j * h, Graphics.TOP | Graphics.RIGHT);
			}
		}
		
		graphics.drawImage(tigerBack, 49, 130, Graphics.TOP	| Graphics.LEFT);
		int width = 41;
		int height = 38;
		// 遍历每一组
		for (int i = 0; i < reels.length; i++) {
			// Reels are 48 pixels apart from x 51; each row is clipped to both the reel window
			// (49, 130, 142 by 46) and its own 41 by 38 cell.
			int reelX = 19 + (48 * i) + 32;
			for (int j = 0; j < reels[i].length; j++) {
				short s = reels[i][j][1];
				graphics.setClip(49, 130, 142, 46); // （x,y,w,h）
				graphics.clipRect(reelX, s, width, height); // （x,y,w,h）
				// Rows far outside the window are skipped; awardIcons holds 41-pixel symbol
				// columns, picked by shifting the sheet left by symbol times 41.
				if (s > baseY || s + width < baseY - rowSpacing) {
				} else {
					graphics.drawImage(awardIcons, reelX - reels[i][j][0] * width, s, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(tigerFront, 41, 101,	Graphics.TOP | Graphics.LEFT);
		

	if(!spinning) {

		int lineHeight = SportsCanvas.smallFont.getHeight() + 1;// 行高
		graphics.setClip(0, 0, screenWidth,
				screenHeight);// 裁剪区域
		int boxY = screenHeight - lineHeight * 2 - 10;
		int boxX = screenWidth;
		int boxHeight = lineHeight * 2 + 10;// 文本显示区域
		if (boxY + boxHeight > screenHeight) {// 防止溢出
			boxHeight = screenHeight - boxY;
		}
		Dialog.drawFrame(graphics, mapFrame, 0,boxY, boxX, boxHeight);
		Dialog.drawPages(graphics, false, false);

	}

	}

	private void startReels() {
		for (int i = 0; i < 3; i++) {
			// Starts a draw: each reel gets a speed of 15 to 24 and forgets its last stop.
			reelSpeeds[i] =Math.abs(game.random.nextInt()%10) + 15; // 每列速度15-24
			stoppedSymbols[i] = -1;
		}

		// randomRoll 0 to 99 decides where the first reel tries to stop; stopReel rolls again
		// after each reel stops.
		randomRoll = Math.abs(game.random.nextInt()%100);
	}
	/**
	 * 停下当前转轮
	 */
	private void stopReel() {
		// While Checks.isBlocked() is true nothing here runs, so the current reel keeps its speed.
		if(Checks.isBlocked())
			return;
		short targetY = 0;
		int targetIndex = -1; 


		if (delayTimer > 0) {
			delayTimer--;
		}

		// Once the delay is out, only the first row whose y lies in [132, 178) is examined; if it
		// lacks the wanted symbol, targetIndex stays -1 and the search repeats on the next tick.
		if(delayTimer == 0){

			for (int i = 0; i < reels[stoppingReel].length; i++) {
				// 寻找位于 baseY - rowSpacing 与 baseY 之间的目标
				if (reels[stoppingReel][i][1] < baseY - rowSpacing
						|| reels[stoppingReel][i][1] >= baseY) {
					continue;
				}
				// 判断要停下的图案
				if (stoppingReel < 0 || randomRoll <= 20) {
					if(stoppedSymbols[0] == 11 && stoppedSymbols[1] == 11) {
						if (reels[stoppingReel][i][0] != 11) {
							targetY = reels[stoppingReel][i][1];
							targetIndex = i;
						}
					}else{
						if (reels[stoppingReel][i][0] == 11) {
							targetY = reels[stoppingReel][i][1];
							targetIndex = i;
						}
					}
				} else {
					if (reels[stoppingReel][i][0] != 11) {
						targetY = reels[stoppingReel][i][1];
						targetIndex = i;
					}
				}
				break;
			}
			// 将目标拉回到目标行
			if (reelSpeeds[stoppingReel] > 0
					&& targetY - baseY + rowSpacing < 20 && targetY - baseY + rowSpacing >= 0) { 
				for (int i = 0; i < reels[stoppingReel].length; i++) {
					reels[stoppingReel][i][1] -= targetY 
							- baseY + rowSpacing-10; // 调整本行位置
					// A target below 142 shifts rows down, which can push them past 266, so they
					// wrap as in tick.
					if (reels[stoppingReel][i][1] >= 266) {
						reels[stoppingReel][i][1] -= rowSpacing
								* reels[stoppingReel].length;
					}
				}
				reelSpeeds[stoppingReel] = -2;
			}
			// 停在目标行，本转轮结束
			if (targetIndex >= 0
					&& (reels[stoppingReel][targetIndex][1] - baseY) % rowSpacing == 0) { 
				stoppedSymbols[stoppingReel] = reels[stoppingReel][targetIndex][0];
				reelSpeeds[stoppingReel] = 0;
				delayTimer = Math.abs(game.random.nextInt()%10) + 10;
				randomRoll = Math.abs(game.random.nextInt()%100);
				// stoppingReel goes up to 3 after the last reel. tick must stop calling
				// stopReel before another pass indexes reels[3]; allReelsStopped becoming true
				// handles this.
				stoppingReel++;
			}

		}


	}
	/**
	 * 检查所有转轮是否停下
	 * @return 如果所有转轮停下返回true，否则返回false
	 */
	private boolean allReelsStopped() {
		// True only when all three speeds are zero; a reel easing in at -2 still counts as moving.
		for (int i = 0; i < 3; i++) {
			if(reelSpeeds[i] != 0)
				return false;
		}
		return true;
	}
	/**
	 * 加载老虎机资源
	 */

	private void loadTigerRes() {
		// Each image loads only if missing; a failure is printed and leaves that field null.
		try {
			if(tigerBack==null)
				tigerBack=Image.createImage("/tiger0.png");
			if(tigerFront==null)
				tigerFront=Image.createImage("/tiger1.png");
			if(tigerBase==null)
				tigerBase=Image.createImage("/tiger4.png");
 
		}catch(Exception e) {
			System.out.println("loadtigerres():"+e);
		}
	}
	/**
	 * Draws the credits page: the logo if it loaded, then messages[2] split into lines, then the
	 * footer labels.
	 */
	private void paintCredits(Graphics g,int color) {
		if (logoPic != null) {
			g.drawImage(logoPic, 0, 0, Graphics.TOP | Graphics.LEFT);
		 }
		
		// The text block is centered vertically as if it were 8 lines tall on a 320-pixel screen.
		int startY=(320-(fontLineHeight<<3))>>1;
		
		StringBuffer sb=new StringBuffer();
		int y=0;
		char[] chars=messages[2].toCharArray();
		int lineWidth = 0; 
		int charRenderCount = 0;
		g.setColor(0xffffff);
		
		for (int i = 0; i < chars.length; i++) {
            char currentChar = chars[i];
            int charWidth = SportsCanvas.smallFont.charWidth(currentChar);
             // The sixth character of the first and second lines ends the line, after that only
             // the last character does, so the rest forms a third line. Example: 20 characters
             // give lines of 6, 6 and 8.
             if ((charRenderCount >= 5 && (y == 0 || y == fontLineHeight + 1)) 				 
            		 || i == chars.length - 1) {  		 
                 charRenderCount = 0; // 重置字符计数
                 y += fontLineHeight + 1;
                 sb.append(currentChar); // 添加当前字符到行缓冲区
           // x centers lineWidth plus one wide character, because the width of the character that
           // ended the line is not added to lineWidth.
           g.drawSubstring(sb.toString(), 0, sb.toString().length(), 240 - hanCharWidth - lineWidth >> 1, y + startY, Graphics.TOP | Graphics.LEFT);
                 sb = new StringBuffer(); 
                 lineWidth = 0; // 重置行宽度为0
             } else {
                 charRenderCount++; // 增加字符计数
                 sb.append(currentChar); // 添加当前字符到行缓冲区
                 lineWidth += charWidth; // 累加行宽度
             }
         }
        paintFooter(g,messages[0],messages[1]);
	}
	/**
	 * Draws the first label at x 10 and the second at 230 minus two wide characters, both at the
	 * same y, which is 315 minus fontLineHeight.
	 */
	private void paintFooter(Graphics graphics, String rightKey, String leftKey){
		StringBuffer strs = new StringBuffer();
		
		int h=315-fontLineHeight;
				
		strs.append(rightKey);
		graphics.drawSubstring(strs.toString(), 0, strs.toString().length(),
				10, h, Graphics.TOP | Graphics.LEFT);
		
		StringBuffer strs1 = new StringBuffer();
		strs1.append(leftKey);
		graphics.drawSubstring(strs1.toString(), 0, strs1.toString().length(),
				230 - ( hanCharWidth << 1 ), h, Graphics.TOP | Graphics.LEFT);
		
	}
	/**
	 * Asks the platform to open a fixed address; returns true unless platformRequest threw.
	 */
	private static boolean openWebsite() {
		boolean flag = false;
		MIDlet midlet = SportsMIDlet.instance;
		try {
			String str="http://games.example";

			midlet.platformRequest(str);
			flag = true;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}
	
}
