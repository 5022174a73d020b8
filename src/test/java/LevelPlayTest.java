/*
 * Plays the first two levels through the real screens: moving through level selection, finishing
 * level 1 by holding RIGHT and entering a name, being hit while standing still on level 2, and
 * finishing level 2 under the name entered before. The tests run in name order and each starts
 * where the one before left the game, so none of them can run alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4 to 7: level selection, play, a hit and a finished level with its record. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelPlayTest extends Phone {
    @BeforeClass
    public static void startGame() throws Exception {
        startAtLevelSelect();
    }

    @Test
    public void a_levelSelectionStepsThroughTheFiveOpenLevels() throws Exception {
        assertEquals(5, get(game, "unlockedCount"));
        // Five levels are open. RIGHT stops at the last open one, index 4, and LEFT stops at 0, so
        // neither direction wraps.
        keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(4, get(game, "selectedIndex"));
        keys(LEFT, LEFT, LEFT, LEFT, LEFT);
        assertEquals(0, get(game, "selectedIndex"));
    }

    @Test
    public void b_holdingRightFinishesLevelOneAndAsksForAName() throws Exception {
        key(FIRE);
        waitForState(PLAY);
        display.keyPressed(RIGHT);
        // The key stays held until newRecord turns true at the end of the level.
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return Boolean.TRUE.equals(get(game, "newRecord"));
            }
        });
        display.keyReleased(RIGHT);
        assertTrue(((Integer) get(game, "scrollX")).intValue() > 0);
        // The best time kept for level 1 is this run's elapsed time.
        assertEquals(ints("bestTimes")[0], ((Integer) get(game, "elapsedTime")).intValue());
        TextBox box = waitForTextBox();
        // The box takes at most three characters, the length that names are saved with.
        assertEquals(3, box.getMaxSize());
        box.setString("Bob");
        command(text(8));
        waitForState(LEVEL_SELECT);
        // After the name is entered, the selection has moved on to level 2.
        assertEquals(1, get(game, "selectedIndex"));
        assertEquals("Bob", ((String[]) get(game, "names"))[0]);
        DataInputStream saved = saved();
        // Version, level, sound, player name and count take 13 bytes, and level 1's time takes 4
        // more before its name.
        saved.skipBytes(13 + 4);
        assertEquals("Bob", readName(saved));
    }

    @Test
    public void c_aFallingIronBallHitsAPlayerStandingStill() throws Exception {
        // Starts level 2, which the test before left selected, and sends no keys.
        key(FIRE);
        waitForState(PLAY);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return Boolean.TRUE.equals(get(get(game, "player"), "hit"));
            }
        });
        // attempts is 1 while the player is hit and 2 once hit clears and the level starts over.
        assertEquals(1, get(game, "attempts"));
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return Boolean.FALSE.equals(get(get(game, "player"), "hit"));
            }
        });
        assertEquals(2, get(game, "attempts"));
    }

    @Test
    public void d_aRecordUnderTheKnownNameIsShownAndKept() throws Exception {
        // Waits so that the held RIGHT is not cleared with the input pending at the restart.
        settle();
        display.keyPressed(RIGHT);
        waitForState(11);
        display.keyReleased(RIGHT);
        // Since playerName is already Bob, the record is stored under that name before any box is
        // shown.
        assertEquals("Bob", ((String[]) get(game, "names"))[1]);
        // Command 7 still opens the name box, filled in with the stored name.
        command(text(7));
        assertEquals("Bob", waitForTextBox().getString());
        command(text(8));
        waitForState(LEVEL_SELECT);
        // OK returns to selection, now on level 3.
        assertEquals(2, get(game, "selectedIndex"));
    }
}
