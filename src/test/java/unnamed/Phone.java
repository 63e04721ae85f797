package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The game started by its MIDlet in MicroEmulator without a window, once per test JVM. */
final class Phone {

    static GameCanvas canvas;
    static GameMenu menu;

    interface Condition {
        boolean holds() throws Exception;
    }

    static GameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "main.XConnection"});
            waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
            canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            menu = (GameMenu) get(canvas, "gameState");
        }
        return canvas;
    }

    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on screen " + canvas.screen + "." + subScreen() + ", in game "
                        + GameMenu.currentScreen);
            }
            Thread.sleep(10);
        }
    }

    // Presses a key as the phone does and waits until the game loop has taken it and handled it
    static void press(int key, Condition handled) throws Exception {
        canvas.keyPressed(key);
        waitFor(() -> !GameUtil.keyPending);
        waitFor(handled);
    }

    // Presses a key that changes nothing on screen: waits for one frame of the loop to pass over it
    static void pressIdle(int key) throws Exception {
        canvas.keyPressed(key);
        waitFor(() -> !GameUtil.keyPending);
        Thread.sleep(150);
    }

    /**
     * To the main menu, its animation skipped: from the start past the music question (sound on),
     * or from the in-game menu through the system tab.
     */
    static GameCanvas mainMenu() throws Exception {
        start();
        waitFor(() -> canvas.screen == 10 || canvas.screen == 30 || canvas.screen == 40);
        if (canvas.screen == 10) {
            press(-5, () -> canvas.screen == 40);
        } else if (canvas.screen == 30) {
            systemItem(1);
            press(-5, () -> canvas.screen == 40);
        }
        press(48, () -> (Integer) get(canvas, "phase") == 1);
        return canvas;
    }

    // Left or right on the main menu until the option is selected
    static void selectOption(int tab) throws Exception {
        while (menu.menuTab != tab) {
            int from = menu.menuTab;
            press(tab < from ? -3 : -4, () -> menu.menuTab != from);
        }
    }

    // From the in-game menu: the system tab's item, selected
    static void systemItem(int item) throws Exception {
        if (menu.settingTab == 0) {
            press(-4, () -> menu.settingTab == 1);
        }
        while (menu.settingIndex != item) {
            int from = menu.settingIndex;
            press(item < from ? -1 : -2, () -> menu.settingIndex != from);
        }
    }

    /** New game from the main menu, confirming the overwrite question if a game is saved. */
    static void newGame() throws Exception {
        selectOption(1);
        press(-5, () -> canvas.screen == 30 || subScreen() == 2);
        if (canvas.screen != 30) {
            press(-1, () -> canvas.screen == 30);
        }
    }

    /**
     * Ends the game loop, as its exit screen does, so that the test drives the frames and draws
     * itself; the MIDlet ends with it.
     */
    static void stopLoop() throws Exception {
        start();
        set(canvas, "quitRequested", true);
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof main.XConnection));
    }

    /** The gameplay screen on its in-game menu with a fresh game, the game loop ended. */
    static GameMenu gameplay() throws Exception {
        stopLoop();
        menu.resetGame();
        menu.prepare();
        menu.nextScreen();
        return menu;
    }

    // A key on the gameplay screen, as GameCanvas hands it on
    static void key(int code) {
        GameUtil.keyCode = code;
        GameUtil.keyPending = true;
        menu.tick();
    }

    // One frame of the gameplay screen, as GameCanvas runs it: update, paint, end of frame
    static void frame() {
        Graphics g = Image.createImage(176, 208).getGraphics();
        Painter.setGraphics(g);
        GameMenu.g = g;
        menu.updateMenu();
        menu.drawScreen(g);
        GameUtil.endFrame();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    // The running mini-game
    static GameScreen game() throws Exception {
        return (GameScreen) get(menu, "game");
    }

    // Frames until the message shows, which it returns
    static String frameUntilMessage(int most) {
        String before = GameMenu.message;
        for (int i = 0; i < most && (GameMenu.messageTimer == 0 || GameMenu.message == before); i++) {
            frame();
        }
        return GameMenu.message;
    }

    static int subScreen() throws Exception {
        return (Integer) get(canvas, "subScreen");
    }
}
