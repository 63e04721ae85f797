/*
 * Plays the memory mini-game frame by frame with the loop ended, reading its card grids, cursor,
 * lives and phase by reflection. startRound pays the level-0 fee and waits out the preview, pick
 * moves the cursor and opens one card, and pickPair opens two and waits for them to be judged. The
 * tests then either clear the board or miss four times.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MemoryGameTest {

    /**
     * The running mini-game, set by startRound and read by every helper.
     */
    private static GameScreen game;

    // Pays the fee of level 0 and waits out the preview, until the cards are face down
    private static void startRound() throws Exception {
        Phone.gameplay();
        // Two downs and then fire choose the third mini-game, which shows in-game screen 9.
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5);
        game = Phone.game();
        assertEquals(9, GameMenu.currentScreen);
        Phone.frame();
        Phone.key(-5);
        // Traced: starting gold 1000 less the level-0 fee of 200.
        assertEquals("the fee of level 0", 800, Phone.menu.gold);
        // 102 frames cover the preview of the open cards.
        Phone.frames(102);
        assertEquals(0, ((byte[][]) Phone.get(game, "cardStates"))[0][0]);
    }

    // Moves the cursor to the card and picks it
    private static void pick(int row, int col) throws Exception {
        while ((Byte) Phone.get(game, "cursorRow") != row) {
            Phone.key((Byte) Phone.get(game, "cursorRow") < row ? -2 : -1);
        }
        while ((Byte) Phone.get(game, "cursorCol") != col) {
            Phone.key((Byte) Phone.get(game, "cursorCol") < col ? -4 : -3);
        }
        Phone.key(-5);
        Phone.frame();
    }

    // Picks the two cards and waits until they are judged
    private static void pickPair(int[] first, int[] second) throws Exception {
        pick(first[0], first[1]);
        pick(second[0], second[1]);
        Phone.frames(9);
    }

    // The cells of the board that hold the value
    private static int[][] cellsOf(int value) throws Exception {
        byte[][] values = (byte[][]) Phone.get(game, "cardValues");
        // Each value is expected on exactly two cells; a third match would overflow this array.
        int[][] cells = new int[2][];
        int n = 0;
        for (int r = 0; r < values.length; r++) {
            for (int c = 0; c < values[r].length; c++) {
                if (values[r][c] == value) {
                    cells[n++] = new int[]{r, c};
                }
            }
        }
        return cells;
    }

    // The pair of the first card, and a card of another value
    private static int[][] pairAndOther() throws Exception {
        int[][] pair = cellsOf(((byte[][]) Phone.get(game, "cardValues"))[0][0]);
        // cellsOf scans row by row, so pair[0] is (0,0); the third card is (0,1), or (0,2) when
        // (0,1) is the partner, so its value always differs.
        return new int[][]{pair[0], pair[1], pair[1][0] == 0 && pair[1][1] == 1 ? new int[]{0, 2} : new int[]{0, 1}};
    }

    @Test
    public void aMissCostsALifeAndAClearedBoardPays() throws Exception {
        startRound();
        int[][] a = pairAndOther();
        pickPair(a[0], a[2]);
        // One miss takes lives to 3; four misses end the round in losingAllLivesEndsTheRound.
        assertEquals("a miss", (byte) 3, Phone.get(game, "lives"));
        byte[][] states = (byte[][]) Phone.get(game, "cardStates");
        assertEquals("face down again", 0, states[a[0][0]][a[0][1]]);
        pickPair(a[0], a[1]);
        assertEquals("a pair stays open", 2, states[a[0][0]][a[0][1]]);
        // Six pairs in all, one of them already found.
        assertEquals((byte) 5, Phone.get(game, "pairsLeft"));
        byte[][] values = (byte[][]) Phone.get(game, "cardValues");
        for (int r = 0; r < values.length; r++) {
            for (int c = 0; c < values[r].length; c++) {
                // Cards of found pairs hold state 2 and are skipped.
                if (states[r][c] == 0) {
                    int[][] pair = cellsOf(values[r][c]);
                    pickPair(pair[0], pair[1]);
                }
            }
        }
        assertEquals("\u0110\u1ea1t \u0111\u01b0\u1ee3c kim ti\u1ec1n: 475", Phone.frameUntilMessage(3));
        // Reward traced: 3 lives left × 125 + 100 = 475, added to the 800 left after the fee.
        assertEquals(800 + 3 * 125 + 100, Phone.menu.gold);
        // Bit 0 of gamestatus[8] marks level 0 as won.
        assertEquals(1, Phone.menu.gamestatus[8]);
        Phone.frames(40);
        assertEquals("back to the rules", (byte) 0, Phone.get(game, "phase"));
    }

    @Test
    public void losingAllLivesEndsTheRound() throws Exception {
        startRound();
        for (int i = 0; i < 4; i++) {
            int[][] a = pairAndOther();
            pickPair(a[0], a[2]);
        }
        assertEquals("Tr\u00f2 ch\u01a1i th\u1ea5t b\u1ea1i!!!", Phone.frameUntilMessage(3));
        // A lost round keeps the fee and sets no level bit.
        assertEquals(800, Phone.menu.gold);
        assertEquals(0, Phone.menu.gamestatus[8]);
        Phone.frames(40);
        assertEquals((byte) 0, Phone.get(game, "phase"));
    }
}
