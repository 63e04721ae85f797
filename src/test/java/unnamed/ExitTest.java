/*
 * Checks that confirming main-menu option 5 with key -5 ends the game: the current MIDlet stops
 * being main.XConnection and the display no longer shows the game canvas.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        GameCanvas canvas = Phone.mainMenu();
        Phone.selectOption(5);
        canvas.keyPressed(-5);
        // the emulator's launcher takes the display once the MIDlet has ended
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof main.XConnection));
        assertNotSame(canvas, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
    }
}
