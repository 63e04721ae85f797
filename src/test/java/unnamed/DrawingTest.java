/*
 * Checks GameMenu's drawing calls and the text state they leave behind. blankScreen gives each
 * check a fresh 176 x 208 image filled with one colour, points both Painter and GameMenu at its
 * Graphics, and builds a new GameMenu on the Phone canvas. drawnPixels then counts the pixels no
 * longer of that colour. The second test reads the text positions and page counts that drawText,
 * draw_Scoll_Text and printGameString set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** GameMenu's drawing calls draw on the screen through Painter. */
public class DrawingTest {

    /**
     * Any pixel left in this colour was not drawn by the call under test.
     */
    private static final int BLANK = 0x123456;
    private static Image screen;

    private static GameMenu blankScreen() throws Exception {
        // The loop is stopped so that only the call under test draws on the image.
        Phone.stopLoop();
        screen = Image.createImage(176, 208);
        Graphics g = screen.getGraphics();
        g.setColor(BLANK);
        g.fillRect(0, 0, 176, 208);
        Painter.setGraphics(g);
        GameMenu.setGraphics(g);
        return new GameMenu(Phone.canvas);
    }

    private static int drawnPixels() {
        int[] rgb = new int[176 * 208];
        screen.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        int n = 0;
        for (int pixel : rgb) {
            if ((pixel & 0xFFFFFF) != BLANK) {
                n++;
            }
        }
        return n;
    }

    interface Drawing {
        void draw(GameMenu menu);
    }

    @Test
    public void everyDrawingCallDraws() throws Exception {
        Phone.stopLoop();
        StringBuffer[] lines = GameUtil.splitText("one two three", 150);
        Drawing[] calls = {
            m -> m.drawText("Nh\u1ea5n n\u00fat 0", 0, 0, 0, 0, 0, 0),
            m -> {
                // it comes in from the right edge
                for (int i = 0; i < 30; i++) {
                    m.draw_Scoll_Text("Nh\u1ea5n n\u00fat 0", 100, 10, 0, 0, 0);
                }
            },
            m -> m.drawBox(lines, 20, 0, 2),
            m -> GameMenu.drawMessage("Nh\u1ea5n n\u00fat 0", 40, 0),
            m -> GameMenu.drawWrappedText("Nh\u1ea5n n\u00fat 0", 88, 40, 12, 3),
            m -> m.printGameString(lines, 11, 0, 0, 0),
            m -> m.drawGameCursor(GameMenu.g, 10, 0, 0, false, true),
            m -> GameMenu.printGridTable3(new Object[]{"a", "b"}, 10, 10, 80, 2, 0, 1),
            m -> GameMenu.Draw_Press0_toContinue(0, 0, 0, 0),
            m -> GameMenu.Draw_Press0_toSomething(" \u0111\u1ec3 tho\u00e1t", 0),
            m -> {
                m.loadLevel(1);
                m.drawMainMenu_Settings(0, 0, 0, 0);
            },
        };
        for (int i = 0; i < calls.length; i++) {
            GameMenu menu = blankScreen();
            calls[i].draw(menu);
            // More than 20 changed pixels are needed, so a stray pixel alone does not pass.
            assertTrue("call " + i, drawnPixels() > 20);
        }
    }

    @Test
    public void textScrollsAndPagesCount() throws Exception {
        GameMenu menu = blankScreen();
        String longText = "Tr\u00f2 ch\u01a1i t\u1ea1m d\u1eebng, Nh\u1ea5n n\u00fat 0 \u0111\u1ec3 quay l\u1ea1i tr\u00f2 ch\u01a1i.";
        menu.drawText("short", 0, 0, 0, 0, 0, 0);
        // Text narrow enough to fit is placed at x 11.
        assertEquals(11, menu.Text_X);
        menu.drawText(longText, 0, 0, 0, 0, 0, 0);
        assertEquals("wider than 148 scrolls", 9, menu.Text_X);
        menu.draw_Scoll_Text("a", 100, 10, 0, 0, 0);
        // One call of the scroll puts Text_X2 at 174.
        assertEquals(174, menu.Text_X2);
        // Each "#n" breaks a line, giving seven one-digit lines.
        StringBuffer[] seven = GameUtil.splitText("1#n2#n3#n4#n5#n6#n7", 150);
        menu.printGameString(seven, 3, 0, 0, 0);
        // Seven lines at three per page take three pages, the last holding one line.
        assertEquals(3, menu.pageCount);
        menu.printGameString(seven, 7, 0, 0, 0);
        // Seven lines per page hold all seven on one page.
        assertEquals(1, menu.pageCount);
    }
}
