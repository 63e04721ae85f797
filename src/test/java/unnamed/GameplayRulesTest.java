/*
 * Drives the in-game menu by direct key calls with the loop ended, checking which level each
 * mini-game starts on and that a fee above the gold is refused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameplayRulesTest {

    // Chooses the mini-game of the in-game menu and answers its field
    private static Object choose(int item, String field) throws Exception {
        for (int i = 0; i < item; i++) {
            Phone.key(-2);
        }
        Phone.key(-5);
        Object value = Phone.get(Phone.game(), field);
        Phone.key(48);
        return value;
    }

    @Test
    public void eachMiniGameRunsItsLowestLevelNotWon() throws Exception {
        GameMenu menu = Phone.gameplay();
        // Bits of won levels per mini-game: 0x3 leaves the ball game on level 2, 0x2 leaves the
        // race on level 0, and 0xF caps memory at level 3, whose fee is 800.
        menu.gamestatus[6] = 0x3;
        menu.gamestatus[4] = 0x2;
        menu.gamestatus[8] = 0xF;
        assertEquals("ball: levels 0 and 1 won", (byte) 2, choose(0, "level"));
        assertEquals("race: level 1 won, not 0", (byte) 0, choose(1, "raceIndex"));
        assertEquals("memory: at most level 3", 800, choose(2, "entryFee"));
    }

    @Test
    public void aFeeLargerThanTheGoldIsRefused() throws Exception {
        GameMenu menu = Phone.gameplay();
        menu.gold = 149;
        Phone.key(-5);
        Phone.key(-5);
        assertEquals(149, menu.gold);
        assertEquals("Kh\u00f4ng \u0111\u1ee7 kim ti\u1ec1n!", GameMenu.message);
        assertEquals((byte) 0, Phone.get(Phone.game(), "phase"));
    }
}
