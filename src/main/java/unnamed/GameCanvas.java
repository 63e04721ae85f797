/*
 * Runs the game on its own thread, started by startLoop. Each pass of run() advances the shared
 * GameState, does per-frame work for the loading (20) and gameplay (30) screens, repaints
 * synchronously through flush, and then handles any key that keyPressed stored in GameUtil,
 * branching on the integer screen and, for screen 40, on subScreen. paint branches on the same
 * screen values and hands drawing to GameMenu and Painter, caching the Graphics in static fields
 * for drawGrid and drawIntro. hideNotify and showNotify move the game between screens 30, 100 and
 * the pause screen 70, with savedScreen as the return point. The loop paces itself to at least 60
 * ms per frame and ends when quitRequested is set.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.XConnection;

/**
 * Screen values shared by run, update and paint: 0 intro logos, 10 music question, 11 intro image,
 * 20 loading, 30 gameplay, 40 menu family split by subScreen, 70 pause, 100 hidden during
 * gameplay, 101 exit, 9999 debug text.
 */
public final class GameCanvas extends FullCanvas implements Runnable {


    // Error string shown on the debug screen
    private String errorText = "";
    // Debug code for exception handling
    private int debugCode;

    // Current frame of the menu animation
    private byte animFrame;
    // Tick counter within the current animation frame
    private byte animTick;
    // Menu animation sprite
    private Sprite animation;
    // Intro tick counter, later the menu animation sequence (1 = menu ready)
    private int phase = -1;
    // Current screen state
    public int screen;
    // Screen to return to after pause
    public int savedScreen = 0;
    // Reference to the main MIDlet
    public XConnection midlet;
    // Intro image "cwa"
    public Image introImage;
    // Intro image "dangle"
    private Image dangleImage;
    // Game state canvas
    private GameMenu gameState;

    // Sub-state of screen 40 (0=menu, 2=confirm overwrite, 4=help, 5=credits)
    private int subScreen;

    // Game loop exit flag
    private boolean quitRequested = false;
    // Slot the help screen was opened with
    private byte helpSlot;

    // Frame timing
    private long frameStart = 0L;
    /**
     * Elapsed time of the current pass, measured after update, repaint and key handling. For
     * example, 45 ms of work leaves a 15 ms sleep.
     */
    private long frameTime = 0L;

    // Cached graphics + direct graphics
    private static Graphics screenGraphics;
    /**
     * Both statics are reassigned at the start of every paint call. drawGrid and drawIntro read
     * them directly, so they draw correctly only from inside paint, after setGraphics has run.
     */
    private static DirectGraphics directGraphics;

    // Full canvas with game loop thread
    public GameCanvas(XConnection midlet, String name) {
        this.midlet = midlet;
        // One GameMenu is created per canvas, with this canvas as its owner, and the same instance
        // serves every screen below.
        gameState = new GameMenu(this);
    }


    /**
     * The off-screen buffer is 196x228, larger than the 176x208 clip that paint uses, and its
     * Graphics is cached in GameMenu's static fields. drawIntro performs the same two steps inline
     * when the intro ends.
     */
    private static void createBuffer() {
        GameMenu.buff = Image.createImage(196, 228);
        GameMenu.bufferGraphics = GameMenu.buff.getGraphics();
    }

    // Starts the game loop thread
    public final void startLoop() {
        // run executes on the new thread. It loops until quitRequested is set and then calls
        // destroyApp on the MIDlet.
        new Thread(this).start();
    }

    // Resets stored records and the shared game state
    public static void resetGameState() {
        // Record access in mode 4 is the same call the loading screen makes when it completes. The
        // stored records are handled first, then the in-memory GameState.
        GameUtil.get().accessRecord(0, null, 4);
        GameState.get().reset();
    }

