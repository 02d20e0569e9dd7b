/*
 * Runs the opening sequence as a state machine driven by the canvas: tick advances the logic,
 * handleInput reacts to game.keyCode, and paintScene draws the current state. State 0 loads images
 * on particular values of game.idleTicks. A black stripe wipe (state 1 or 2) then leads either to
 * the scripted dialogue of state 4 or to the title image of state 5. In state 4, tick opens each
 * Dialog text after a delay, and handleInput pages through it and picks the next subState.
 * frameCount and stateStartFrame are shared timers; wipeDone, set while painting, is what tick
 * reads to leave states 1 and 2, and a key in state 5 raises game.pendingSwitch, which
 * reloadAssets turns into the change to scene 2.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FaceScene implements Scene {

    // ---- back-reference ----
    private SportsCanvas game = null;

    // ---- screen constants ----
    private final int screenWidth = SportsCanvas.screenWidth;
    private final int screenHeight = SportsCanvas.screenHeight;

    // ---- state machine ----
    //   0: 加载资源 (进度条), 由 idleTicks 驱动
    //   1: 黑幕过场 → 进入 state 4
    //   2: 黑幕过场 → 进入 state 5
    //   3: 空闲
    //   4: 开场演出 (对话)
    //   5: face0.png + 闪烁的 face1.png, 任意键继续
    int state = 0;
    private int subState = 0; // state 4 内的子状态

    // ---- face-specific images ----
    private Image leftPanel = null; // face/screen0.png
    private Image rightPanel = null; // face/screen1.png
    private Image headList = null; // face/headlist.png
    private Image olympicSprite = null; // face/olympic.png
    private Image lightImage = null; // face/thinkinglight.png
    private Image groundImage = null; // face/sportground.png
    private Image tunnelImage = null; // face/tunnel.png
    private Image robotImage = null; // robot.png
    private Image mapFrame = null; // mapframe.png
    private Image betterImage = null; // better.png

    // ---- timing / animation ----
    private int frameCount = 0; // 全局帧计数 (使用时 -stateStartFrame)
    /**
     * Value of frameCount when the current timed phase began; wipes, subState delays and blinks
     * all use frameCount - stateStartFrame, so each step that starts such a phase stamps it first.
     */
    private int stateStartFrame = 0;

    // 过场: pendingIndex == -1 表示没有进行中的过场
    private int pendingIndex = -1;
    /**
     * Every wipe started in this class sets -1, so drawWipe fills to black; drawWipe also has a
     * reveal branch for 1 and draws nothing for 0.
     */
    private int wipeDirection = 0; // -1=遮黑, 1=揭开
    /**
     * Written by drawWipe during paint once the wipe has covered the screen and read by tick in
     * states 1 and 2, so those states end on the first tick after a completed paint.
     */
    private boolean wipeDone = false;

    // ---- state 4 演出 ----
    private int slideOffset = 0; // 横向滑动偏移
    /**
     * Space above the panels and below the dialog frame; every panel, head and frame position in
     * state 4 is offset by it.
     */
    private int topMargin = 32; // 顶部留白
    /**
     * Set to 1 when subState 3 finishes its dialogue; tick in subState 4 steps slideOffset toward
     * its end and sets 0 when it arrives.
     */
    private int slideDirection = 0; // 0=静止, 1=向右, -1=向左

    // headlist.png 中各头像的 x 起点 (0=哆啦A梦, 1=大雄, 2=静香, 3=哆啦美, 4=小夫, 5=技安, 6..8=机器人)
    private int[] headOffsets = new int[] {
            0, 54, 95, 144, 196, 242, 318, 370, 422, 474
    };

    /**
     * Pivot edge where drawHeadStrip places the current speaker's head; drawCharacterSelect resets
     * it to screenWidth on every speaker change.
     */
    private int headX = screenWidth; // 当前头像的 X 位置
    /**
     * Head index drawn by drawCharacterSelect; -1 draws nothing because drawHeadStrip rejects
     * negative indices.
     */
    private int selectedHead = -1; // 当前显示的头像

    // olympic.png 的绘制偏移
    private int faceOffsetX = 145, faceOffsetY = 36;

    private Image introImage = null;  // /face0.png
    private Image introCaption = null;  // /face1.png
    /**
     * Frames spent in state 5, used only for the caption blink.
     */
    private int introTimer = 0;

    public FaceScene(SportsCanvas game) {
        this.game = game;
    }

    // ===================================================================
    // public helpers
    // ===================================================================

    public final void reloadAssets() {
        // Both public helpers do nothing while Checks.isBlocked() returns true.
        if (Checks.isBlocked()) return;
        if (this.game.pendingSwitch) {
            // The flag is cleared first so one request causes one switch; handleInput raises it in
            // state 5 on any key.
            this.game.pendingSwitch = false;
            this.game.disposeScene(1);
            this.game.createScene(2);
            this.game.sceneId = 2;
            this.game.frameCounter = 0;
            this.game.stopMusic();

            //释放face资源
            leftPanel = null;
            rightPanel = null;
            headList = null;
            olympicSprite = null;
            lightImage = null;
            groundImage = null;
            tunnelImage = null;
            robotImage = null;
            mapFrame = null;
            betterImage = null;
        }
    }

    public final void reset() {
        if (Checks.isBlocked()) return;

        // Restarts at the loading state and zeroes the canvas frame counter; the other fields of
        // this scene keep their values.
        state = 0;
        subState = 0;
        game.frameCounter = 0;

    }

    // ===================================================================
    // public state control
    // ===================================================================

    public final void handleInput() {
        // -6 skips to the title image from any state except 0 and 5. It starts a new fill wipe
        // from the current frame and sets state 2, so pressing it during the post-loading wipe of
        // state 1 restarts that wipe and ends in state 5 instead of the dialogue.
        if (game.keyCode == -6) {
            // 左软键跳过演出, 过场后进入 state 5 (加载中不能跳)
            if (state != 5 && state != 0) {
                pendingIndex = 0;
                wipeDone = false;
                wipeDirection = -1;
                stateStartFrame = frameCount;
                state = 2;
            }
        }
        // After a skip, state is 2 here and no case below matches, so the same key is not also
        // taken as a dialogue key.
        switch (state) {
            case 4: // 确认类按键推进对话
                // leftPanel is non-null here because state 4 is only reached after loading has
                // passed idle tick 1; the window fits the drawn box, as the one computed in tick.
                int winY = topMargin + leftPanel.getHeight() + 8;
                int winW = screenWidth - 8;
                int winH = screenHeight - winY - 4 - topMargin;
                switch (subState) {
                    case 0:
                        break;
                    case 1:
                        // 53 and 56 are Canvas.KEY_NUM5 and KEY_NUM8; together with -5 and -2 they
                        // form the confirm set used by every paging subState.
                        if (game.keyCode == -5 || game.keyCode == 53 || game.keyCode == -2 || game.keyCode == 56)
                            if (Dialog.isLastPage()) {
                                // The full order is 0, 1, 12, 13, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11;
                                // subStates 0, 2, 4, 6, 8 and 12 advance in tick, the rest only on
                                // a confirm key here.
                                subState = 12;
                                stateStartFrame = frameCount;
                            } else
                                Dialog.scroll(1);
                        break;
                    case 2:
                        break;
                    case 3:
                        if (game.keyCode == -5 || game.keyCode == 53 || game.keyCode == -2 || game.keyCode == 56)
                            if (Dialog.isLastPage()) {
                                subState = 4;
                                // Starting the slide hands control to tick's subState 4, which
                                // moves the panels and then opens the next dialogue.
                                slideDirection = 1;
                                stateStartFrame = frameCount;
                            } else
                                Dialog.scroll(1);
                        break;
                    case 4:
                        break; // 滑动中
                    case 5:
                        if (game.keyCode == -5 || game.keyCode == 53 || game.keyCode == -2 || game.keyCode == 56)
                            if (Dialog.isLastPage()) {
                                subState = 6;
                                stateStartFrame = frameCount;
                                // This text is loaded together with the step change, so it shows
                                // during subState 6's 30-frame wait until tick replaces it; case 6
                                // ignores keys, so it cannot be paged meanwhile.
                                Dialog.setBox(4, winY, winW, winH, 255, 0, 0);
                                Dialog.setPagedText(Localizer.localize("FACE_DLG_4"), false);
                            } else
                                Dialog.scroll(1);
                        break;
                    case 6:
                        break;
                    case 7:
                        if (game.keyCode == -5 || game.keyCode == 53 || game.keyCode == -2 || game.keyCode == 56)
                            if (Dialog.isLastPage()) {
                                // The next text is loaded before the switch to subState 8, whose
                                // tick replaces it after 30 frames.
                                Dialog.setBox(4, winY, winW, winH, 255, 0, 0);
                                Dialog.setPagedText(Localizer.localize("FACE_DLG_5"), false);
                                subState = 8;
                                stateStartFrame = frameCount;
                            } else
                                Dialog.scroll(1);
                        break;
                    case 8:
                        break;
                    case 9:
                        if (game.keyCode == -5 || game.keyCode == 53 || game.keyCode == -2 || game.keyCode == 56)
                            if (Dialog.isLastPage()) {
                                subState = 10;
                                stateStartFrame = frameCount;
                            } else
                                Dialog.scroll(1);
                        break;
                    case 10:
                        // SubStates 10 and 11 show fixed images with no Dialog text, so any
                        // confirm key moves on without paging.
                        if (game.keyCode == -5 || game.keyCode == 53 || game.keyCode == -2 || game.keyCode == 56) {
                            subState = 11;
                            stateStartFrame = frameCount;
                        }
                        break;
                    case 11:
                        if (game.keyCode == -5 || game.keyCode == 53 || game.keyCode == -2 || game.keyCode == 56) {
                            // Starts the fill wipe only when none is running; either way state 2
                            // leads to state 5 once wipeDone is set.
                            if (pendingIndex == -1) {
                                pendingIndex = 0;
                                wipeDone = false;
                                wipeDirection = -1;
                                stateStartFrame = frameCount;
                            }
                            state = 2;
                        }
                        break;
                    case 12:
                        break;
                    case 13:
                        if (game.keyCode == -5 || game.keyCode == 53 || game.keyCode == -2 || game.keyCode == 56)
                            if (Dialog.isLastPage()) {
                                subState = 2;
                                stateStartFrame = frameCount;
                            } else
                                Dialog.scroll(1);
                        break;
                }
                break;

            case 5: //任意键
                // Any nonzero key code ends the scene; the actual switch waits for reloadAssets.
                if (game.keyCode != 0)
                    game.pendingSwitch = true;
                break;
        }
    }

    // ===================================================================
    // tick logic
    // ===================================================================

    public final void tick() {
        // Counts every tick in every state; timers compare it with stateStartFrame instead of
        // resetting it.
        frameCount++;

        switch (state) {
            case 0: { //loading images
                // Keeps the canvas animation and the result panel running so the loading screen
                // stays animated.
                game.tickAnimation();

                game.resultPanel.advance();

                try {
                    // Images load in three batches keyed on idle counts 1, 3 and 5, spreading the
                    // work over separate ticks; the null checks stop an image from being created
                    // twice if a count repeats.
                    switch (game.idleTicks) {
                        case 1:
                            if (introImage == null) introImage = Image.createImage("/face0.png");
                            if (introCaption == null)
                                introCaption = Image.createImage("/face1.png");
                            if (leftPanel == null) leftPanel = Image.createImage("/face/screen0.png");
                            if (rightPanel == null)
                                rightPanel = Image.createImage("/face/screen1.png");
                            if (headList == null) headList = Image.createImage("/face/headlist.png");
                            if (olympicSprite == null)
                                olympicSprite = Image.createImage("/face/olympic.png");
                            break;

                        case 3:
                            if (lightImage == null)
                                lightImage = Image.createImage("/face/thinkinglight.png");
                            if (groundImage == null)
                                groundImage = Image.createImage("/face/sportground.png");
                            if (tunnelImage == null)
                                tunnelImage = Image.createImage("/face/tunnel.png");
                            break;

                        case 5:
                            if (robotImage == null)
                                robotImage = Image.createImage("/robot.png");
                            if (mapFrame == null)
                                mapFrame = Image.createImage("/mapframe.png");
                            if (betterImage == null)
                                betterImage = Image.createImage("/better.png");
                            break;
                    }
                } catch (Exception ex1) {
                    // A failed load is only logged; loading still moves on to state 1 at the usual
                    // idle count.
                    System.out.println("load face res ERROR " + ex1);
                }

                // Loading ends at idle count 17: the canvas counters are reset and a fill wipe
                // starts, leading through state 1 into the dialogue.
                if (game.idleTicks >= 17) {
                    game.idleTicks = 0;
                    game.loadSubStep = -1;

                    // Starts the wipe only if none is pending, so stateStartFrame is not moved
                    // mid-wipe.
                    if (pendingIndex == -1) {
                        pendingIndex = 0;
                        wipeDone = false;
                        wipeDirection = -1;
                        stateStartFrame = frameCount;
                    }
                    state = 1;
                    break;
                }
                // From tick 15 the soft key labels are set and music resumes; between ticks 8 and
                // 14 loadSubStep counts up from -1 and the result panel sequence changes when it
                // reaches 0 and again at 11.
                if (game.idleTicks >= 15) {
                    // From idle count 15 until loading ends, each tick sets music 0 with loop
                    // count -1 and resumes it.
                    game.musicId = 0;
                    game.musicLoops = -1;
                    game.resumeMusic();
                } else if (game.idleTicks >= 8) {
                    if (++game.loadSubStep == 0)
                        game.resultPanel.setSequence(1, 0);
                    else if (game.loadSubStep == 11)
                        game.resultPanel.setSequence(0, 0);
                }
                break;
            }
            case 1: { // 过场结束后进入演出
                // wipeDone comes from drawWipe in an earlier paint; stateStartFrame is restamped
                // so subState 0 counts its delay from the end of the wipe.
                if (wipeDone) {
                    pendingIndex = -1;
                    state = 4;
                    stateStartFrame = frameCount;
                }
                break;
            }
            case 2: // 过场结束后进入 state 5
                // Unlike state 1, stateStartFrame is left alone here; state 5 times its blink with
                // introTimer.
                if (wipeDone) {
                    pendingIndex = -1;
                    state = 5;
                }
                break;
            case 3: // 空闲
                break;
            case 4: { //演出
                // The dialog window sits 4 px inside the frame drawn by drawCharacterSelect. The
                // frame runs from topMargin + panel height + 4 down to screenHeight - topMargin,
                // so winY is 4 below its top, x = 4 with winW leaves 4 px on each side, and winY +
                // winH = screenHeight - topMargin - 4.
                int winY = topMargin + leftPanel.getHeight() + 8;
                int winW = screenWidth - 8;
                int winH = screenHeight - winY - 4 - topMargin;
                switch (subState) {
                    case 0:
                        // Waits for more than 20 elapsed frames after the wipe before opening the
                        // first text.
                        if (frameCount - stateStartFrame > 20) {
                            Dialog.setBox(4, winY, winW, winH, 255, 0, 0);
                            Dialog.setPagedText(Localizer.localize("FACE_DLG_0"), false);
                            subState = 1;
                        }
                        break;

                    case 1: // 仅显示
                        break;
                    case 2:
                        if (frameCount - stateStartFrame > 25) {
                            Dialog.setBox(4, winY, winW, winH, 255, 0, 0);
                            Dialog.setPagedText(Localizer.localize("FACE_DLG_2"), false);
                            subState = 3;
                        }
                        break;
                    case 3: // 仅显示
                        break;

                    case 4: // 动画滑动
                        if (slideDirection == 1) {
                            // Steps 20 px per tick and clamps to screenWidth; e.g. if screenWidth
                            // were 240, it takes 12 ticks to go from 0 to 240.
                            if (slideOffset < screenWidth) slideOffset += 20;
                            if (slideOffset >= screenWidth) {
                                slideOffset = screenWidth;
                                slideDirection = 0;
                            }
                        }

                        // Mirrors the branch above, stepping back to 0 by the same 20 px.
                        if (slideDirection == -1) {
                            if (slideOffset > 0) slideOffset -= 20;
                            if (slideOffset <= 0) {
                                slideOffset = 0;
                                slideDirection = 0;
                            }
                        }

                        // Reached on the tick the slide clamps, so the next dialogue opens as soon
                        // as the panels stop.
                        if (slideDirection == 0) {
                            Dialog.setBox(4, winY, winW, winH, 255, 0, 0);
                            Dialog.setPagedText(Localizer.localize("FACE_DLG_3"), false);
                            subState = 5;
                        }
                        break;
                    case 5: // 仅显示
                        break;
                    case 6:
                        // Once 30 frames have passed, replaces the text that handleInput set on
                        // entering subState 6.
                        if (frameCount - stateStartFrame > 30) {
                            Dialog.setBox(4, winY, winW, winH, 255, 0, 0);
                            Dialog.setPagedText(Localizer.localize("FACE_DLG_6"), false);
                            subState = 7;
                        }
                        break;
                    case 7: // 仅显示
                        break;
                    case 8:
                        if (frameCount - stateStartFrame > 30) {
                            Dialog.setBox(4, winY, winW, winH, 255, 0, 0);
                            Dialog.setPagedText(Localizer.localize("FACE_DLG_7"), false);
                            subState = 9;
                        }
                        break;
                    case 9: // 仅显示
                        break;
                    case 10:
                        break;
                    case 11: // 仅显示
                        break;
                    case 12:
                        // Entered from subState 1; waits 20 frames, while paint blinks the ground
                        // image, before opening its text.
                        if (frameCount - stateStartFrame > 20) {
                            Dialog.setBox(4, winY, winW, winH, 255, 0, 0);
                            Dialog.setPagedText(Localizer.localize("FACE_DLG_1"), false);
                            subState = 13;
                        }
                        break;
                    case 13: // 仅显示
                        break;
                }
                break;
            }
            case 5:
                // Only advances the caption blink; leaving state 5 depends on input.
                introTimer++;
                break;
        }
    }

    // ===================================================================
    // paint
    // ===================================================================

    public final void paintScene(Graphics graphics) {
        // Paint follows the tick states; of this scene's fields it changes only wipeDone (in
        // drawWipe) and the head fields (in drawCharacterSelect).
        switch (state) {
            case 0:
                game.paintProgressBar(graphics);
                break;

            case 1: //黑幕过场
                // States 1 and 2 draw the same wipe; tick decides which state follows it.
                drawWipe(graphics, 0, 20, 2);
                break;

            case 2: //黑幕过场
                drawWipe(graphics, 0, 20, 2);
                break;

            case 3: //空闲
                break;

            case 4: //演出
            {
                // cx is 0 before the slide and screenWidth after it; in between, both panels are
                // drawn side by side, with the right panel's right edge at cx.
                int cx = this.slideOffset;

                // 黑底
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);

                // 背景面板, 随 slideOffset 滑动
                if (cx <= 0) {
                    // Anchor 20 is Graphics.TOP | LEFT, the anchor used for most images here.
                    graphics.drawImage(leftPanel, cx, topMargin, 20);
                } else if (cx >= screenWidth) {
                    graphics.drawImage(rightPanel, cx - rightPanel.getWidth(), topMargin, 20);
                } else {
                    graphics.drawImage(leftPanel, cx, topMargin, 20);
                    graphics.drawImage(rightPanel, cx - rightPanel.getWidth(), topMargin, 20);
                }

                switch (subState) {
                    case 0: // 闪烁的 olympic
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        // Visible on 4 of every 6 frames, where frameCount % 6 is 0 to 3.
                        if (frameCount % 6 < 4)
                            graphics.drawImage(olympicSprite, cx + faceOffsetX, topMargin + faceOffsetY, 20);
                        break;
                    case 1: case 5:
                    {
                        graphics.setClip(0, 0, screenWidth, screenHeight);

                        // The sprite follows cx, so it slides out with the left panel.
                        graphics.drawImage(olympicSprite, cx + faceOffsetX, topMargin + faceOffsetY, 20);

                        // 头像 + 对话框
                        drawCharacterSelect(graphics);

                        break;
                    }
                    case 2: {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(olympicSprite, cx + faceOffsetX, topMargin + faceOffsetY, 20);

                        // Head strips are bottom-aligned on this y, one pixel below the panels.
                        int headY = topMargin + leftPanel.getHeight() + 1;
                        drawHeadStrip(graphics, 1, screenWidth, headY);

                        // 闪烁的 thinkinglight
                        int lightY = 60;
                        // Lit only between 11 and 23 elapsed frames, when the elapsed count mod 8
                        // is below 4: frames 11 and 16 to 19 are lit, 12 to 15 and 20 to 23 are
                        // dark.
                        if (frameCount - stateStartFrame > 10 && frameCount - stateStartFrame < 24 && (frameCount - stateStartFrame) % 8 < 4) {
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            // Anchor 40 is BOTTOM | RIGHT, so the mirrored light ends 45 px from
                            // the right edge and 60 px above the panels' bottom.
                            graphics.drawRegion(lightImage, 0, 0, lightImage.getWidth(), lightImage.getHeight(), Sprite.TRANS_MIRROR, screenWidth - 45, topMargin + leftPanel.getHeight() - lightY, 40);
                        }
                        break;
                    }
                    case 3: {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(olympicSprite, cx + faceOffsetX, topMargin + faceOffsetY, 20);

                        // 头像 + 对话框
                        drawCharacterSelect(graphics);

                        //重置画布
                        graphics.setClip(0, 0, screenWidth, screenHeight);

                        break;
                    }
                    case 4:
                    {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(olympicSprite, cx + faceOffsetX, topMargin + faceOffsetY, 20);
                        break;
                    }
                    case 6:
                    {
                        // drawSpinningRing replaces this clip with its own 172 px band from
                        // topMargin, and the tunnel is drawn under that band; drawCharacterSelect
                        // then sets clips of its own.
                        graphics.setClip(0, topMargin, screenWidth, leftPanel.getHeight()); //裁剪图形

                        int ringY = topMargin + 86;
                        drawSpinningRing(graphics, 20, 120, ringY, 0xfdad21, 0xfee400);

                        int tunnelY = topMargin + 60;
                        // HCENTER | TOP centres the image on the screen's horizontal midpoint.
                        graphics.drawImage(tunnelImage, screenWidth >> 1, tunnelY, Graphics.HCENTER | Graphics.TOP);
                        drawCharacterSelect(graphics);

                        //重置画布
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        break;
                    }
                    case 7:
                    {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(tunnelImage, 10, topMargin + 20, 20);
                        drawCharacterSelect(graphics);
                        break;
                    }
                    case 8:
                    {
                        graphics.setClip(0, topMargin, screenWidth, leftPanel.getHeight()); //裁剪图形

                        int ringY = topMargin + 86;
                        drawSpinningRing(graphics, 20, 120, ringY, 0xfdad21, 0xfee400);

                        int robotY = topMargin + 60;
                        graphics.drawImage(robotImage, screenWidth >> 1, robotY, Graphics.HCENTER | Graphics.TOP);

                        drawCharacterSelect(graphics);

                        //重置画布
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        break;
                    }

                    case 9:
                    {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(tunnelImage, 10, topMargin + 20, 20);
                        graphics.drawImage(robotImage, screenWidth - 10 - robotImage.getWidth(), topMargin + 10, 20);
                        drawCharacterSelect(graphics);
                        break;
                    }
                    case 10: {
                        int headY = topMargin + leftPanel.getHeight() + 1;
                        // 大雄、静香、哆啦A梦 的头像
                        drawHeadStrip(graphics, 2, screenWidth - 60, headY);
                        drawHeadStrip(graphics, 1, screenWidth - 40, headY);
                        // Drawn last, so this head covers the overlapping parts of the two heads
                        // to its left.
                        drawHeadStrip(graphics, 0, screenWidth, headY);

                        // Same frame geometry as drawCharacterSelect, but with betterImage inside
                        // instead of Dialog pages.
                        Dialog.drawFrame(graphics, mapFrame, 0, topMargin + leftPanel.getHeight() + 4, screenWidth, screenHeight - leftPanel.getHeight() - 4 - topMargin*2);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(betterImage, 30, topMargin + leftPanel.getHeight() + 20, 20);

                        break;
                    }
                    case 11: {
                        int headY = topMargin + leftPanel.getHeight() + 1;
                        // 哆啦美、小夫、技安 的头像
                        drawHeadStrip(graphics, 3, screenWidth - 60, headY);
                        drawHeadStrip(graphics, 4, screenWidth - 40, headY);
                        // A pivot of screenWidth + 20 puts this head's rightmost 20 px past the
                        // screen edge.
                        drawHeadStrip(graphics, 5, screenWidth + 20, headY);

                        Dialog.drawFrame(graphics, mapFrame, 0, topMargin + leftPanel.getHeight() + 4, screenWidth, screenHeight - leftPanel.getHeight() - 4 - topMargin*2);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(betterImage, 30, topMargin + leftPanel.getHeight() + 20, 20);

                        break;
                    }
                    case 12:
                    {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(olympicSprite, cx + faceOffsetX, topMargin + faceOffsetY, 20);

                        // Measured from the step's start, so the blink phase restarts each time
                        // subState 12 begins.
                        if ((frameCount - stateStartFrame) % 6 < 4) { //闪烁
                            int boardY = topMargin + 60;
                            graphics.drawImage(groundImage, screenWidth >> 1, boardY, Graphics.HCENTER | Graphics.TOP);
                        }
                        break;
                    }
                    case 13:
                    {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(olympicSprite, cx + faceOffsetX, topMargin + faceOffsetY, 20);

                        int boardY = topMargin + 60;
                        graphics.drawImage(groundImage, screenWidth >> 1, boardY, Graphics.HCENTER | Graphics.TOP);
                        drawCharacterSelect(graphics);
                        break;
                    }
                }

                // 闪烁的跳过提示 (描边文字)
                if ((frameCount / 6) % 2 == 0) {
                    // The hint shows in alternating runs of 6 frames: drawn when frameCount / 6 is
                    // even, hidden when it is odd.
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setFont(SportsCanvas.smallFont);

                    int txt_y = screenHeight - 2;
                    // White copies offset by one pixel left, right, up and down form an outline
                    // under the black text drawn last at (2, txt_y); anchor 0x24 is BOTTOM | LEFT.
                    graphics.setColor(0xffffff);
                    graphics.drawString(Localizer.localize("face_skip"), 1, txt_y, 0x24);
                    graphics.drawString(Localizer.localize("face_skip"), 2, txt_y - 1, 0x24);
                    graphics.drawString(Localizer.localize("face_skip"), 3, txt_y, 0x24);
                    graphics.drawString(Localizer.localize("face_skip"), 2, txt_y + 1, 0x24);
                    graphics.setColor(0x0);
                    graphics.drawString(Localizer.localize("face_skip"), 2, txt_y, 0x24);
                }
                break;
            }

            case 5: { // drawFace()
                try {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(introImage, 0, 0, 20);

                    // introTimer % 10 / 5 is 0 for remainders 0 to 4, so the caption is drawn for
                    // 5 ticks and hidden for 5; the break leaves the switch before drawing it.
                    if (introTimer % 10 / 5 != 0) break;

                    // Anchor 33 is HCENTER | BOTTOM: the caption is centred with its bottom 22 px
                    // above the screen bottom.
                    graphics.drawImage(introCaption, screenWidth >> 1, SportsCanvas.screenHeight - 22, 33);
                } catch (Exception ex2) {
                    System.out.println("drawFace():" + ex2);
                }
                break;
            }
        }
    }


    // ===================================================================
    // draw helpers
    // ===================================================================

    private void drawHeadStrip(Graphics graphics, int charIndex, int pivotX, int pivotY) {
        // Draws nothing until headlist.png is loaded, or for a negative index such as an unmatched
        // speaker.
        if (headList == null) return;
        if (charIndex < 0 || charIndex >= headOffsets.length) return;

        // Each head spans from its offset to the next one; e.g. index 1 is 95 - 54 = 41 px wide,
        // and parts 6, 7 and 8 are 52 px each.
        int headW = headOffsets[charIndex + 1] - headOffsets[charIndex];
        int headH = headList.getHeight();
        // destY puts the head's bottom on pivotY.
        int destY = pivotY - headH;

        // The side is chosen by pivotX alone, so the same head faces opposite ways on the two
        // halves of the screen.
        if (pivotX < (screenWidth >> 1)) { // 左半屏: 镜像绘制, pivotX 为左边
            graphics.setClip(pivotX, destY, headW, headH);
            int srcX = headOffsets[charIndex];

            // drawRegion copies only this head's columns, mirrored, with its left edge at pivotX.
            graphics.drawRegion(headList, srcX, 0, headW, headH, Sprite.TRANS_MIRROR, pivotX, destY, 20);
        } else { // 右半屏: pivotX 为右边
            int moveDist = pivotX - headW;
            graphics.setClip(moveDist, destY, headW, headH);
            // Draws the whole strip, shifted so this head's source x lands on the clip's left
            // edge, while the clip hides its neighbours; e.g. index 0 with pivotX = screenWidth
            // shows columns 0 to 53 flush against the right edge.
            graphics.drawImage(headList, moveDist - headOffsets[charIndex], destY, 20);
        }
    }

    private void drawCharacterSelect(Graphics graphics) {
        // 按对话框当前说话人的名字选择头像
        int speaker;

        // The speaker name from Dialog is matched against seven fixed strings, giving indices 0 to
        // 6; an unmatched name gives -1 and no head, while null keeps the current head.
        String dialogTxt = Dialog.currentSpeaker();
        if (dialogTxt != null)
            speaker = dialogTxt.equals("哆啦A梦") ? 0 :

dialogTxt.equals("大雄") ? 1 :

dialogTxt.equals("静香") ? 2 :

dialogTxt.equals("哆啦美") ? 3 :

dialogTxt.equals("小夫") ? 4 : dialogTxt.equals("技安") ? 5 :

dialogTxt.equals("机器人") ? 6 :  -1;
        else
            speaker = selectedHead;

        // A new speaker restarts headX at the right edge.
        if (selectedHead != speaker) {
            selectedHead = speaker;
            headX = screenWidth;
        }

        int headY = topMargin + leftPanel.getHeight() + 1;
        // Index 6 is the first of three adjacent parts 6, 7 and 8, placed 20 px apart; the 52 px
        // parts overlap, and part 6, drawn last, lies on top.
        if (selectedHead != 6) {
            drawHeadStrip(graphics, selectedHead, headX, headY);
        } else if (headX < screenWidth >> 1) { // 机器人由三段拼成
            drawHeadStrip(graphics, selectedHead + 2, headX + 40, headY);
            drawHeadStrip(graphics, selectedHead + 1, headX + 20, headY);
            drawHeadStrip(graphics, selectedHead, headX, headY);
        } else {
            // In the right half the parts step leftward from headX, each using its pivot as a
            // right edge.
            drawHeadStrip(graphics, selectedHead + 2, headX - 40, headY);
            drawHeadStrip(graphics, selectedHead + 1, headX - 20, headY);
            drawHeadStrip(graphics, selectedHead, headX, headY);
        }

        // The frame is drawn after the heads and the pages after the frame, so the text sits on
        // top.
        Dialog.drawFrame(graphics, mapFrame, 0, topMargin + leftPanel.getHeight() + 4, screenWidth, screenHeight - leftPanel.getHeight() - 4 - topMargin*2);
        Dialog.drawPages(graphics, false, false);
    }

    private void drawWipe(Graphics graphics, int arg1, int arg2, int arg3) {
        graphics.setColor(0);
        graphics.setClip(0, 0, screenWidth, screenHeight);

        // speed * 2, stripeW = 20
        int stripeW = 20;
        // Evaluates to 2, so progress grows by 2 for each frame since stateStartFrame.
        int effectiveSpeed = Math.min(6, 2);
        int wipeProgress = (frameCount - stateStartFrame) * effectiveSpeed;

        // 完成阈值
        int maxStripes = screenWidth / stripeW + 1;
        // Done once progress passes maxStripes + 20; the last stripe, index maxStripes - 1, is
        // full at progress maxStripes + 19, so every stripe is solid first. E.g. if screenWidth
        // were 240, maxStripes is 13 and wipeDone sets 17 frames in, at progress 34.
        if (wipeProgress > maxStripes + stripeW) wipeDone = true;

        if (wipeDirection == -1) { // 逐条填黑
            // Stripe k starts at progress k and widens one pixel per progress unit up to 20, so
            // the left stripes fill first; at progress 10, stripe 0 is 10 wide, stripe 9 is 1 wide
            // and stripe 10 is 0.
            for (int stripe = 0; stripe < screenWidth / stripeW + 1; stripe++) {
                if (stripe > wipeProgress) break;
                int drawW = Math.min(stripeW, wipeProgress - stripe);
                graphics.fillRect(stripe * stripeW, 0, drawW, screenHeight);
            }
        } else if (wipeDirection == 1) { // 逐条揭开
            for (int stripe = 0; stripe < screenWidth / stripeW + 1; stripe++) {
                // The black part of stripe k starts at 20k + progress - k and runs to the stripe's
                // right end, so it narrows as progress grows and is skipped once that start passes
                // the end.
                int x = stripe * stripeW + (wipeProgress - stripe);
                if (x > (stripe + 1) * stripeW) continue;
                graphics.fillRect(x, 0, (stripe + 1) * stripeW - x, screenHeight);
            }
        }
    }

    /**
     * 20 个三角形组成的转环, 颜色按帧交替.
     */
    private void drawSpinningRing(Graphics graphics, int arg1, int arg2, int centerY, int arg3, int arg4) {
        // This clip replaces any clip set by the caller; the centre x is fixed at 120, and only
        // centerY comes from the arguments.
        graphics.setClip(0, topMargin, screenWidth, 172);

        int cx = 120;
        for (int seg = 0; seg < 20; seg++) {
            // Twenty 18-degree wedges starting at 90 degrees; each is a triangle from the centre
            // to two points from Trig, whose scale sets the ring's radius.
            int startAngle = seg * 360 / 20;
            int endAngle = (seg + 1) * 360 / 20;
            int startPointX = Trig.cos(90 + startAngle);
            // Sine is negated because screen y grows downward.
            int startPointY = -Trig.sin(90 + startAngle);
            // The last wedge closes on the first wedge's start point, the cos and sin of 90,
            // instead of 450 degrees.
            int endPointX = seg < 19 ? Trig.cos(90 + endAngle) : Trig.cos(90);
            int endPointY = seg < 19 ? -Trig.sin(90 + endAngle) : -Trig.sin(90);
            // Adding frameCount % 2 flips the parity each frame, so the two colours swap on every
            // frame and the ring appears to turn.
            if ((seg + frameCount % 2) % 2 == 0) graphics.setColor(0xfdad21);
            else graphics.setColor(0xfee400);
            graphics.fillTriangle(cx + startPointX, centerY + startPointY, cx + endPointX, centerY + endPointY, cx, centerY);
        }
    }

    /**
     * No commands are handled; input arrives through handleInput.
     */
    public final void onCommand(int command) {}
}
