/*
 * Each test reaches the main menu through Phone.mainMenu and then waits on the canvas or menu
 * field that each key should change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's options, played by keys from the main menu with no saved game. */
public class MainMenuTest {

    @Test
    public void optionsMoveAndContinueNeedsASavedGame() throws Exception {
        GameCanvas canvas = Phone.mainMenu();
        GameMenu menu = Phone.menu;
        // A gamestatus[0] of -1 marks that no game is saved.
        assertEquals(-1, menu.gamestatus[0]);
        Phone.selectOption(1);
        // pressIdle is used because this key changes nothing that could be waited on.
        Phone.pressIdle(-3);
        assertEquals("continue is not offered", 1, menu.menuTab);
        Phone.selectOption(5);
        // Right from the last option, 5, stays put.
        Phone.pressIdle(-4);
        assertEquals(5, menu.menuTab);
        assertEquals(6, menu.options.length);
        assertEquals(40, canvas.screen);
    }

    @Test
    public void helpTurnsPagesAndCloses() throws Exception {
        GameCanvas canvas = Phone.mainMenu();
        GameMenu menu = Phone.menu;
        Phone.selectOption(3);
        Phone.press(-5, () -> Phone.subScreen() == 4);
        assertEquals(11, menu.pageSize);
        // The page count is filled in only after the help text has loaded, hence the wait.
        Phone.waitFor(() -> menu.pageCount > 1);
        // The page count is the line count rounded up to pages of 11, e.g. 23 lines give (23 + 10)
        // / 11 = 3.
        assertEquals(menu.pageCount, (menu.text0.length + 10) / 11);
        Phone.press(-4, () -> menu.pageIndex == 1);
        Phone.press(-1, () -> menu.pageIndex == 0);
        // Left on the first page keeps page 0.
        Phone.pressIdle(-3);
        assertEquals(0, menu.pageIndex);
        // Down closes help and frees its text.
        Phone.press(-2, () -> Phone.subScreen() == 0);
        assertNull(menu.text0);
        assertEquals(40, canvas.screen);
    }

    @Test
    public void creditsShowTheMessageAndReturn() throws Exception {
        Phone.mainMenu();
        Phone.selectOption(4);
        Phone.press(-5, () -> Phone.subScreen() == 5);
        assertEquals("Vi\u1ec7t h\u00f3a: NORTHWIND", GameMenu.message);
        assertEquals(163, GameMenu.messageY);
        Phone.waitFor(() -> GameMenu.messageTimer == 0);
        Phone.press(-7, () -> Phone.subScreen() == 0);
    }

    @Test
    public void soundPlaysTrackZero() throws Exception {
        Phone.mainMenu();
        Phone.selectOption(2);
        // The sound option starts track 0 looping.
        Phone.press(-5, () -> (Integer) Phone.get(GameState.get(), "track") == 0);
        assertTrue((Boolean) Phone.get(GameState.get(), "loop"));
    }

    @Test
    public void pauseParksTheScreenAndZeroReturns() throws Exception {
        GameCanvas canvas = Phone.mainMenu();
        // On the main menu, hiding parks screen 70 and drops the player; showing keeps screen 70
        // until key 48 returns to 40.
        canvas.hideNotify();
        assertEquals(70, canvas.screen);
        assertNull("the music stops", Phone.get(GameState.get(), "player"));
        canvas.showNotify();
        assertEquals(70, canvas.screen);
        Phone.press(48, () -> canvas.screen == 40);
    }
}