    // Game loop
    public final void run() {
        try {
            while (!quitRequested) {
                // The timestamp is taken before any work, so the pacing at the end of the pass
                // counts update, paint and input time.
                frameStart = System.currentTimeMillis();

                // GameState advances once per pass on every screen, whether or not a key is
                // pending.
                GameState.get().advance();

                switch (screen) {
                    case 20: {
                        // Loading screen: advance the progress timer
                        if (gameState.menuChoice == -1) {
                            // While menuChoice is -1, the timer is held at its maximum of 60 and
                            // the screen repaints at once. Otherwise the timer rises by one per
                            // pass, so at 60 ms per pass the bar needs at least 3.6 seconds to
                            // fill.
                            gameState.timer = 60;
                            flush();
                        } else if (gameState.timer < 60) {
                            gameState.timer++;
                        }

                        // Whenever menuChoice is -1 the timer is forced to 60 above, so with
                        // menuChoice at -1 this waits only for busy to reach 0.
                        if (gameState.busy == 0 && gameState.menuChoice == -1 && gameState.timer == 60) {
                            // Loading finished
                            GameUtil.get().accessRecord(0, null, 4);
                            gameState.nextScreen();
                        }
                        break;
                    }

                    case 30: {
                        // This per-frame gameplay update runs without input. Keys for the same
                        // screen go to gameState.tick in the key block.
                        gameState.updateMenu();
                        break;
                    }
                }

                // flush returns only after serviceRepaints has run paint, so each frame is drawn
                // from the state updated above before keys are processed.
                flush();

                // Process key events stored by keyPressed
                if (GameUtil.get().keyPending) {
                    // debugCode is appended to the text drawn by the 9999 debug screen and by
                    // paint's exception handler.
                    debugCode = 3;

                    switch (screen) {
                        case 10: {
                            // Music question screen
                            if (GameUtil.get().isFire() || GameUtil.get().isDown()) {
                                // Fire means yes: sound on, volume 30. Down means no: sound off,
                                // volume 0. The clearKeys after the if discards any other key
                                // without effect.
                                GameState.get().soundOn = GameUtil.get().isFire();
                                GameState.get().volume = (byte) (GameUtil.get().isFire() ? 30 : 0);
                                GameUtil.get().clearKeys();
                                gameState.start();
                            }
                            GameUtil.get().clearKeys();
                            break;
                        }

                        case 11: {
                            // Only Up leaves this screen, and keys are cleared only in that
                            // branch.
                            if (GameUtil.get().isUp()) {
                                GameUtil.get().clearKeys();
                                gameState.start();
                            }
                            break;
                        }

                        case 30: {
                            // Gameplay screen, update state
                            gameState.tick();
                            break;
                        }

                        case 40: {
                            switch (subScreen) {
                                case 0: {
                                    // Back skips the menu animation by jumping to phase 1, the
                                    // state in which paint draws the option bar. While phase is
                                    // still 0, every other key is ignored.
                                    GameUtil.get().clearKeys();
                                    if (GameUtil.get().isBack()) {
                                        // Skip animation
                                        animFrame = 0;
                                        animTick = 0;
                                        phase = 1;
                                    } else if (phase == 0) {
                                        break;
                                    }

                                    if (GameUtil.get().isUp()) {
                                        // Select item
                                        switch (gameState.menuTab) {
                                            case 0: {
                                                // Tab 0 starts a new game: it resets the game data,
                                                // zeroes the storage usage counter, then restartGame
                                                // switches to the loading screen. Left/Right clamps
                                                // the tab to at least 1 while gamestatus[0] is -1,
                                                // so tab 0 cannot be reached then.
                                                gameState.resetGame();
                                                System.gc();
                                                gameState.store.usedSpace = 0;
                                                restartGame();
                                                break;
                                            }
                                            case 1: {
                                            	// When gamestatus[0] is -1 the save happens at
                                            	// once. Otherwise the overwrite confirmation
                                            	// (subScreen 2) must be accepted first.
                                            	if(gameState.gamestatus[0]==-1)saveGame();
                                            else{
                                                // In subScreen 2, paint draws Text inside a frame,
                                                // and the answer is handled by the subScreen 2
                                                // branch below.
                                                subScreen = 2;
                                                gameState.Text = "\u0110i\u1ec1u n\u00e0y s\u1ebd x\u00f3a b\u1ecf t\u1ea5t c\u1ea3 c\u00e1c d\u1eef li\u1ec7u tr\u01b0\u1edbc \u0111\u00f3, b\u1ea1n c\u00f3 mu\u1ed1n ti\u1ebfp t\u1ee5c kh\u00f4ng?";
                                            }
                                            	break;
                                            }
                                            case 2:
                                            {GameState.get().setTrack(0);
                                            GameState.get().setDirty(true);
                                            	break;}
                                            // Help
                                            case 3: {
                                                // With slot 0, closing help returns to the main menu
                                                // instead of entering the game.
                                                openHelp(0);
                                                break;
                                            }

                                            case 4: { // credits
                                                subScreen = 5;
                                                gameState.showMessage("Vi\u1ec7t h\u00f3a: NORTHWIND", 163);
                                                break;
                                            }
                                            case 5: { // Exit game
                                                // Screen is set to 101 before destroyApp, so any
                                                // paint that runs afterwards also takes the exit
                                                // branch, which calls destroyApp again.
                                                screen = 101;
                                                midlet.destroyApp(true);
                                                break;
                                            }
                                        }
                                    } else if (GameUtil.get().isLeftOrRightPressed()) {
                                        // Next menu tab
                                        gameState.menuTab = GameUtil.get().clampIndex(gameState.menuTab,
                                                gameState.gamestatus[0] == -1 ? 1 : 0,
                                                gameState.options.length - 1);
                                    }
                                    break;
                                }

                                case 2: {
                                    // Confirm overwrite screen
                                    if (GameUtil.get().isUp()) {
                                        // Up accepts the overwrite. saveGame clears text0 whether
                                        // or not the save succeeds.
                                        saveGame();
                                    } else if (GameUtil.get().isDown()) {
                                        // Down cancels and returns to the option bar of the main
                                        // menu.
                                        subScreen = 0;
                                        gameState.text0 = null;
                                    }
                                    GameUtil.get().clearKeys();
                                    break;
                                }

                                case 4: {
                                    // Help screen: close or turn pages
                                    if (GameUtil.get().isDown()) {
                                        // text0 must be non-null whenever subScreen is 4,
                                        // because paint reads its length. It is cleared here only
                                        // together with leaving that sub-state.
                                        gameState.text0 = null;
                                        // Help opened with slot 1 continues into the game
                                        if (helpSlot == 1) {
                                            // menuTab and selectedIndex are set before loadLevel,
                                            // which receives menuTab, so this path always loads
                                            // the level for tab 1. Closing help with slot 0
                                            // instead reopens the menu and sets List_Lvl[0][0] to
                                            // 3.
                                            screen = 30;
                                            gameState.setStage(0);
                                            gameState.setCount(3);
                                            gameState.menuTab = 1;
                                            gameState.selectedIndex = 3;
                                            gameState.loadLevel(gameState.menuTab);
                                        } else {
                                            openMainMenu();
                                            gameState.List_Lvl[0][0] = 3;
                                        }
                                    } else if (GameUtil.get().isUpDownPressed()) {
                                        // Drag scroll
                                        gameState.pageIndex = GameUtil.get().clampIndex(gameState.pageIndex, 0,
                                                gameState.pageCount - 1);
                                    } else if (GameUtil.get().isLeftOrRightPressed()) {
                                        // Page scroll
                                        gameState.pageIndex = GameUtil.get().clampIndex(gameState.pageIndex, 0,
                                                gameState.pageCount - 1);
                                    }
                                    // Keys are cleared after each press on the help screen, so one
                                    // press moves at most one page.
                                    GameUtil.get().clearKeys();
                                    break;
                                }

                                case 5: {
                                    // Credits dialog
                                    if (GameUtil.get().isDown()) {
                                        // Down closes the credits through gameState.start.
                                        GameUtil.get().clearKeys();
                                        gameState.start();
                                    }
                                    break;
                                }
                            }
                            break;
                        }

                        case 70: {
                            // Pause screen: back returns to saved screen
                            if (GameUtil.get().isBack()) {
                                // savedScreen was recorded by hideNotify. Marking GameState dirty
                                // on resume uses the same call that menu tab 2 makes.
                                screen = savedScreen;
                                GameState.get().setDirty(true);
                            }
                            GameUtil.get().clearKeys();
                            break;
                        }

                        case 101: {
                            // Exit confirm dialog
                            if (GameUtil.get().isFire()) {
                                // Setting the flag ends the while loop after this pass, and the
                                // thread then calls destroyApp.
                                quitRequested = true;
                            } else if (GameUtil.get().isDown()) {
                                // Down returns to the menu with phase 1, so the animation is not
                                // replayed and the option bar shows at once.
                                screen = 40;
                                phase = 1;
                            }
                            GameUtil.get().clearKeys();
                            break;
                        }
                    }
                }

                // endFrame runs on every pass, after key handling and before pacing.
                GameUtil.get().endFrame();

                // Frame rate limiting: at least 60 ms per frame
                frameTime = System.currentTimeMillis() - frameStart;
                // A positive frameDelay replaces the normal pacing for one pass and is then reset
                // to 0. Otherwise the thread sleeps for the rest of 60 ms; once the work takes 60
                // ms or more, it does not sleep at all.
                if (GameUtil.get().frameDelay > 0) {
                    Thread.sleep((long) GameUtil.get().frameDelay);
                    GameUtil.get().frameDelay = 0;
                } else if (frameTime < 60L) {
                    Thread.sleep(60L - frameTime);
                }
            }
        } catch (Exception e) {
            // The exception text, prefixed with r, is kept in errorText for the 9999 debug screen.
            // The thread then waits in a loop polling isBack before it reaches destroyApp.
            errorText = "r" + e.toString();
            e.printStackTrace();
            // Wait for back key
            while (!GameUtil.get().isBack()) {
                // spin
            }
        }
        // This is reached both after a normal quit and after Back is pressed following an
        // exception.
        midlet.destroyApp(true);
    }

