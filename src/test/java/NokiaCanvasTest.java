/*
 * On a 128 by 128 resizable device the game uses SceneCanvas_Nokia and is driven with the soft
 * keys alone. The left soft key leaves the title, starts play and opens the pause menu, and the
 * right soft key sets the pause menu's cancelledFlag. A second start checks that the right soft
 * key on the title ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 1, 2 and 9 on a small screen: the Nokia full-screen canvas and its soft keys. */
public class NokiaCanvasTest extends Phone {
    @Test
    public void softKeysDriveTheGameOnTheFullScreenCanvas() throws Exception {
        start("--resizableDevice", "128", "128");
        assertEquals("ElmeVo.SceneCanvas_Nokia", display.getCurrent().getClass().getName());
        key(SOFT_LEFT);
        toLevelSelect();
        key(SOFT_LEFT);
        waitForState(PLAY);
        key(SOFT_LEFT);
        Object pause = waitForMenu(23);
        key(SOFT_RIGHT);
        assertEquals(Boolean.TRUE, get(pause, "cancelledFlag"));
        keys(UP, SOFT_LEFT);
        choose(16, 5);
        waitForEnd();

        start("--resizableDevice", "128", "128");
        key(SOFT_RIGHT);
        waitForEnd();
    }
}
