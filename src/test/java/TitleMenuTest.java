/*
 * Starts the game once and runs in name order through the title and the main menu: what the title
 * shows and plays, moving and wrapping in the menu, the help and about forms, and exit, whose save
 * is read back from the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1, 3, 12, 13 and 16: start, main menu, help and about, exit, sounds. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest extends Phone {
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void a_startShowsTheTitleOnTheBufferedCanvasWithItsTune() throws Exception {
        // On the default device the buffered canvas is used, unlike the Nokia canvas that
        // NokiaCanvasTest gets on a 128 by 128 screen.
        assertEquals("ElmeVo.BufferedSceneCanvas", display.getCurrent().getClass().getName());
        assertEquals(-1, get(game, "progress"));
        Object audio = get(game, "audio");
        assertEquals("NokiaTonePlayer", audio.getClass().getName());
        assertEquals(5, ((Object[]) get(audio, "sounds")).length);
        assertEquals(Boolean.TRUE, get(audio, "enabled"));
    }

    @Test
    public void b_menuMovesAndWrapsBothWays() throws Exception {
        toMenu();
        Object menu = scene();
        assertEquals(text(18), ((String[]) get(menu, "items"))[2]);
        key(UP);
        // UP from 0 wraps to the last entry, 5, and DOWN wraps back to 0.
        assertEquals(5, get(menu, "selectedIndex"));
        key(DOWN);
        assertEquals(0, get(menu, "selectedIndex"));
        keys(DOWN, DOWN, DOWN);
        assertEquals(3, get(menu, "selectedIndex"));
        // Moving alone leaves selectedFlag false.
        assertFalse(((Boolean) get(menu, "selectedFlag")).booleanValue());
    }

    @Test
    public void c_helpAndAboutShowTheirTextsAndGoBack() throws Exception {
        // Entry 3, left selected by the test before, opens help (text 31), and entry 4 opens about
        // (text 30).
        key(FIRE);
        assertEquals(text(31), form());
        command(text(1));
        choose(16, 4);
        assertEquals(text(30), form());
        command(text(1));
        waitForMenu(16);
    }

    @Test
    public void d_exitFromTheMenuSavesAndEndsTheMidlet() throws Exception {
        set(game, "playerName", "Ann");
        key(UP);
        key(FIRE);
        waitForEnd();
        DataInputStream saved = saved();
        // Version, level and sound take 5 bytes before the player name.
        saved.skipBytes(5);
        assertEquals("Ann", readName(saved));
    }
}