    // Loads the menu animation and restarts it
    public final void initAnimation() {
        if (animation == null) {
            // The sprite is loaded once and reused on later calls. restartGame sets it to null, so
            // the next call loads it again.
            animation = GameUtil.get().loadSprite("data/fm", false);
        }
        animTick = 0;
        animFrame = 0;
        // Phase 0 plays the sprite's opening sequence. advanceAnimation switches to phase 1 once
        // that sequence ends.
        phase = 0;
    }

    // Update menu animation frame
    private void advanceAnimation() {
        // frameAt(phase, animFrame, 1) is used as the frame's duration in ticks. With a value of
        // 2, ticks 1 and 2 keep the frame and tick 3 moves to the next one. After the last frame
        // of sequence 0 the phase becomes 1, and sequence 1 then loops from frame 0.
        if (++animTick > animation.frameAt(phase, animFrame, 1)) {
            animTick = 0;
            if (++animFrame >= animation.frameCount(phase)) {
                animFrame = 0;
                if (phase == 0) {
                    phase = 1;
                }
            }
        }
    }

    // Go to main menu
    public final void openMainMenu() {
        // Resetting subScreen to 0 means no help, dialog or credits state carries over into the
        // menu.
        GameState.get().setTrack(7);
        GameState.get().setDirty(false);
        screen = 40;
        subScreen = 0;
    }

