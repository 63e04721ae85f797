package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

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
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    // Presses a key as the phone does and waits until the game loop has handled it
    static void press(int key, Condition handled) throws Exception {
        canvas.keyPressed(key);
        waitFor(handled);
    }

    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int subScreen() throws Exception {
        return (Integer) get(canvas, "subScreen");
    }
}
