/*
 * During play of level 1, opens the pause menu with command 5 and takes its entries in turn. Entry
 * 0 continues play, entry 2 shows the help form, whose back command returns to the pause menu,
 * entry 1 goes to level selection, and entry 3 leaves to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9: the pause menu during play. */
public class PauseTest extends Phone {
    @Test
    public void pauseMenuContinuesShowsHelpChoosesALevelAndLeaves() throws Exception {
        start();
        toMenu();
        play();
        command(text(5));
        choose(23, 0);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return scene() == game;
            }
        });
        assertEquals(PLAY, state());

        command(text(5));
        choose(23, 2);
        assertEquals(text(31), form());
        command(text(1));
        choose(23, 1);
        waitForState(LEVEL_SELECT);
        key(RIGHT);
        key(FIRE);
        waitForState(PLAY);
        assertEquals(1, get(game, "selectedIndex"));
        // Starting level 2 from there sets attempts back to 1.
        assertEquals(1, get(game, "attempts"));

        command(text(5));
        choose(23, 3);
        waitForMenu(16);
    }
}