    // Force repaint
    public final void flush() {
        repaint();
        // serviceRepaints blocks until the pending paint completes, so callers can rely on the
        // screen being drawn when flush returns.
        serviceRepaints();
    }

    // Drawing helpers

    private static void setGraphics(Graphics g) {
        screenGraphics = g;
        // directGraphics is derived anew from the Graphics passed to each paint. The one from an
        // earlier call is not reused.
        directGraphics = DirectUtils.getDirectGraphics(screenGraphics);
        GameMenu.g = screenGraphics;
        DirectUtils.getDirectGraphics(GameMenu.g);
        
        Painter.begin();
        // Painter is reset and pointed at this call's screen Graphics before any branch draws.
        Painter.setGraphics(screenGraphics);
    }

    // Main painting method
    public final void paint(Graphics g) {
        // Cache graphics for helpers
        setGraphics(g);

        g.setFont(GameUtil.get().font);
        
        // All drawing is clipped to 176x208, the display area that every coordinate below assumes,
        // with centre point 88,104.
        g.setClip(0, 0, 176, 208);

        // An exception in any branch is caught below and its text drawn, so it does not propagate
        // out of paint.
        try {
            switch (screen) {
                case 0: {
                    // Intro logos
                    drawIntro();
                    break;
                }

                case 10: {
                    // Music question screen
                    Painter.begin();
                    // fillRect takes the colour first, as drawIntro's 0xFFFFFF fill shows, so this
                    // clears the whole screen to black.
                    Painter.fillRect(0, 0, 0, 176, 208);
                    Painter.begin();
                    
                    // Anchor 17 is HCENTER|TOP, centring the question lines on x 88. The two
                    // labels at y 201 use 36 (BOTTOM|LEFT) at x 4 and 40 (BOTTOM|RIGHT) at x 172,
                    // placing them in the bottom corners.
                    Painter.drawString("B\u1ea1n c\u00f3 mu\u1ed1n b\u1eadt nh\u1ea1c kh\u00f4ng?", 88, 91, 17, 0, 0);
                    Painter.begin();
                    Painter.drawString("(T\u1eaft nh\u1ea1c tr\u00f2 ch\u01a1i s\u1ebd nhanh h\u01a1n)", 88, 104, 17, 5, 0);
                    Painter.begin();
                    Painter.drawString("C\u00f3", 4, 201, 36, 0, 0);
                    Painter.begin();
                    Painter.drawString("Kh\u00f4ng", 172, 201, 40, 0, 0);
                    break;
                }

                case 11: {
                    Painter.begin();
                    // The intro image is drawn full-frame from the top-left corner.
                    Painter.drawImage(introImage, 0, 0, 0);
                    break;
                }

                case 20: {
                    // Loading screen
                	gameState.drawHud(true, gameState.timer, 30, 170, 116);
                    break;
                }

                case 30: {
                    gameState.drawScreen(g);
                    break;
                }

                case 40:{
                	switch (subScreen) {
                    case 0: {
                    	 // Main menu: animation and selected option
                    	
                        Painter.begin();
                        Painter.fillRect(0, 0, 0, 176, 208);
                        // The sprite frame comes from frameAt with index 0, the same lookup
                        // advanceAnimation reads with index 1 for timing. The animation advances
                        // from paint, so its speed follows the repaint rate.
                        Painter.begin().drawSprite(animation, animation.frameAt(phase, animFrame, 0), 88, 104, 0);
                        advanceAnimation();
                        // Option bar
                        if(phase == 1){
                        	Painter.begin().drawBox(44, 189, 88, 19, 0);
                        	if( gameState.menuTab == 2)
                        	{
                        		 // The volume is drawn only while tab 2 is selected.
                        		 Painter.begin().drawValueBar(94, 189, GameState.get().volume, true);
                        	}
                        	
                        	// Anchor 33 is HCENTER|BOTTOM, so the selected option's name sits
                        	// centred on the bar with its baseline at y 202.
                        	Painter.begin().drawString(gameState.options[gameState.menuTab], 88, 202, 33, 3, 1);
                        	
                            Painter.begin().drawArrows( 88, 195, 39, true, true);
                            
                            Painter.begin().commit(true, false);
                        }else{
                        // This hint is shown only while the opening sequence (phase 0) is still
                        // playing.
                        Painter.begin().drawString("Nh\u1ea5n n\u00fat 0 \u0111\u1ec3 b\u1ecf qua", 88, 203, 33, 1, 2);
                        }
                        break;
                    }
                    case 2: {
                        // Confirm overwrite
                        Painter.begin();
                        Painter.drawFrame(0, 157, 176, 34);
                        
                        // The overwrite warning stored in Text is wrapped inside the frame drawn
                        // just above, starting at y 159.
                        GameMenu.drawWrappedText(this.gameState.Text, 88, 159, 13, 3);
                        
                        
                        Painter.begin().commit(true, true);
                        
                        break;
                    }
                    case 4: {
                    	 // Help text screen, paged
                        Painter.begin();
                        Painter.drawBox(0, 0, 176, 208, 2);
                        
                        byte i = (byte) (gameState.pageSize * gameState.pageIndex);
                        for (; i < gameState.pageSize * gameState.pageIndex + gameState.pageSize
                                && i < gameState.text0.length; i++) {
                           Painter.begin().drawString(gameState.text0[i].toString(), 88, 10 + 15 * (i - gameState.pageSize * gameState.pageIndex), 17, 3, 0);
                        }

                        if (gameState.text0.length > gameState.pageSize) {
                            // The page count is a ceiling division, computed here rather than in
                            // the key handler. For example, 25 lines / 11 gives 2 with remainder
                            // 3, so 3 pages and an indicator such as "1/3".
                            gameState.pageCount = (byte) (gameState.text0.length / gameState.pageSize +
                                    (gameState.text0.length % gameState.pageSize != 0 ? 1 : 0));
                            Painter.begin();
                            Painter.drawString((gameState.pageIndex + 1) + "/" + gameState.pageCount, 88, 206, 33, 3, 0);
                            Painter.begin().drawArrows( 88, 196, 39, true, true);
                        } else {
                            // When all lines fit on one page, pageCount is 1, so the scroll
                            // branches in run keep pageIndex at 0.
                            gameState.pageCount = 1;
                        }
                        Painter.begin().commit(false, true);
                        break;
                    }

                	
                	 case 5: {
                        // Credits
                    	Painter.begin();
                        Painter.drawBox(0, 0, 176, 208, 2);
                    	// The frame is committed before the credit lines, so the lines are drawn
                    	// after the commit.
                    	Painter.begin().commit(false, true);
                    	
                    	Painter.begin().drawString("Nh\u00e0 ph\u00e1t tri\u1ec3n: ", 88, 26, 17, 3, 0);
                        Painter.begin().drawString("NORTHWIND", 88, 39, 17, 3, 0);
                    	Painter.begin().drawString("D\u1ecbch v\u1ee5 ch\u0103m s\u00f3c kh\u00e1ch h\u00e0ng", 88, 52, 17, 3, 0);
                    	Painter.begin().drawString("000-00000000" , 88, 65, 17, 3, 0);
                    
                    	
                        break;
                    }
                }
                	break;
                }
                case 60: {
                    break;
                }

                case 70: {
                    // Pause screen: background + text
                	drawGrid();
                	 Painter.begin().drawBox(-5, 169, 186, 39, 3);
                	 
             
                	GameMenu.drawWrappedText("Tr\u00f2 ch\u01a1i t\u1ea1m d\u1eebng, Nh\u1ea5n n\u00fat 0 \u0111\u1ec3 quay l\u1ea1i.", 88, 180, 12, 3);

                    break;
                }

                case 101: {
                    // Reaching screen 101 during paint also calls destroyApp.
                    midlet.destroyApp(true);
                    break;
                }

                case 9999: {
                    // Debug output
                    g.setColor(0xFF0000);
                    // errorText is drawn three times, at x 0, -128 and -256, so a message too long
                    // for 176 px shows its later parts on the following rows.
                    g.drawString(screen + " " + debugCode + ":" + errorText, 0, 20, 20);
                    g.drawString(errorText, -128, 40, 20);
                    g.drawString(errorText, -256, 60, 20);
                    g.drawString("   " + GameMenu.currentScreen, 0, 80, 20);
                    break;
                }
            }
        } catch (Exception e) {
            // Clip and colour are reset before the error text is drawn, because the failing branch
            // may have left either changed. debugCode and screen are appended to the text.
            g.setClip(0, 0, 176, 208);
            g.setColor(0);
            e.printStackTrace();
            g.drawString(e.toString() + debugCode + "game" + screen, 20, 20, 20);
        }
    }

