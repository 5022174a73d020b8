import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: the best times form, cleared only after OK. */
public class RecordsTest extends Phone {
    @Test
    public void bestTimesListEveryLevelAndClearOnlyAfterOk() throws Exception {
        start();
        toMenu();
        ints("bestTimes")[0] = 83456;
        ((String[]) get(game, "names"))[0] = "Joe";
        choose(16, 1);
        String list = form();
        assertTrue(list, list.startsWith("1) 1:23.45 Joe\n2) 9:59.99\n"));
        assertTrue(list, list.endsWith("6) 9:59.99\n"));

        command(text(4));
        assertEquals(text(26), form());
        command(text(9));
        assertEquals(list, form());

        command(text(4));
        form();
        command(text(8));
        assertTrue(form().startsWith("1) 9:59.99\n"));
        assertEquals(Integer.MAX_VALUE, ints("bestTimes")[0]);
        command(text(1));
        waitForMenu(16);
    }
}
