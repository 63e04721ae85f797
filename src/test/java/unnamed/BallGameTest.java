/*
 * Drives the ball mini-game through key presses and frames on the Phone harness, and checks the
 * gold a round pays and the win bit it leaves in gamestatus[6]. The first test plays a seeded
 * round to the end and back out to screen 0; the second rigs the balls array so a round holds one
 * ball at a chosen place and reads the change in gold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Random;

import org.junit.Test;

public class BallGameTest {

    @Test
    public void aRoundPaysOneAndAHalfTimesTheScoreAndWinsTheLevel() throws Exception {
        GameMenu menu = Phone.gameplay();
        // Seed 4 makes the round play out the same each run, so its exact payout can be asserted.
        GameUtil.rand = new Random(4);
        Phone.key(-5);
        assertEquals(7, GameMenu.currentScreen);
        GameScreen game = Phone.game();
        Phone.frame();
        Phone.key(-5);
        assertEquals("the fee of level 0", 850, menu.gold);
        for (int i = 0; i < 5; i++) {
            Phone.key(-4);
        }
        assertEquals("\u0110\u1ea1t \u0111\u01b0\u1ee3c: 126Kim", Phone.frameUntilMessage(5000));
        // 850 left after the fee plus 126, which is a score of 84 times 1.5.
        assertEquals(976, menu.gold);
        assertEquals(1, menu.gamestatus[6]);
        // the rules screen comes back once the message is gone, and back leaves
        Phone.frames(40);
        assertEquals((byte) 0, Phone.get(game, "phase"));
        Phone.key(48);
        assertNull(Phone.game());
        assertEquals(0, GameMenu.currentScreen);
    }

    // The gold a round of one ball, put at x, y with the point kind, brings
    private static int roundOfOneBall(int x, int y, int kind) throws Exception {
        GameMenu menu = Phone.gameplay();
        Phone.key(-5);
        Phone.key(-5);
        GameScreen game = Phone.game();
        Phone.set(game, "totalBalls", (short) 0);
        short[][] balls = (short[][]) Phone.get(game, "balls");
        for (short[] ball : balls) {
            // Every ball gets -1 in field 5, and ball 0 is then replaced by one at x, y with the
            // kind in field 6, so the round runs on that ball alone.
            ball[5] = -1;
        }
        balls[0] = new short[]{(short) x, (short) y, 0, 0, 0, 0, (short) kind};
        Phone.frameUntilMessage(10);
        Phone.frames(40);
        Phone.key(48);
        // Gold after the round less the 850 left after the fee, so a lost round gives a negative
        // number.
        return menu.gold - 850;
    }

    @Test
    public void ballsScoreInTheBoxAndPastTheRightEdgeOnly() throws Exception {
        assertEquals("-10 in the box, times 1.5", -15, roundOfOneBall(166, 168, 4));
        assertEquals("no win bit for a loss", 0, Phone.menu.gamestatus[6]);
        assertEquals("+8 past the right edge above the paddle", 12, roundOfOneBall(180, 100, 3));
        assertEquals(1, Phone.menu.gamestatus[6]);
        assertEquals("nothing for a ball that falls out", 0, roundOfOneBall(60, 230, 3));
    }
}
