package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

// The MIDlet: shows the game canvas and starts its loop.
public class XConnection extends MIDlet {

    private GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause: the canvas and its loop are made only once.
        if (canvas == null) {
            canvas = new GameCanvas(this, "XConnection");
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startLoop();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
