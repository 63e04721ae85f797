/*
 * Exercises GameUtil's text wrapping, key groups, frame counters, resource reading and record
 * store, each test with the game loop ended so it sets GameUtil's static fields itself. As the
 * record test uses them, access mode 1 reads, 2 writes, 3 deletes the game's records, 4 closes the
 * store and 5 asks for room for a save.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameUtilTest {

    @Test
    public void textBreaksAtMarkersAndWrapsAtTheWidth() throws Exception {
        // Ending the loop first keeps the canvas thread from changing GameUtil's shared key and
        // timer fields while the test runs.
        Phone.stopLoop();
        StringBuffer[] lines = GameUtil.splitText("one two#nthree", 500);
        assertEquals(2, lines.length);
        assertEquals("one two", lines[0].toString());
        assertEquals("'#' and a character take no room", "abcd", GameUtil.splitText("ab#1cd", 500)[0].toString());
        String text = "Trong m\u1ed9t th\u1eddi gian gi\u1edbi h\u1ea1n c\u00e0ng nhi\u1ec1u b\u00f3ng v\u00e0o h\u1ed9p c\u00e0ng t\u1ed1t.";
        lines = GameUtil.splitText(text, 60);
        StringBuffer joined = new StringBuffer();
        for (StringBuffer line : lines) {
            // Each line must fit 60 pixels, and joining the lines with one space must give back
            // the text, so breaks fall only at spaces and each break drops just that one space.
            assertTrue(line.toString(), GameUtil.getTextWidth(line.toString()) <= 60);
            joined.append(joined.length() > 0 ? " " : "").append(line);
        }
        assertEquals(text, joined.toString());
        assertArrayEquals(new String[]{"one two", "three"}, TextWrapper.wrap("one two#nthree", 500));
    }

    @Test
    public void keysFallIntoTheirGroupsAndMoveWithinBounds() throws Exception {
        Phone.stopLoop();
        // All three codes count as fire, and each also reads as up, never as down or back.
        int[] fire = {-5, 53, -6};
        for (int code : fire) {
            GameUtil.keyCode = code;
            assertTrue(GameUtil.isFire() && GameUtil.isUp() && !GameUtil.isDown() && !GameUtil.isBack());
        }
        GameUtil.keyCode = -7;
        assertTrue("the right soft key cancels and goes back", GameUtil.isDown() && GameUtil.isBack());
        GameUtil.keyCode = 48;
        assertTrue(GameUtil.isBack() && !GameUtil.isDown());
        GameUtil.keyCode = -4;
        // With key -4 the index steps up: 2 becomes 3, while 5 stays at the upper bound 5; with -1
        // the index 1 stays at the lower bound 1.
        assertEquals(3, GameUtil.clampIndex(2, 0, 5));
        assertEquals(5, GameUtil.clampIndex(5, 0, 5));
        GameUtil.keyCode = -1;
        assertEquals(1, GameUtil.clampIndex(1, 1, 5));
        GameUtil.keyCode = -5;
        assertEquals("no direction", 2, GameUtil.clampIndex(2, 0, 5));
        GameUtil.keyPending = true;
        GameUtil.clearKeys();
        assertFalse(GameUtil.keyPending);
        assertEquals("the key stays for the menu to test", -5, GameUtil.keyCode);
    }

    @Test
    public void inputLockAndMessageCountDownByFrame() throws Exception {
        Phone.stopLoop();
        // Traced: lock(2) and a message timer of 1; after one endFrame the lock still holds and
        // the timer is 0, after two more the lock is gone and the timer stays at 0 rather than
        // going negative.
        GameUtil.lock(2);
        GameMenu.messageTimer = 1;
        GameUtil.endFrame();
        assertTrue(GameUtil.isLocked());
        assertEquals(0, GameMenu.messageTimer);
        GameUtil.endFrame();
        GameUtil.endFrame();
        assertFalse(GameUtil.isLocked());
        assertEquals(0, GameMenu.messageTimer);
    }

    @Test
    public void resourcesReadWholeOrByEntry() throws Exception {
        Phone.stopLoop();
        // Entry 1 of packed file "4" is 18 bytes long, and its first two bytes, 2 and 8, agree
        // with that length as 2 + 2 * 8.
        byte[] style = GameUtil.readResource("4", 1);
        assertEquals(2 + 2 * 8, style.length);
        assertEquals(2, style[0]);
        assertEquals(8, style[1]);
        assertEquals(4, GameUtil.readResource("4", 0)[0]);
        assertTrue(GameMenu.loadString("data/help_d.t").startsWith("Ch\u00e0o"));
        GameUtil.offset = 0;
        // readInt takes the bytes low byte first, so {1, 2} gives 0x0201, and it moves the shared
        // offset from 0 to 2.
        assertEquals(0x0201, GameUtil.readInt(new byte[]{1, 2}, 2));
        assertEquals(2, GameUtil.offset);
        Sprite sprite = GameUtil.loadSprite("data/fm", false);
        assertEquals(4, sprite.frameCount(0));
        assertEquals(2, sprite.frameCount(1));
        assertEquals(3, sprite.frameAt(1, 1, 0));
        assertEquals(4, sprite.frameAt(1, 1, 1));
    }

    @Test
    public void recordsReadAbsentAsMinusOneAndDeleteTogether() throws Exception {
        Phone.stopLoop();
        // Mode 3 clears the records first, so record 6 reads as the single byte -1 and the missing
        // settings record 5 yields 0.
        GameUtil.accessRecord(0, null, 3);
        assertArrayEquals(new byte[]{-1}, GameUtil.accessRecord(6, null, 1));
        assertEquals("no settings record", 0, GameUtil.readSetting(5));
        GameUtil.accessRecord(6, new byte[]{4, 5}, 2);
        GameUtil.accessRecord(5, new byte[]{-3, 0, 0, 0, 0, 7, 0}, 2);
        GameUtil.accessRecord(0, null, 4);
        assertArrayEquals("kept after the store is closed", new byte[]{4, 5}, GameUtil.accessRecord(6, null, 1));
        assertEquals(7, GameUtil.readSetting(5));
        assertNull("room for a save", GameUtil.accessRecord(0, null, 5));
        GameUtil.accessRecord(0, null, 3);
        assertArrayEquals(new byte[]{-1}, GameUtil.accessRecord(6, null, 1));
        assertArrayEquals(new byte[]{-1}, GameUtil.accessRecord(5, null, 1));
    }
}