    // Key handling

    // Go to pause screen when hidden
    public final void hideNotify() {
        // Dropping the pending key means a press from before the canvas was hidden is not handled
        // after it returns.
        GameUtil.get().keyPending = false;
        if (screen == 30) {
            // Gameplay moves to 100, which paint has no branch for, so nothing is drawn. Other
            // screens go to pause, and savedScreen keeps the return point unless the game is
            // already paused, so 70 never becomes its own return target.
            screen = 100;
        } else {
            // Other screens: save current screen as return point
            if (screen != 70) {
                savedScreen = screen;
            }
            screen = 70;
        }
        // GameState is reset each time the canvas is hidden.
        GameState.get().reset();
    }

    // Resume after being hidden
    public final void showNotify() {
        if (screen == 100) {
            // Was in game: back to game
            screen = 30;
            if (GameMenu.currentScreen != 98) {
                savedScreen = GameMenu.currentScreen;
            }
            GameMenu.currentScreen = 98;
        } else if (screen != 70) {
            if (GameMenu.currentScreen != 99) {
                // Screens other than 100 and 70 only clear the dirty flag, and only while
                // GameMenu.currentScreen is not 99. The pause screen stays until Back is pressed.
                GameState.get().setDirty(false);
            }
        }
    }

    // Store pressed key in GameUtil.keyCode
    public final void keyPressed(int keyCode) {
        // Remap phone keys to game keys
        if (keyCode == 50) {
            // Codes 50, 52, 54 and 56 are MIDP's KEY_NUM2, KEY_NUM4, KEY_NUM6 and KEY_NUM8, so the
            // number pad steers like the direction keys.
            keyCode = -1; // UP
        } else if (keyCode == 52) {
            keyCode = -3; // LEFT
        } else if (keyCode == 54) {
            keyCode = -4; // RIGHT
        } else if (keyCode == 56) {
            keyCode = -2; // DOWN
        }
        // Only the latest key is stored. A second press before the loop handles the first replaces
        // its code.
        GameUtil.get().keyPending = true;
        GameUtil.get().keyCode = keyCode;
    }

