/*
 * Plays the pet-race betting screen (screen 8) with key presses and frames: a bet is placed, a pet
 * and an item are picked, and the race is run until its result message. One test races every pet
 * on a seeded round and counts the winners. Another sets a finished race's fields directly to
 * check how a tie is settled. A third renders a race and looks for the yellow lane number in the
 * screen's pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BetScreenTest {

    // A race on bet 0 (100, prize 120) and the pet, with the item, whose cost is 10 x item
    private static String race(int pet, int item) throws Exception {
        GameMenu menu = Phone.gameplay();
        // Seed 7 makes each of the four races finish the same way, so exactly one pet wins across
        // them.
        GameUtil.rand = new Random(7);
        Phone.key(-2);
        Phone.key(-5);
        assertEquals(8, GameMenu.currentScreen);
        Phone.frame();
        Phone.key(-5);
        for (int i = 0; i < pet; i++) {
            Phone.key(-4);
        }
        Phone.key(-5);
        for (int i = 0; i < item; i++) {
            Phone.key(-4);
        }
        Phone.key(-5);
        // Bet and item are paid before the race; with item 2 that is 1000 - 100 - 20 = 880.
        assertEquals(1000 - 100 - 10 * item, menu.gold);
        String message = Phone.frameUntilMessage(1000);
        // back to the choice of bets once the message is gone
        Phone.frames(40);
        assertEquals((byte) 0, Phone.get(Phone.game(), "state"));
        Phone.key(48);
        return message;
    }

    @Test
    public void theChosenPetWinningPaysThePrize() throws Exception {
        int wins = 0;
        for (int pet = 0; pet < 4; pet++) {
            // pet % 3 picks items 0, 1, 2, 0, so the gold check covers more than one item cost.
            String message = race(pet, pet % 3);
            if (message.equals("\u0110\u1ea1t \u0111\u01b0\u1ee3c: 120Kim")) {
                wins++;
                // For pet 1 with item 1 a win gives 1000 - 100 - 10 + 120 = 1010.
                assertEquals(1000 - 100 - 10 * (pet % 3) + 120, Phone.menu.gold);
                assertEquals(1, Phone.menu.gamestatus[4]);
            } else {
                assertEquals("R\u1ea5t ti\u1ebfc, kh\u00f4ng \u0111\u00fang.", message);
                assertEquals(0, Phone.menu.gamestatus[4]);
            }
        }
        assertEquals("one pet wins each race", 1, wins);
    }

    @Test
    public void aTieGoesToTheLowerIndex() throws Exception {
        Phone.gameplay();
        Phone.key(-2);
        Phone.key(-5);
        GameScreen game = Phone.game();
        Phone.set(game, "state", (byte) 3);
        Phone.set(game, "timer", (byte) 0);
        Phone.set(game, "stage", (byte) 4);
        // Pets 1 and 2 both stand at 75 with 10 in their third param, so the winner written to
        // choices[3] has to be the lower index, 1.
        Phone.set(game, "positions", new short[]{80, 75, 75, 90});
        Phone.set(game, "petParams", new byte[][]{{0, 0, 5}, {0, 0, 10}, {0, 0, 10}, {0, 0, 5}});
        game.tick();
        assertEquals(1, ((byte[]) Phone.get(game, "choices"))[3]);
    }

    @Test
    public void theFourthLaneIsNumberedOnScreenAbovePetFour() throws Exception {
        Phone.gameplay();
        Phone.key(-2);
        Phone.key(-5);
        GameScreen game = Phone.game();
        Phone.frame();
        for (int i = 0; i < 3; i++) {
            Phone.key(-5);
        }
        assertEquals((byte) 3, Phone.get(game, "state"));
        // scrollY 0 fixes the lanes on screen, so the number's place can be given in pixels.
        Phone.set(game, "scrollY", (short) 0);
        Image screen = Image.createImage(176, 208);
        Painter.setGraphics(screen.getGraphics());
        game.render();
        // the number 4 is drawn in yellow over pet 4's lane, centred at x 149
        int[] rgb = new int[13 * 20];
        // A 13 x 20 block from x 143 to 155 and y 20 to 39, centred on x 149.
        screen.getRGB(rgb, 0, 13, 143, 20, 13, 20);
        int yellow = 0;
        for (int pixel : rgb) {
            // 0xFFE040 is the yellow at index 2 of Painter's palette.
            if ((pixel & 0xFFFFFF) == 0xFFE040) {
                yellow++;
            }
        }
        assertTrue(yellow > 5);
    }
}
