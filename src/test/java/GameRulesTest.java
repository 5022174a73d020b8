/*
 * Exercises game classes directly rather than through the screens: FrameReader seeking through
 * level data, GameScreen's time text and its save and load, and Menu key handling and painting.
 * One MIDlet start in startGame serves every test. All objects are built and called through
 * Phone's reflection helpers, because the classes belong to the MIDlet's class loader. Parameter
 * types passed to call must match the declarations exactly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the jobs rest on, run on the game's own classes inside the emulator. */
public class GameRulesTest extends Phone {
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    static Object newInstance(String name) throws Exception {
        return gameClass(name).newInstance();
    }

    /**
     * Calls seekTo with the shared GameScreen and 100 as its last argument, then returns the same
     * list so that calls can be nested.
     */
    static Object seek(Object reader, int level, Object balls) throws Exception {
        call(reader, "seekTo", new Class[] {int.class, gameClass("GameScreen"), balls.getClass(), int.class},
                Integer.valueOf(level), game, balls, Integer.valueOf(100));
        return balls;
    }

    /**
     * Counts sprites by following prev from head, the way SpriteList links them.
     */
    static int count(Object list) throws Exception {
        int n = 0;
        for (Object s = get(list, "head"); s != null; s = get(s, "prev")) n++;
        return n;
    }

    @Test
    public void frameReaderSeeksForwardBackAndToTheSameLevel() throws Exception {
        Object reader = newInstance("FrameReader");
        call(reader, "open", new Class[] {String.class}, "/Media/a.ibl");
        assertEquals(6, get(reader, "frameCount"));

        Object balls = seek(reader, 2, newInstance("ElmeVo.SpriteList"));
        assertEquals(7, count(balls));
        Object first = get(balls, "head");
        // Level 2's first ball starts at x 40 and at y 8 above the 100 passed to seekTo, both
        // shifted left by 8.
        assertEquals(40 << 8, get(first, "posX"));
        assertEquals((100 - 8) << 8, get(first, "posY"));
        // Seeking also sets fields on the game: width 264 and 30 pending ticks for level 2, and
        // 204 and 0 once back at level 0, so those values are set again on every seek.
        assertEquals(264, get(game, "worldWidth"));
        assertEquals(30, get(game, "pendingTicks"));

        balls = seek(reader, 0, newInstance("ElmeVo.SpriteList"));
        assertEquals(6, count(balls));
        assertEquals(204, get(game, "worldWidth"));
        assertEquals(0, get(game, "pendingTicks"));
        // Level 6 brings currentFrame back to 0, and the list passed in, which already holds level
        // 0's six balls, ends up with twelve.
        assertEquals(12, count(seek(reader, 6, balls)));
        assertEquals(0, get(reader, "currentFrame"));
    }

    @Test
    public void timeToCharsGivesMinutesSecondsAndHundredthsCappedAtTenMinutes() throws Exception {
        Class<?>[] types = {int.class};
        // Times are milliseconds cut, not rounded, to hundredths: 83456 is 1 minute 23.456
        // seconds, shown as 1:23.45.
        assertEquals("1:23.45", new String((char[]) call(game.getClass(), "timeToChars", types, Integer.valueOf(83456))));
        assertEquals("0:05.00", new String((char[]) call(game.getClass(), "timeToChars", types, Integer.valueOf(5000))));
        // 600000 is exactly ten minutes and shows as the largest value, 9:59.99.
        assertEquals("9:59.99", new String((char[]) call(game.getClass(), "timeToChars", types, Integer.valueOf(600000))));
    }

    @Test
    public void savedNamesAreCutAndPaddedAndExtraStoredLevelsIgnored() throws Exception {
        // Keeps the game's own arrays so they can be put back before loadGame; the asserts then
        // read what loadGame filled into them.
        int[] times = ints("bestTimes");
        String[] names = (String[]) get(game, "names");
        set(game, "playerName", "Alexander");
        set(game, "bestTimes", new int[] {100, 200, 300, 400, 500, 600, 700});
        set(game, "names", new String[] {"Jo", null, "", "Maxwell", "A", "Bea", "Cy"});
        // Seven levels are saved, but the six-entry arrays put back can only take six, so the
        // seventh level's 700 and Cy are not read.
        call(game, "saveGame", new Class[0]);
        set(game, "bestTimes", times);
        set(game, "names", names);
        call(game, "loadGame", new Class[0]);
        // Names come back cut to three characters, so Alexander becomes Ale and Maxwell becomes
        // Max, and a null name comes back as the empty string.
        assertEquals("Ale", get(game, "playerName"));
        assertEquals(600, times[5]);
        assertEquals("Jo", names[0]);
        assertEquals("", names[1]);
        assertEquals("Max", names[3]);
        assertEquals("Bea", names[5]);
    }

    @Test
    public void menuSkipsNullItemsWrapsAndMovesTheMarkerOnlyWhenItHasOne() throws Exception {
        Object canvas = newInstance("ElmeVo.BufferedSceneCanvas");
        Class<?>[] types = {Canvas.class, String.class, String[].class, int.class, int.class};
        // This constructor's last int sets defaultIndex, the marker, and the null item at index 1
        // can never be selected.
        Object menu = gameClass("ElmeVo.Menu").getConstructor(types).newInstance(canvas, "T", new String[] {"a", null, "c"},
                Integer.valueOf(0), Integer.valueOf(0));
        Class<?>[] key = {int.class};
        // DOWN from 0 skips the null and lands on 2, a second DOWN wraps to 0, and UP wraps back
        // to 2.
        call(menu, "pressKey", key, Integer.valueOf(DOWN));
        assertEquals(2, get(menu, "selectedIndex"));
        call(menu, "pressKey", key, Integer.valueOf(DOWN));
        assertEquals(0, get(menu, "selectedIndex"));
        call(menu, "pressKey", key, Integer.valueOf(UP));
        // FIRE moves the marker to the selection and sets selectedFlag.
        call(menu, "pressKey", key, Integer.valueOf(FIRE));
        assertEquals(2, get(menu, "defaultIndex"));
        assertEquals(Boolean.TRUE, get(menu, "selectedFlag"));

        types = new Class[] {Canvas.class, String.class, String[].class, int.class};
        menu = gameClass("ElmeVo.Menu").getConstructor(types).newInstance(canvas, "T", new String[] {"a", "b"},
                Integer.valueOf(1));
        // Built without the marker argument, the menu keeps defaultIndex at -1 even after FIRE.
        call(menu, "pressKey", key, Integer.valueOf(FIRE));
        assertEquals(-1, get(menu, "defaultIndex"));
    }

    @Test
    public void aScrollingMenuKeepsTheSelectedItemInViewPastNullEntries() throws Exception {
        String[] items = new String[40];
        for (int i = 10; i < items.length; i++) items[i] = "item " + i;
        Canvas canvas = (Canvas) newInstance("ElmeVo.BufferedSceneCanvas");
        // There is no title, the first ten of 40 items are null and item 10 is selected, so the
        // list must scroll for the selection to be seen.
        Object menu = gameClass("ElmeVo.Menu").getConstructor(Canvas.class, String.class, String[].class, int.class)
                .newInstance(canvas, null, items, Integer.valueOf(10));
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        call(menu, "paint", new Class[] {Graphics.class}, image.getGraphics());
        int[] rgb = new int[canvas.getWidth() * canvas.getHeight()];
        image.getRGB(rgb, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
        // Only the selected row is drawn in white.
        int white = 0;
        // Any white pixel shows that the selected row was drawn inside the image.
        for (int i = 0; i < rgb.length; i++) if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) white++;
        assertTrue(white > 0);
    }
}