    // Clears the pressed keys
    public final void keyReleased(int keyCode) {
        // Every release clears the stored key state, whichever key was released.
        GameUtil.get().clearKeys();
    }

    // Maps a pending key to the current screen's logic
    private final void update() {
        // Performs the same key dispatch as the key block in run, returning early in several
        // branches where run uses break.
        debugCode = 3;

        switch (screen) {
            case 10: {
                // Music question screen
                if (GameUtil.get().isFire() || GameUtil.get().isDown()) {
                    // Fire turns sound on at volume 30, and Down turns it off at volume 0.
                    GameState.get().soundOn = GameUtil.get().isFire();
                    GameState.get().volume = (byte) (GameUtil.get().isFire() ? 30 : 0);
                    GameUtil.get().clearKeys();
                    gameState.start();
                }
                GameUtil.get().clearKeys();
                return;
            }

            case 11: {
                if (GameUtil.get().isUp()) {
                    GameUtil.get().clearKeys();
                    gameState.start();
                    return;
                }
                break;
            }

            case 30: {
                // Gameplay screen, update state
                gameState.tick();
                return;
            }

            case 40: {
                switch (subScreen) {
                    case 0: {
                        GameUtil.get().clearKeys();
                        // Back skips to phase 1. Without Back, nothing but Back is handled while
                        // phase is 0.
                        if (GameUtil.get().isBack()) {
                            // Skip animation
                            animFrame = 0;
                            animTick = 0;
                            phase = 1;
                        } else if (phase == 0) {
                            return;
                        }

                        if (GameUtil.get().isUp()) {
                            // Select item
                            switch (gameState.menuTab) {
                                case 0: {
                                	
                                    gameState.resetGame();
                                    System.gc();
                                    gameState.store.usedSpace = 0;
                                    restartGame();
                                    break;
                                }
                                case 1: {
                                	// With gamestatus[0] at -1 the save starts at once. Otherwise
                                	// subScreen 2 asks for confirmation first.
                                	if(gameState.gamestatus[0]==-1)saveGame();
                                    else{
                                        subScreen = 2;
                                        gameState.Text = "\u0110i\u1ec1u n\u00e0y s\u1ebd x\u00f3a b\u1ecf t\u1ea5t c\u1ea3 c\u00e1c d\u1eef li\u1ec7u tr\u01b0\u1edbc \u0111\u00f3, b\u1ea1n c\u00f3 mu\u1ed1n ti\u1ebfp t\u1ee5c kh\u00f4ng?";
                                    }
                                	break;
                                }
                                case 2:
                                {GameState.get().setTrack(0);
                                GameState.get().setDirty(true);
                                	break;}
                                // Help
                                case 3: {
                                    openHelp(0);
                                    break;
                                }

                                case 4: {
                                    subScreen = 5;
                                    gameState.showMessage("Vi\u1ec7t h\u00f3a: NORTHWIND", 163);
                                    break;
                                }
                                case 5: {
                                    // Exit game
                                    screen = 101;
                                    midlet.destroyApp(true);
                                    break;
                                }
                            }
                        } else if (GameUtil.get().isLeftOrRightPressed()) {
                            // Next menu tab
                            gameState.menuTab = GameUtil.get().clampIndex(gameState.menuTab,
                                    gameState.gamestatus[0] == -1 ? 1 : 0,
                                    gameState.options.length - 1);
                        }
                        return;
                    }

                    case 2: {
                        // Confirm overwrite screen
                        if (GameUtil.get().isUp()) {
                            // Up confirms the overwrite and Down returns to the menu.
                            saveGame();
                        } else if (GameUtil.get().isDown()) {
                            subScreen = 0;
                            gameState.text0 = null;
                        }
                        GameUtil.get().clearKeys();
                        break;
                    }

                    case 4: {
                        // Help screen: close or turn pages
                        if (GameUtil.get().isDown()) {
                            // Leaving help clears text0 first, because paint reads its length
                            // while subScreen is 4.
                            gameState.text0 = null;
                            // Help opened with slot 1 continues into the game
                            if (helpSlot == 1) {
                                screen = 30;
                                gameState.setStage(0);
                                gameState.setCount(3);
                                gameState.menuTab = 1;
                                gameState.selectedIndex = 3;
                                gameState.loadLevel(gameState.menuTab);
                            } else {
                                openMainMenu();
                                gameState.List_Lvl[0][0] = 3;
                            }
                        } else if (GameUtil.get().isUpDownPressed()) {
                            // Drag scroll
                            gameState.pageIndex = GameUtil.get().clampIndex(gameState.pageIndex, 0,
                                    gameState.pageCount - 1);
                        } else if (GameUtil.get().isLeftOrRightPressed()) {
                            // Page scroll
                            gameState.pageIndex = GameUtil.get().clampIndex(gameState.pageIndex, 0,
                                    gameState.pageCount - 1);
                        }
                        GameUtil.get().clearKeys();
                        break;
                    }

                    case 5: {
                        // Credits dialog
                        if (GameUtil.get().isDown()) {
                            GameUtil.get().clearKeys();
                            gameState.start();
                        }
                        break;
                    }
                }
                break;
            }

            case 70: {
                // Pause screen: back returns to saved screen
                if (GameUtil.get().isBack()) {
                    // The screen recorded by hideNotify is restored, and GameState is marked
                    // dirty.
                    screen = savedScreen;
                    GameState.get().setDirty(true);
                }
                GameUtil.get().clearKeys();
                break;
            }

            case 101: {
                // Exit confirm dialog
                if (GameUtil.get().isFire()) {
                    // Fire stops the loop, and Down reopens the menu with the animation skipped.
                    quitRequested = true;
                } else if (GameUtil.get().isDown()) {
                    screen = 40;
                    phase = 1;
                }
                GameUtil.get().clearKeys();
                break;
            }
        }
    }

