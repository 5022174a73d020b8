/*
 * Uses the emulator's file record store, emptied before the first start, so that a saved game
 * survives a second start of the MIDlet. The first test turns sound off in settings, the second
 * sets a name, level and best time, exits and checks that a new start reads them back, and the
 * third exits from the title of that new start. They run in name order and each depends on the one
 * before.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 11, 14 and 2: sound setting, the saved game read back by a new start, exit from the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsAndSavedGameTest extends Phone {
    @BeforeClass
    public static void startGame() throws Exception {
        // Deleting the emulator's folder in the user's home leaves no record store from earlier
        // runs.
        deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
        start("--rms", "file");
    }

    static void deleteAll(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) deleteAll(files[i]);
        f.delete();
    }

    @Test
    public void a_soundOffChosenInSettingsTurnsThePlayerOff() throws Exception {
        toMenu();
        choose(16, 2);
        Object menu = waitForMenu(12);
        // The settings menu's marker starts on entry 0 while sound is on.
        assertEquals(0, get(menu, "defaultIndex"));
        keys(DOWN, FIRE);
        assertEquals(1, get(menu, "defaultIndex"));
        // Choosing entry 1 moves the marker at once, but soundOn and the audio change only when
        // the menu is left with back.
        assertEquals(Boolean.TRUE, get(game, "soundOn"));
        command(text(1));
        waitForMenu(16);
        assertEquals(Boolean.FALSE, get(game, "soundOn"));
        assertEquals(Boolean.FALSE, get(get(game, "audio"), "enabled"));
    }

    @Test
    public void b_aNewStartReadsTheSavedGameBack() throws Exception {
        ints("bestTimes")[2] = 5000;
        ((String[]) get(game, "names"))[2] = "Kim";
        set(game, "playerName", "Kim");
        set(game, "selectedIndex", Integer.valueOf(2));
        // UP wraps to the last main menu entry, exit, which saves the game before the MIDlet ends.
        key(UP);
        key(FIRE);
        waitForEnd();
        start("--rms", "file");
        assertEquals(Boolean.FALSE, get(game, "soundOn"));
        assertEquals(Boolean.FALSE, get(get(game, "audio"), "enabled"));
        assertEquals("Kim", get(game, "playerName"));
        assertEquals(2, get(game, "selectedIndex"));
        assertEquals(5000, ints("bestTimes")[2]);
        assertEquals("Kim", ((String[]) get(game, "names"))[2]);
    }

    @Test
    public void c_exitOnTheTitleEndsTheMidlet() throws Exception {
        command(text(3));
        waitForEnd();
    }
}
