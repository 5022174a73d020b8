/*
 * Types the game's hidden key sequences on the level selection screen, then plays the last level
 * to its end. A sequence is 0, two digits, 0: 3 1 toggles showFps, 3 3 toggles showMemory, and 9 7
 * sets every best time to Integer.MAX_VALUE - 1 and shows All Sel. The tests run in name order
 * because the second one needs the sixth level, which is open only after the first has run.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 15 and 8: key sequences on the game screen, then the last level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeySequenceAndLastLevelTest extends Phone {
    static final int K0 = Canvas.KEY_NUM0;

    @BeforeClass
    public static void startGame() throws Exception {
        startAtLevelSelect();
    }

    @Test
    public void a_keySequencesToggleDisplaysAndOpenEveryLevel() throws Exception {
        keys(K0, Canvas.KEY_NUM3, Canvas.KEY_NUM1, K0);
        assertEquals(Boolean.TRUE, get(game, "showFps"));
        assertEquals("Draw FPS:true", get(game, "message"));
        keys(K0, Canvas.KEY_NUM3, Canvas.KEY_NUM3, K0);
        assertEquals(Boolean.TRUE, get(game, "showMemory"));
        assertEquals("Draw Info:true", get(game, "message"));
        // a 0 repeated as the second key is ignored; another fourth key drops the sequence
        keys(K0, K0, Canvas.KEY_NUM3, Canvas.KEY_NUM1, K0);
        // The repeated 0 was ignored, so 0 3 1 0 still counted and turned showFps back off.
        assertEquals(Boolean.FALSE, get(game, "showFps"));
        keys(K0, Canvas.KEY_NUM3, Canvas.KEY_NUM1, Canvas.KEY_NUM5, K0);
        assertEquals(Boolean.FALSE, get(game, "showFps"));
        keys(K0, Canvas.KEY_NUM9, Canvas.KEY_NUM7, K0);
        assertEquals("All Sel", get(game, "message"));
        int[] times = ints("bestTimes");
        for (int i = 0; i < times.length; i++) assertEquals(Integer.MAX_VALUE - 1, times[i]);
    }

    @Test
    public void b_theLastLevelEndsWithTheCongratulations() throws Exception {
        key(FIRE);
        waitForState(PLAY);
        // Command 5 opens the pause menu, and its entry 1 returns to level selection, where six
        // levels are now open.
        command(text(5));
        choose(23, 1);
        waitForState(LEVEL_SELECT);
        assertEquals(6, get(game, "unlockedCount"));
        // Six RIGHT presses stop on the last level, index 5, without wrapping.
        keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(5, get(game, "selectedIndex"));
        key(FIRE);
        waitForState(PLAY);
        // RIGHT is held down until the name box appears at the end of the level.
        display.keyPressed(RIGHT);
        waitForTextBox();
        display.keyReleased(RIGHT);
        // OK on the name box leads to the congratulations form, text 32, instead of level
        // selection.
        command(text(8));
        assertEquals(text(32), form());
        // Back from that form goes to the main menu, and selectedIndex is reset to 0.
        command(text(1));
        waitForMenu(16);
        assertEquals(0, get(game, "selectedIndex"));
    }
}
