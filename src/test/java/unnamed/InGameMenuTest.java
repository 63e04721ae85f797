/*
 * Plays the in-game menu through the running game loop, with Phone.press waiting until each key
 * has been taken and handled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The in-game menu's system tab and the pause, played by keys. */
public class InGameMenuTest {

    @Test
    public void helpComesBackToTheSystemTabOnItsItem() throws Exception {
        GameCanvas canvas = Phone.mainMenu();
        Phone.newGame();
        Phone.systemItem(3);
        // Help opens as sub-screen 4 of screen 40; the right soft key then brings back screen 30
        // with the system tab still on item 3.
        Phone.press(-5, () -> Phone.subScreen() == 4);
        assertEquals(40, canvas.screen);
        Phone.press(-7, () -> canvas.screen == 30);
        assertEquals(0, GameMenu.currentScreen);
        assertEquals(1, Phone.menu.settingTab);
        assertEquals(3, Phone.menu.settingIndex);
    }

    @Test
    public void volumeSwitchesBetweenOnAndOff() throws Exception {
        Phone.mainMenu();
        Phone.newGame();
        Phone.systemItem(2);
        // Fire on item 2 switches the volume between 30 and 0, and soundOn follows it.
        Phone.press(-5, () -> GameState.get().volume == 0);
        assertFalse(GameState.get().soundOn);
        Phone.press(-5, () -> GameState.get().volume == 30);
        assertTrue(GameState.get().soundOn);
    }

    @Test
    public void pauseInGameReturnsToTheSubScreen() throws Exception {
        GameCanvas canvas = Phone.mainMenu();
        Phone.newGame();
        // In a game, hiding parks the canvas on screen 100; showing it again returns to screen 30
        // on in-game screen 98 until key 48 is pressed.
        canvas.hideNotify();
        assertEquals(100, canvas.screen);
        canvas.showNotify();
        assertEquals(30, canvas.screen);
        assertEquals(98, GameMenu.currentScreen);
        Phone.press(48, () -> GameMenu.currentScreen == 0);
    }
}
