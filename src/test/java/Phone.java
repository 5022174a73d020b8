/*
 * Boots the game MIDlet headless in MicroEmulator on a separate thread and drives it as the
 * emulator would for a user: keys are pressed and released through DisplayAccess, commands are
 * chosen by label, and waitFor polls until a state, menu, form or text box appears. Game classes
 * come from the MIDlet's class loader, so their fields and methods are reached by name through
 * reflection, searching up the superclass chain. The static midlet, display and game are shared by
 * all helpers and replaced by start, so start must run before anything else. Sleeps after keys,
 * and settle, give the game thread time to react.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: runs the MIDlet headless in MicroEmulator and drives it with the calls the
 * emulator makes for a user. Game classes live in the MIDlet class loader, so they are reached by
 * reflection.
 */
class Phone {
    /**
     * Key codes as the emulator delivers them for the game and soft keys, passed straight to
     * keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * Values of the game's state field that tests wait for.
     */
    static final int TITLE = 9, LEVEL_SELECT = 2, PLAY = 1;

    static MIDlet midlet;
    static DisplayAccess display;
    static Object game;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet (extra emulator arguments first) and waits for its title screen. */
    static void start(String... extra) throws Exception {
        final String[] args = new String[extra.length + 3];
        System.arraycopy(extra, 0, args, 0, extra.length);
        args[extra.length] = "--appclasspath";
        args[extra.length + 1] = "target/classes";
        args[extra.length + 2] = "main";
        // The previous MIDlet may still be current, so the wait below accepts only a new instance
        // of class main that has a display.
        final MIDlet old = midlet;
        Thread t = new Thread() {
            public void run() {
                Headless.main(args);
            }
        };
        // As a daemon, the emulator thread does not by itself keep the JVM running.
        t.setDaemon(true);
        t.start();
        waitFor(new Condition() {
            public boolean holds() {
                MIDlet m = MIDletBridge.getCurrentMIDlet();
                return m != null && m != old && m.getClass().getName().equals("main")
                        && MIDletBridge.getMIDletAccess(m).getDisplayAccess() != null;
            }
        });
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Ready means GameScreen.instance exists, its state is TITLE and its overlay is set.
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                game = getStatic("GameScreen", "instance");
                return game != null && state() == TITLE && get(game, "overlay") != null;
            }
        });
        settle();
    }

    static Class<?> gameClass(String name) throws Exception {
        // The MIDlet's loader gives the same classes as the running game objects.
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    static Field field(Class<?> c, String name) throws Exception {
        // Walks up from c until a class declares the field, so inherited private fields are found
        // too; the last NoSuchFieldException is thrown once no superclass is left.
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) throw e;
            }
        }
    }

    static Object get(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o.getClass(), name).set(o, value);
    }

    static Object getStatic(String className, String name) throws Exception {
        return field(gameClass(className), name).get(null);
    }

    static Object call(Object o, String name, Class<?>[] types, Object... args) throws Exception {
        // A Class argument means a static method, invoked with a null target; otherwise the search
        // starts at the object's class and goes upward. The types must match the declaration
        // exactly, since getDeclaredMethod does no widening.
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        while (true) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                // An exception thrown by the game method arrives wrapped in
                // InvocationTargetException.
                return m.invoke(o instanceof Class ? null : o, args);
            } catch (NoSuchMethodException e) {
                c = c.getSuperclass();
                if (c == null) throw e;
            }
        }
    }

    static int state() throws Exception {
        return ((Integer) get(game, "state")).intValue();
    }

    static int[] ints(String name) throws Exception {
        return (int[]) get(game, name);
    }

    /** The scene the canvas paints and sends keys to: the game or a Menu. */
    static Object scene() throws Exception {
        return get(get(game, "canvas"), "scene");
    }

    static void waitFor(Condition c) throws Exception {
        // Polls every 20 ms and fails the test after 20 seconds; a condition that throws ends the
        // wait with that exception.
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) Assert.fail("timed out waiting");
            Thread.sleep(20);
        }
    }

    static void waitForState(final int state) throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return state() == state;
            }
        });
        // Settling after the change means keys sent next are not cleared with the game's pending
        // input.
        settle();
    }

    /** Waits until a Menu scene holding the given first item is on the canvas. */
    static Object waitForMenu(final int firstText) throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                Object s = scene();
                // The first item tells menus apart, such as 16 for the main menu and 23 for the
                // pause menu, and the canvas must be on screen rather than a Form or TextBox.
                return s.getClass().getName().equals("ElmeVo.Menu") && display.getCurrent() == get(game, "canvas")
                        && text(firstText).equals(((String[]) get(s, "items"))[0]);
            }
        });
        settle();
        return scene();
    }

    /** Lets the game thread reach its wait loop, which clears pending input first. */
    static void settle() throws Exception {
        Thread.sleep(300);
    }

    static String text(int id) throws Exception {
        return ((String[]) getStatic("UiStrings", "strings"))[id];
    }

    static void key(int code) throws Exception {
        // Press and release always go together here; to hold a key, a test calls keyPressed and
        // keyReleased itself.
        display.keyPressed(code);
        display.keyReleased(code);
        Thread.sleep(50);
    }

    static void keys(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) key(codes[i]);
    }

    /** Picks the entry at index of the menu on screen by moving down from the top. */
    static void choose(int firstText, int index) throws Exception {
        waitForMenu(firstText);
        // Lands on the intended entry only if the selection is on entry 0 when the menu appears.
        for (int i = 0; i < index; i++) key(DOWN);
        key(FIRE);
    }

    /** Presses the command with this label on the screen shown now. */
    static void command(String label) throws Exception {
        Displayable d = display.getCurrent();
        // The label must equal a shown command's label exactly; if none matches, the test fails.
        for (Object o : display.getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) o).getCommand();
            if (c.getLabel().equals(label)) {
                display.commandAction(c, d);
                Thread.sleep(50);
                return;
            }
        }
        Assert.fail("no command " + label + " on " + d);
    }

    /** Waits for a Form and returns the text of its items. */
    static String form() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return display.getCurrent() instanceof Form;
            }
        });
        settle();
        Form f = (Form) display.getCurrent();
        String s = "";
        // Every item must be a StringItem or the cast fails, and texts are joined with nothing
        // between them.
        for (int i = 0; i < f.size(); i++) s += ((StringItem) f.get(i)).getText();
        return s;
    }

    /** From the title, opens the main menu. */
    static void toMenu() throws Exception {
        command(text(2));
        waitForMenu(16);
    }

    /** Starts the MIDlet and goes from the title through the main menu to the level selection. */
    static void startAtLevelSelect() throws Exception {
        start();
        toMenu();
        toLevelSelect();
    }

    static void toLevelSelect() throws Exception {
        // Entry 0 of the main menu opens level selection.
        choose(16, 0);
        waitForState(LEVEL_SELECT);
    }

    /** From the main menu, starts play of the selected level. */
    static void play() throws Exception {
        toLevelSelect();
        key(FIRE);
        waitForState(PLAY);
    }

    /** The saved game: record 1 of the record store "game". */
    static DataInputStream saved() throws Exception {
        // With false, the store must already exist, as it does once the game has saved; otherwise
        // openRecordStore throws.
        RecordStore rs = RecordStore.openRecordStore("game", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        return in;
    }

    static String readName(DataInputStream in) throws Exception {
        // A name is read as three chars, and trim drops padding at or below a space, so a cleared
        // name reads as the empty string.
        return ("" + in.readChar() + in.readChar() + in.readChar()).trim();
    }

    static void waitForEnd() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                // The emulator's current MIDlet changing away from ours marks the end.
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }

    static TextBox waitForTextBox() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return display.getCurrent() instanceof TextBox;
            }
        });
        settle();
        return (TextBox) display.getCurrent();
    }
}
