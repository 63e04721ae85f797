/*
 * Plays saving, continue and new game through the live loop; the record store lasts from test to
 * test, so a test first makes sure of the saved state it needs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** New game, loading, saving and continue, played by keys. */
public class SaveGameTest {

    @Test
    public void newGameLoadsIntoTheGameplayScreen() throws Exception {
        GameCanvas canvas = Phone.mainMenu();
        Phone.newGame();
        GameMenu menu = Phone.menu;
        assertEquals(0, GameMenu.currentScreen);
        assertEquals(0, menu.settingTab);
        assertEquals(1000, menu.gold);
        assertEquals(0, menu.gamestatus[0]);
        assertEquals(0, menu.busy);
        assertEquals(60, menu.timer);
        assertEquals(30, canvas.screen);
    }

    @Test
    public void continueBringsBackTheSavedGame() throws Exception {
        GameCanvas canvas = Phone.mainMenu();
        GameMenu menu = Phone.menu;
        Phone.newGame();
        menu.gold = 777;
        menu.gamestatus[6] = 3;
        menu.Progress[103] = 9;
        Phone.systemItem(0);
        // Fire on system item 0 stores the game; waiting only for the key to be taken is enough
        // here.
        Phone.press(-5, () -> !GameUtil.keyPending);
        // back to the main menu: continue is offered now
        Phone.press(-2, () -> menu.settingIndex == 1);
        Phone.press(-5, () -> canvas.screen == 40);
        // With a game saved, the main menu now opens on continue, tab 0.
        assertEquals(0, menu.menuTab);
        // Gold is spoiled to 5 so that getting back 777 proves that continue reads the store.
        menu.gold = 5;
        Phone.press(48, () -> (Integer) Phone.get(canvas, "phase") == 1);
        Phone.press(-5, () -> canvas.screen == 30);
        assertEquals(777, menu.gold);
        assertEquals(3, menu.gamestatus[6]);
        assertEquals(9, menu.Progress[103]);

        // the MIDlet started again loads the same game from the store
        GameMenu again = new GameMenu(canvas);
        new LoadTask(again, 0);
        // busy drops back to 0 once LoadTask has finished.
        Phone.waitFor(() -> again.busy == 0);
        assertEquals(777, again.gold);
        assertEquals(3, again.gamestatus[6]);
    }

    @Test
    public void newGameOverASavedGameAsksFirst() throws Exception {
        GameCanvas canvas = Phone.mainMenu();
        GameMenu menu = Phone.menu;
        // Makes sure a game is saved, so that the overwrite question appears.
        if (menu.gamestatus[0] == -1) {
            Phone.newGame();
            Phone.mainMenu();
        }
        menu.gold = 5;
        Phone.selectOption(1);
        Phone.press(-5, () -> Phone.subScreen() == 2);
        assertNotEquals("", menu.Text);
        // Down declines and returns to the main menu; up later confirms and starts a fresh game.
        Phone.press(-2, () -> Phone.subScreen() == 0);
        assertEquals(40, canvas.screen);
        Phone.press(-5, () -> Phone.subScreen() == 2);
        Phone.press(-1, () -> canvas.screen == 30);
        assertEquals("a fresh game", 1000, menu.gold);
        assertEquals(0, menu.gamestatus[6]);
    }
}