    // Exit the application
    private void quit() {
        // Follows the same steps as menu tab 5: set screen 101, then call destroyApp.
        screen = 101;
        midlet.destroyApp(true);
    }

    // Draws the diamond pattern background
    public static void drawGrid() {
    	Painter.begin();
        // Tiles 9 columns by 11 rows of 20 px cells, covering 180x220, which fills the 176x208
        // clip. Each cell holds a diamond with corners at 0,10, 10,0, 20,10 and 10,20. The origin
        // is shifted to the cell and shifted back afterwards, so it ends where it started.
        Painter.clear();
        
        int[] xs = {0, 10, 20, 10};
        int[] ys = {10, 0, 10, 20};
        for (byte row = 0; row < 11; row++) {
            for (byte col = 0; col < 9; col++) {
                screenGraphics.translate(col * 20, row * 20);
                directGraphics.fillPolygon(xs, 0, ys, 0, 4, 0xFF4FC7FF);
                screenGraphics.translate(col * -20, row * -20);
            }
        }
    }

    // Draw the two intro logos, then move on to the music question
    private void drawIntro() {
        // phase counts paints here. Calls 0 to 14 show the dangle image on white, and calls 15 to
        // 30 show the intro image on black. The next call releases both images, creates the
        // off-screen buffer and moves on to screen 10. Since run repaints about every 60 ms, each
        // logo stays up for roughly a second.
        if (phase >= 0 && phase < 15) {
            if (phase == 0) {
                introImage = null;
                // Both images are loaded only on the first call, when phase is 0.
                introImage = GameUtil.get().loadImage("cwa");
                dangleImage = GameUtil.get().loadImage("dangle");
            }
            
           Painter.begin();
            Painter.fillRect(0xFFFFFF, 0, 0, 176, 208);
            screenGraphics.drawImage(dangleImage, 88, 104, 3);
            
            
        } else if (phase >= 15 && phase <= 30) {
        	Painter.begin();
        	Painter.fillRect(0, 0, 0, 176, 208);
            screenGraphics.drawImage(introImage, 88, 104, 3);
        } else if (phase > 30) {
            introImage = null;
            dangleImage = null;
            gameState.introTicks = 0;
            screen = 10;
            GameMenu.buff = Image.createImage(196, 228);
            GameMenu.bufferGraphics = GameMenu.buff.getGraphics();
        }
        phase++;
    }

