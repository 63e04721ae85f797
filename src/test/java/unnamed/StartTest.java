/*
 * Follows a first start: once the logos reach screen 10, key -5 answers the music question and
 * opens the main menu, screen 40, with sound on at volume 30.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void logosThenMusicQuestionThenMainMenuWithSound() throws Exception {
        GameCanvas canvas = Phone.start();
        Phone.waitFor(() -> canvas.screen == 10);
        Phone.press(-5, () -> canvas.screen == 40);
        assertTrue(GameState.get().soundOn);
        assertEquals(30, GameState.get().volume);
        assertEquals(0, Phone.subScreen());
        // no saved game yet: the menu starts on new game
        assertEquals(1, Phone.menu.menuTab);
    }
}
