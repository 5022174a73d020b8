/*
 * Stores a time and name for level 1, opens the best times form from main menu entry 1 and checks
 * its lines; an unset time, Integer.MAX_VALUE, shows as 9:59.99 with no name. The clear command,
 * text 4, first shows a confirmation form: its cancel command returns the unchanged list, and only
 * OK clears.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/** Job 10: the best times form, cleared only after OK. */
public class RecordsTest extends Phone {
    @Test
    public void bestTimesListEveryLevelAndClearOnlyAfterOk() throws Exception {
        start();
        toMenu();
        ints("bestTimes")[0] = 83456;
        ((String[]) get(game, "names"))[0] = "Joe";
        call(game, "saveGame", new Class[0]);
        choose(16, 1);
        String list = form();
        assertTrue(list, list.startsWith("1)  1:23.45 Joe\n2)  9:59.99\n"));
        assertTrue(list, list.endsWith("6)  9:59.99\n"));

        command(text(4));
        assertEquals(text(26), form());
        command(text(9));
        assertEquals(list, form());

        command(text(4));
        form();
        command(text(8));
        // After OK the list is shown again with level 1 back at the unset time.
        assertTrue(form().startsWith("1)  9:59.99\n"));
        assertEquals(Integer.MAX_VALUE, ints("bestTimes")[0]);
        // The cleared list is saved at once: version, level, sound, player name, count, then level 1.
        DataInputStream in = saved();
        in.skipBytes(2 + 2 + 1 + 6 + 2);
        assertEquals(Integer.MAX_VALUE, in.readInt());
        // The cleared level's name is saved empty.
        assertEquals("", readName(in));
        command(text(1));
        waitForMenu(16);
    }
}