    // Open the help screen
    public final void openHelp(int slot) {
        screen = 40;
        subScreen = 4;
        helpSlot = (byte) slot;
        // Eleven lines per page match the 15 px rows that paint draws from y 10.
        gameState.pageSize = 11;
        gameState.loadTexts(GameMenu.loadString("data/help_d.t"), 150, 0);
    }

    private void saveGame()
    {
   	 // The game is reset first. The save goes ahead only when record access in mode 5 returns
   	 // null: it clears usage, accesses mode 3, saves all data, writes gamestatus with mode 2 and
   	 // key 10, restarts, then flushes slot 1. Any other result shows a message instead.
   	 gameState.resetGame();
		if(GameUtil.get().accessRecord(0, null, 5) == null)
		{
		  System.gc();
		  gameState.store.usedSpace = 0;
		  GameUtil.get().accessRecord(0, null, 3);
		  gameState.saveAll();
			GameUtil.get().accessRecord(10, gameState.gamestatus, 2);
		  restartGame();
		  gameState.store.flushSlot(1);
		}
		else
		{
		  gameState.showMessage("Kh\u00f4ng gian l\u01b0u tr\u1eef kh\u00f4ng \u0111\u1ee7!", 0);
		}
		// text0 is cleared on both outcomes, so the help and confirm states leave no text behind.
		gameState.text0 = null;
    }
    
    public final void restartGame()
    {
   	 // The loading screen starts with an empty bar, and dropping the sprite makes initAnimation
   	 // reload it later.
   	 screen = 20;
          gameState.timer = 0;
          animation = null;
          gameState.prepare();
          gameState.store.load();
          // The order matters: selectedSlot takes the old lastSlot before lastSlot is replaced by
          // setting 5 and the store is synced.
          gameState.store.selectedSlot = gameState.store.lastSlot;
          gameState.store.lastSlot = (byte)GameUtil.get().readSetting(5);
          gameState.store.sync();
          // The loading screen is drawn once before the LoadTask is constructed with gameState and
          // 0. The task object is not kept.
          flush();
          new LoadTask(gameState,0);
    }
}
