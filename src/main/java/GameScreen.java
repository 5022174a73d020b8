/*
 * Runs a MIDP game on one canvas as a state machine that gameLoop drives on its own thread. It
 * loads saved records and resources, then moves through a title screen, a mode menu, level
 * selection, play, and form screens for help, about, sound and records. Input reaches the game
 * thread through shared fields: pendingCommand, set by commandAction, and the inherited lastAction
 * and keyState, which the menus poll in busy loops. During play, runGame advances the sprites in
 * 33 ms frames through updateSprites, updateScroll and checkCollisions, then repaints and waits
 * for paint to clear the painting flag. Best times and names per level live in one RMS record,
 * written by saveGame and read by loadGame.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import ElmeVo.Collision;
import ElmeVo.Menu;
import ElmeVo.SceneBase;
import ElmeVo.SceneHost;
import ElmeVo.ScriptEntry;
import ElmeVo.SpriteList;

/**
 * Game screen: title, menus, level selection, the game loop and the
 * record store holding best times.
 */
public class GameScreen extends SceneBase implements Runnable, CommandListener {

    /**
     * Set to the most recently built screen at the end of the constructor.
     */
    static GameScreen instance = null;

    static final int MODE_IDLE = 0;
    static final int MODE_ACTIVE = 1;

    static final int MENU_ITEM_OK = 8;
    static final int MENU_ITEM_LIMIT = 14;

    /**
     * Small proportional font used for menu labels and for the neighbouring level numbers on the
     * level select screen.
     */
    static Font font = Font.getFont(Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * digitImage is a vertical strip of twelve equal glyphs: digits 0 to 9, then ':' and '.' as
     * drawDigits indexes them. textImage is drawn at the bottom left during play when the canvas
     * has soft keys.
     */
    private static Image digitImage, textImage;
    /**
     * laneHeight is the lane's y in pixels, 16 px above the screen bottom. fixedLaneHeight is the
     * same value in the 8-bit fixed point used for sprite positions, so 1 px is 256 units.
     */
    static int laneHeight, fixedLaneHeight;
    /**
     * Selects what render draws. It holds one of the STATE_ values, or 0 for a black screen.
     */
    private int state;

    /**
     * While positive, updateScroll returns at once, so sprites can be advanced without moving the
     * player or the view.
     */
    int pendingTicks = 0;
    /**
     * Right edge of the level in pixels. updateScroll keeps scrollX + width within it.
     */
    int worldWidth;

    /**
     * finished ends the inner play loop. painting is raised by runGame before repaint and lowered
     * by paint, so the game thread can wait for a frame to be drawn. render sets painted when it
     * completes.
     */
    private boolean finished = false, painted = true, painting = false;
    /**
     * Loading bar percentage from 0 to 100. Any negative value hides the bar.
     */
    private int progress = -1;

    private SoundPlayer audio;
    private boolean soundOn = true;
    private AnimatedSprite player; // represents the in-game player
    /**
     * Raw PNG bytes indexed by page: 0 is the title picture, 1 the title overlay, 5 to 9 the level
     * backgrounds. Slots 2 to 4 stay null.
     */
    private byte[][] pageData;
    /**
     * background is the decoded image for the current title or level. overlay is drawn near the
     * bottom of the title screen and is only set while the title menu runs.
     */
    private Image background, overlay;
    /**
     * palette is read from bkgd.clr. bgColor is the entry for the current level, used to fill the
     * area above a background shorter than the screen.
     */
    private int bgColor, palette[];
    /**
     * Horizontal view offset in whole pixels. Sprite positions are shifted left by it when drawn.
     */
    private int scrollX;
    private FrameReader frameReader = new FrameReader();

    /**
     * selectedIndex is the zero-based level being shown or played. attempts counts the tries at
     * that level. elapsedTime is the play time in milliseconds shown on the HUD.
     */
    private int selectedIndex = 0, attempts, elapsedTime;
    /**
     * levelDone is set by checkCollisions once the last pickup group is collected. newRecord marks
     * a finish that beat the stored best time.
     */
    private boolean levelDone = false, newRecord;
    /**
     * Number of levels the level select screen lets the player reach, computed in selectLevel.
     */
    private int unlockedCount;
    /**
     * Indexed by level. A bestTimes entry of Integer.MAX_VALUE means the level has no time yet,
     * and selectLevel and render both test for that value.
     */
    private int[] playCounts, bestTimes;
    /**
     * Three-character name stored with each level's best time, or null.
     */
    private String[] names;

    // user-entered name
    private String playerName;
    /**
     * Parsed player animations. Index 0 is used when moving right, 1 when moving left, 2 after a
     * hazard hit and 3 on finishing a level.
     */
    private ScriptEntry[][] animations;
    private Command confirmCommand, cancelCommand, backCommand;

    private volatile Command pendingCommand = null;  // command posted by user action
    private boolean useFullScreen = true;
    private boolean drawBackground = true;
    private boolean drawMap = true;
    boolean showLaneEffects = true;
    private boolean showHud = true,
    unused = false;
    private boolean showFps = false, showMemory = false,
    forceGc = false, threaded = false;
    private boolean repaintEachFrame = true;
    private boolean collisionEnabled = true, fullScreenMode = false,
    slowMode = false;
    private String message = null;
    /**
     * keyBuffer collects a debug key sequence that starts with 0. keyCount is the number of keys
     * stored so far.
     */
    private int messageTime = 0,
    keyBuffer[] = new int[4], keyCount = 0;
    private main midlet;

    private Platform platform;

    /**
     * One-entry cache for loadBackground: the page index of loadedImage, or -1 when nothing is
     * cached.
     */
    int loadedIndex = -1;

    Image loadedImage = null;

    /**
     * Start of the current FPS measuring window, and the frames drawn since then.
     */
    long fpsStart = 0;

    int frameCount = 0;

    /**
     * Values for the state field. FRAME_MS is the simulation step in milliseconds, about 30 frames
     * per second.
     */
    static final int STATE_PLAY = 1,
    STATE_LEVEL_SELECT = 2,
    STATE_HELP = 3,
    STATE_EXIT = 4,
    STATE_SOUND = 5,
    STATE_MENU = 7,
    STATE_ABOUT = 8,
    STATE_TITLE = 9,
    STATE_RECORDS = 10,
    STATE_NEW_RECORD = 11,
    FRAME_MS = 33;

    /**
     * Scratch buffer that updateSprites fills with the balls needing per-tick stepping and that
     * checkCollisions reads back. It has 64 slots.
     */
    private Ball sprites[] = new Ball[64];

    GameScreen(main app, Canvas canvas) {
        // The base scene provides spriteLists. Slot 0 later holds the player and slot 1 the balls.
        super(2);
        midlet = app;
        platform = Platform.instance;
        if (platform == null) {
            System.out.println("No platform!");
        }

        // The menu's default labels and font come from platform text entries 0 and 1, so platform
        // is used right after the null check.
        Menu.DEFAULT_LABELS[0] = platform.getText(0);
        Menu.DEFAULT_LABELS[1] = platform.getText(1);
        Menu.labelFont = font;

        // When the canvas reports no soft keys on platform type 610, full-screen mode is turned on
        // and the canvas buffer is enabled.
        if (!((SceneHost) canvas).hasSoftKeys() &&
                platform.platformType == 610) {
            fullScreenMode = true;
            ((SceneHost) canvas).enableBuffer(true);
        }
        attach(canvas);
        SoundPlayer.init();
        audio = SoundPlayer.instance;

        confirmCommand = new Command(platform.getText(8),
                Command.OK, 1);
        cancelCommand = new Command(platform.getText(9),
                Command.CANCEL, 1);
        backCommand = new Command(platform.getText(1),
                Command.BACK, 1);

        // The lane sits 16 px above the bottom. Ball.limit is 1280 units, or 5 px, above the lane
        // in fixed point.
        laneHeight = height - 16;
        fixedLaneHeight = (laneHeight << 8);
        Ball.limit = fixedLaneHeight - 1280;

        instance = this;
        // The level file is opened here so the per-level arrays can be sized by its frame count
        // before loadGame fills them. Every best time starts as Integer.MAX_VALUE, meaning no
        // record. If the open fails, the arrays stay unset.
        frameReader = new FrameReader();
        try {
            frameReader.open("/Media/a.ibl");
            playCounts = new int[frameReader.frameCount];
            bestTimes = new int[frameReader.frameCount];
            names = new String[frameReader.frameCount];
            for (int i = 0; i < frameReader.frameCount; i++) {
                bestTimes[i] = Integer.MAX_VALUE;
            }
            digitImage = loadImage(platform.getPath(0) + "numberArial-1.png");
        } catch (IOException exp) {
        }

        setCommandListener(this);
    }

    /**
     * Runs the game, then destroys the MIDlet.
     */
    public void run() {
        // Exceptions from the game are printed so the MIDlet is still destroyed and notified
        // afterwards.
        try {
            gameLoop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            midlet.destroyApp(false);
        } catch (Exception ex) {
        }
        audio.stopAll();
        midlet.notifyDestroyed();
    }

    /**
     * IllegalStateException from the base class is swallowed, so adding a command never interrupts
     * the game thread.
     */
    public void addCommand(Command cmd) {
        try {
            super.addCommand(cmd);
        } catch (IllegalStateException exp) {
        }
    }

    /**
     * Stores the pressed command; the game thread polls it.
     *
     * @param cmd the pressed command.
     * @param disp the Displayable which generated the CommandAction.
     */
    public void commandAction(Command cmd, Displayable disp) {
        // Runs on the UI thread. The game thread busy-waits on pendingCommand, which is volatile
        // so it sees this write.
        pendingCommand = cmd;
    }

    /**
     * Detects debug switches entered as key sequences starting with 0.
     *
     * @param key the pressed key code.
     */
    protected void pressKey(int key) {
        // Sequences take four keys: 0, two selector keys, then 0 again. The check only runs when a
        // 0 arrives with three or more keys stored. For example, 0,3,1,0 toggles FPS, 0,3,3,0
        // toggles the memory display, and 0,9,7,0 unlocks all levels.
        switch (key) {
            case Canvas.KEY_NUM0:
                // A 0 in the second position is not stored, so repeated zeros keep the sequence at
                // its start.
                if (keyCount != 1) {
                    keyBuffer[keyCount++] = key;
                }
                if (keyCount >= 3) {
                    // handle keys as debugging switches
                    switch (keyBuffer[1]) {
                        case Canvas.KEY_NUM3:
                            switch (keyBuffer[2]) {
                                case Canvas.KEY_NUM1:
                                    showFps = !showFps;
                                    showMessage("Draw FPS:" + showFps);
                                    break;
                                case Canvas.KEY_NUM3:
                                    showMemory = !showMemory;
                                    showMessage("Draw Info:" + showMemory);
                                    break;
                            }
                            break;
                        case Canvas.KEY_NUM9:
                            switch (keyBuffer[2]) {
                                // if cheat is seven, open all levels
                                case Canvas.KEY_NUM7:
                                    // MAX_VALUE - 1 counts as a stored time in selectLevel, which
                                    // unlocks the level, while every real time stays untouched.
                                    for (int i = 0; i < bestTimes.length; i++) {
                                        if (bestTimes[i] == Integer.MAX_VALUE) {
                                            bestTimes[i] = Integer.MAX_VALUE - 1;
                                        }
                                    }
                                    showMessage("All Sel");
                                    break;
                            }
                            break;
                    }
                    keyCount = 0;
                }
                break;
            default:
                // Non-zero keys are only collected after a 0 has started a sequence.
                if (keyCount != 0) {
                    keyBuffer[keyCount++] = key;
                }
        }

        // A fourth key that was not a closing 0 fills the buffer, and the sequence starts over.
        if (keyCount >= keyBuffer.length) {
            keyCount = 0;
        }
        // The base class still receives every key, so debug sequences do not block normal input.
        super.pressKey(key);
    }

    /**
     * Rebuilds the level from scratch: fresh sprite lists, the player and balls from the level
     * file, then the first pickup group made solid by triggerFirst.
     */
    void resetLevel() {
        scrollX = 0;
        spriteLists[0] = new SpriteList();
        spriteLists[1] = new SpriteList();

        loadLevel();
        triggerFirst();
        levelDone = false;

        // If something set pendingTicks, the balls are advanced that many ticks before play
        // starts. pendingTicks stays above 0 until the last step, so updateScroll leaves the
        // player and the view where they are. For example, pendingTicks 10 runs 9 ticks here and 1
        // more below.
        if (pendingTicks > 1) {
            updateSprites(pendingTicks - 1);
            pendingTicks = 1;
        }
        updateSprites(1);
        pendingTicks = 0;
    }

    void loadLevel() {
        player = new AnimatedSprite();
        // Player x starts at 0, with y 14 px above the lane, in fixed point.
        player.setPosition(0, (laneHeight - 14) << 8);
        player.setFrames(animations[0]);
        spriteLists[0].add(player);
        try {
            // The level file adds the balls for selectedIndex to sprite list 1. A read failure
            // leaves the level without balls.
            frameReader.seekTo(selectedIndex, this, spriteLists[1],
                    laneHeight);
        } catch (IOException exp) {
        }
        // Levels cycle through five backgrounds and colours. Level index 7, for example, uses page
        // 7 % 5 + 5 = 7 and palette entry 2.
        loadBackground(selectedIndex % 5 + 5);
        bgColor = palette[selectedIndex % 5];
    }

    void loadBackground(int index) {
        // Only the most recently decoded page is kept. If decoding fails, background stays null
        // and loadedIndex stays -1, so the next call tries again.
        if (index == loadedIndex) {
            background = loadedImage;
        } else {
            loadedIndex = -1;
            loadedImage = background = null;
            try {
                loadedImage = background = Image.createImage(pageData[index],
                        0, pageData[index].length);
                loadedIndex = index;
            } catch (Exception ex) {
            }
        }
    }

    protected void paint(Graphics g) {
        // The game thread waits for painting to become false, so it is cleared even when render
        // throws.
        painting = true;
        try {
            render(g);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        painting = false;
    }

    protected void render(Graphics g) {
        int width = this.width;
        int height = this.height;
        // anchor1 places images by their top left. anchor2 centres text or images horizontally on
        // a bottom point.
        boolean hasSoftKeys = ((SceneHost) super.canvas).hasSoftKeys();
        int anchor1 = Graphics.TOP | Graphics.LEFT,
        anchor2 = Graphics.BOTTOM | Graphics.HCENTER;
        // STATE_TITLE draws the title picture centred, with the overlay near the bottom.
        // gameLoop runs the title menu in this state.
        if (STATE_TITLE == state) {
            g.setClip(0, 0, width, height);
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
            if (background != null) {
                // The title picture is centred, raised 8 px when soft keys take screen space, and
                // clamped so a picture larger than the screen starts at its top left corner.
                int y = (height - background.getHeight()) / 2,
                x = (width - background.getWidth()) / 2;
                if (hasSoftKeys) {
                    y -= 8;
                }
                if (x < 0) {
                    x = 0;
                }
                if (y < 0) {
                    y = 0;
                }
                g.drawImage(background, x, y, anchor1);
                // The overlay's bottom sits 2 px above the screen bottom, or 18 px with soft keys.
                y = height - 2;
                if (hasSoftKeys) {
                    y -= 16;
                }
                if (overlay != null) {
                    g.drawImage(overlay, width >> 1, y, anchor2);
                }
            }
            Menu.drawSoftKeys(g, canvas, 0, platform.getText(2),
                    platform.getText(3));
        } else if (STATE_NEW_RECORD == state) {
            // STATE_NEW_RECORD shows the stored name with the new best time while promptName waits.
            g.setClip(0, 0, width, height);
            g.setColor(0x333366);
            g.fillRect(0, 0, width, height);

            int h = g.getFont().getHeight();
            int y = this.height / 2 - (h);
            int x = (this.width / 2);
            Menu.drawShadowText(g, platform.getText(28),
                    x, y, 0xffffffff);
            Menu.drawShadowText(g, formatTime(selectedIndex),
                    x, y + h, 0xffffff00);
            Menu.drawSoftKeys(g, canvas, -1, platform.getText(8),
                    platform.getText(7));
        } else if (STATE_LEVEL_SELECT == state) {
            Menu.fillBackground(g, width, height);
            int h = g.getFont().getHeight();
            // Layout is centred on four text rows: a title, the level number row, a label, and the
            // best time of the selected level, or dashes when it has none.
            int y = (height - h * 4) / 2;
            int x = (width / 2);
            Menu.drawShadowText(g, platform.getText(17),
                    x, y + h * 3, 0xffffff00);
            if (bestTimes[selectedIndex] < Integer.MAX_VALUE) {
                Menu.drawShadowText(g, formatTime(selectedIndex),
                        x, y + h * 4, 0xffffff00);
            } else {
                Menu.drawShadowText(g, "------",
                        x, y + h * 4, 0xffffff00);
            }
            Menu.drawShadowText(g, platform.getText(6),
                    x, y, 0xffffffff);
            y += h + 6;
            Menu.drawShadowText(g, "<" + (selectedIndex + 1) + ">",
                    x, y, 0xffffffff);
            h += 4;
            // Vertical offsets for the five neighbour slots. The outer ones are raised, so the
            // numbers form a shallow arc around the centre.
            int dy[] = new int[]{-8, -4, 0, -4, -8};
            if (font != null) {
                g.setFont(font);
            }
            // neighbouring level numbers, locked ones greyed out
            for (int i = 0, k = selectedIndex - 2;
                    k <= selectedIndex + 2; i++, k++) {
                String str = null;
                int color;
                // Only levels that exist are drawn, and the centre slot is skipped because it is
                // shown above as "<n>". Levels at or beyond unlockedCount are greyed.
                if (k >= 0 && k < frameReader.frameCount && k != selectedIndex) {
                    color = 0xffffffff;
                    if (k >= unlockedCount) {
                        color = 0x888899;
                    }
                    str = k + 1 + "";
                    Menu.drawShadowText(g, str,
                            x + (i - 2) * h, y + dy[i], color);
                }
            }
            Menu.drawSoftKeys(g, canvas, 0, platform.getText(8),
                    null);
        } else if (STATE_PLAY == state) {
            if (drawBackground) {
                if (background != null) {
                    // Tiles are placed from -scrollX. The first loop steps left until a tile ends
                    // at or before the left edge, then tiles are drawn rightwards until the screen
                    // is covered.
                    int x = -scrollX;
                    int dy = height - background.getHeight();
                    if (dy > 0) {
                        g.setColor(bgColor);
                        g.fillRect(0, 0, width, dy);
                    }
                    // tile the background horizontally
                    int w = background.getWidth();
                    while (x + w > 0) {
                        x -= w;
                    }
                    while (x < width) {
                        g.drawImage(background, x, dy, anchor1);
                        x += w;
                    }
                }
            }
            drawSprites(g);
            if (showHud) {
                drawDigits(g, String.valueOf(attempts).toCharArray(), 2, 2);
                // The time is seven glyphs, 48 px wide in drawDigits, so starting 49 px from the
                // right edge leaves a 1 px margin.
                drawDigits(g, timeToChars(elapsedTime), width - 49, 2);
                // drawDigits narrows the clip to one glyph row, so the full clip is restored for
                // the drawing that follows.
                g.setClip(0, 0, width, height);
            }

            if (newRecord) {
                // The clock is cut to int before the remainder, so k can be negative and is made
                // positive. The record text shows while k > 200, which is about four fifths of
                // each 1024 ms cycle, so it blinks.
                int k = (int) System.currentTimeMillis() % 1024;
                if (k < 0) {
                    k = -k;
                }
                if (k > 200) {
                    Menu.drawShadowText(g, platform.getText(28),
                            width >> 1, height >> 1, 0xffff00);
                }
            }
            if (hasSoftKeys && textImage != null) {
                g.drawImage(textImage, 0, super.height,
                        Graphics.BOTTOM | Graphics.LEFT);
            }

            drawDebug(g);
        } else if (state == 0) {
            g.setClip(0, 0, width, height);
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);
        }

        // The bar's fill is progress percent of the inner width. At 50 on a 176 px screen, for
        // example, it is (156 * 50) / 100 = 78 px.
        if (progress >= 0) {
            g.setClip(0, 0, width, height);
            g.setColor(0xa0a0ff);
            g.drawRect(8, height - 20, width - 15, 11);
            g.fillRect(10, height - 18,
                    ((width - 20) * progress) / 100, 8);
            Menu.drawShadowText(g, platform.getText(14),
                    width >> 1, height - 24 - g.getFont().getHeight(), 0xffa0a0ff);
        }
        drawMessage(g);
        painted = true;
    }

    void showMessage(String value) {
        message = value;
        // Only the low 32 bits of the clock are kept. drawMessage compares them the same way, so
        // the difference stays correct across wrap-around.
        messageTime = (int) System.currentTimeMillis();
    }

    void drawMessage(Graphics g) {
        int y;
        if (message != null) {
            g.setClip(0, 0, width, height);
            g.setColor(0x000000);
            y = height - 24;
            g.fillRect(0, y, width, 24);
            g.setColor(0xffffff);
            g.drawString(message, 2, y + 1, Graphics.TOP | Graphics.LEFT);
            // The message is cleared on the first draw that happens 3000 ms or more after
            // showMessage.
            if ((int) System.currentTimeMillis() - messageTime >= 3000) {
                messageTime = 0;
                message = null;
            }
        }
    }

    void drawSprites(Graphics g) {
        if (drawMap) {
            // Ball positions are in world pixels, so the context is shifted by the scroll and
            // shifted back at the end.
            g.translate(-scrollX, 0);
            if (!threaded) {
                player.paint(g);
                boolean showEffects = showLaneEffects;
                Image sprite = Ball.image;
                Image[] effects = Ball.effectImages;
                Image[] balls = Ball.ballImages;
                int effectCount = effects.length;
                int baseY = laneHeight;
                int leftX = scrollX - 12;
                int rightX = scrollX + width;
                int anchor = Graphics.TOP | Graphics.LEFT;
                int limit = 0;
                Ball next,
                ball = (Ball) spriteLists[1].head;
                if (ball != null) {
                    // Every ball is drawn with the head ball's radius, taking its centre minus the
                    // radius as the top left corner in fixed point.
                    limit = ball.radius;
                }
                // The list is walked from head through prev links.
                while (ball != null) {
                    next = ball;
                    ball = (Ball) ball.prev;
                    int x = next.posX - limit;
                    int px = x >> 8;
                    // Balls outside the visible span plus 12 px on the left are skipped.
                    if (px < leftX || px > rightX) {
                        continue;
                    }
                    int py = next.posY - limit;
                    py = py >> 8;
                    int j = next.solid ? 1 : 0;
                    if (j == 1 && showEffects) {
                        // effect image chosen by the height above the lane
                        int idx = (baseY - py) / 10;
                        if (idx < 0) {
                            idx = 0;
                        }
                        if (idx < effectCount) {
                            g.drawImage(effects[idx], (px - 3),
                                    baseY, anchor);
                        }
                    }
                    // Balls more than 12 px above the top are not drawn, though their lane effect
                    // is.
                    if (py < -12) {
                        continue;
                    }
                    int style = next.type;
                    if (style == Ball.TYPE_HAZARD) {
                        g.drawImage(sprite, px, py, anchor);
                    } else if (style >= Ball.TYPE_PICKUP_MIN && style <= Ball.TYPE_PICKUP_MAX) {
                        // The ball images hold the solid looks in the first half and the non-solid
                        // looks in the second. With six images, pickup type MIN+1 that is not
                        // solid uses image 1 + 3 = 4.
                        x = style - Ball.TYPE_PICKUP_MIN;
                        if (j == 0) {
                            x += (balls.length >> 1);
                        }
                        g.drawImage(balls[x], px - 1, py, anchor);
                    }
                }
            }
            g.translate(scrollX, 0);
        }
    }

    String formatTime(int index) {
        // An unset time shows as the capped time from timeToChars.
        String s = new String(timeToChars(bestTimes[index]));
        if (names[index] != null) {
            s += (" " + names[index]);
        }
        return s;
    }

    static void drawDigits(Graphics g, char[] chars, int x, int y) {
        // The clip is one glyph high at y, and the strip is drawn shifted up by h * index, so only
        // the wanted glyph shows. Digits advance 8 px. ':' and '.' are drawn 2 px left and advance
        // only 4 px.
        int advance = 8, k, h = digitImage.getHeight() / 12;
        g.setClip(0, y, g.getClipWidth(), h);
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            k = 0;
            int index;
            if (c == ':') {
                index = 10;
                k = 2;
            } else if (c == '.') {
                index = 11;
                k = 2;
            } else {
                index = c - '0';
            }
            g.drawImage(digitImage, x - k, y - h * index,
                    Graphics.TOP | Graphics.LEFT);
            x += (advance - k * 2);
        }
    }

    static char[] timeToChars(int time) {
        char[] chars = new char[7];
        // Times of ten minutes or more are shown as 9:59.99. Otherwise the format is m:ss.cc. For
        // example, 83456 ms gives minute 1, seconds 23 and hundredths 45, so "1:23.45".
        if (time >= 10 * 60 * 1000) {
            time = 10 * 60 * 1000 - 1;
        }
        chars[0] = (char) ('0' + (time / (60 * 1000)) % 10);
        chars[1] = ':';
        int seconds = (time / 1000) % 60;
        chars[2] = (char) ('0' + seconds / 10);
        chars[3] = (char) ('0' + seconds % 10);
        chars[4] = '.';
        int millis = time % 1000;
        chars[5] = (char) ('0' + millis / 100);
        chars[6] = (char) ('0' + (millis / 10) % 10);
        return chars;
    }

    protected void drawDebug(Graphics g) {
        final int anchor = Graphics.TOP | Graphics.LEFT;
        int fx, fy;
        if (showFps) {
            frameCount++;
            int elapsed = (int) (System.currentTimeMillis() - fpsStart);
            if (elapsed > 0) {
                // The rate averages over the current window. For example, 45 frames in 1500 ms
                // gives 30.
                int fps = frameCount * 1000 / elapsed;
                fx = 0;
                fy = 0;
                // The translation is reset to the origin so the counter draws at the screen corner
                // whatever translation is active.
                g.translate(fx - g.getTranslateX(),
                        fy - g.getTranslateY());
                g.setColor(0x000000);
                g.fillRect(3, 3, 40, 16);
                g.setColor(0xffffff);
                g.drawString("fps:" + fps, 3, 3, anchor);
            }
            // The window restarts after a second, or if the clock appears to go backwards.
            if (elapsed > 1000 || elapsed < 0) {
                fpsStart = System.currentTimeMillis();
                frameCount = 0;
            }
        }
        if (showMemory) {
            Runtime rt = Runtime.getRuntime();

            g.setColor(0xffffff);
            g.drawString("total mem:" + rt.totalMemory(), 3, 19, anchor);
            g.drawString("free mem:" + rt.freeMemory(), 3, 35, anchor);
        }
    }

    private void showDisplay(boolean now) {
        Display dl = Display.getDisplay(midlet);
        // The canvas is only made current when another displayable is showing. With now set, the
        // repaint is also serviced before returning.
        if (dl.getCurrent() != super.canvas) {
            dl.setCurrent(super.canvas);
        }
        if (now) {
            repaint();
            canvas.serviceRepaints();
        }
    }

    void gameLoop() throws IOException, InterruptedException {
        platform.showSplash(super.canvas);

        attach(super.canvas);

        // Saved data is loaded before the title appears so soundOn can be applied. It relies on
        // bestTimes and names already being sized in the constructor.
        loadGame();

        audio.setEnabled(soundOn);
        // State 0 paints black behind the loading bar while resources load.
        state = 0;
        loadResources();
        state = STATE_TITLE;

        // The loop ends only when a menu returns STATE_EXIT. STATE_TITLE runs the title menu,
        // STATE_MENU the mode menu, and STATE_PLAY a game; every other state shows a screen and
        // returns to the mode menu.
        while (state != STATE_EXIT) {
            // Memory is collected between screens, since each screen allocates its own menus and
            // images.
            System.gc();
            switch (state) {
                case STATE_PLAY:
                    runGame();
                    // After a game, the next state depends on whether platform path 1 contains
                    // "CHS": without it the title returns, with it the mode menu.
                    state = platform.getPath(1).indexOf("CHS") ==
                            -1 ? STATE_TITLE : STATE_MENU;
                    break;
                case STATE_HELP:
                    showHelp();
                    state = STATE_MENU;
                    break;
                case STATE_SOUND:
                    runSoundOptions();
                    state = STATE_MENU;
                    break;
                case STATE_MENU:
                    state = runModeMenu();
                    break;
                case STATE_ABOUT:
                    showAboutAlert();
                    state = STATE_MENU;
                    break;
                case STATE_TITLE:
                    state = runTitleMenu();
                    break;
                case STATE_RECORDS:
                    showRecords();
                    state = STATE_MENU;
                    break;
            }
        }
    }

    private void loadResources() throws IOException {
        System.gc();
        // Each step sets progress and asks for a repaint, so render draws the loading bar during
        // the load.
        progress = 0;
        repaint();

        byte[] buf = new byte[8000];
        int j;
        DataInputStream dis;
        String[] files = {
            "ironCover", "funstream", null, null, null,
            "s0", "s1", "s2", "s3", "s4"
        };
        pageData = new byte[10][];
        // Pages 0 and 1 come from platform path 1, the level backgrounds from path 0, and null
        // names are skipped. Each file is read whole into buf, so it must fit in its 8000 bytes.
        // Progress reaches 9 * 7 = 63 after the last page.
        for (int i = 0; i < files.length; i++) {
            if (files[i] == null) {
                continue;
            }
            String folder = i < 2 ? platform.getPath(1) :
                platform.getPath(0);
            dis = new DataInputStream(files.getClass().getResourceAsStream(
                    folder + files[i] + ".png"));
            j = 0;
            while (true) {
                int got = dis.read(buf, j, buf.length - j);
                if (got < 0) {
                    break;
                }
                j += got;
            }
            pageData[i] = new byte[j];
            System.arraycopy(buf, 0, pageData[i], 0, j);
            dis.close();
            progress = i * 7;
            repaint();
        }

        dis = new DataInputStream(getClass().getResourceAsStream(
                "/Media/bkgd.clr"));
        // bkgd.clr holds an int count followed by that many int colours.
        j = dis.readInt();
        palette = new int[j];
        for (int i = 0; i < j; i++) {
            palette[i] = dis.readInt();
        }
        dis.close();

        textImage = loadImage("/Media/mtxt.png");

        byte[][] data = new byte[][]{
            {
                0, 0, 0, 10,
                1, 0, 0, 10,
                -2, 0, 0, 0
            },
            {
                5, 0, 0, 10,
                6, 0, 0, 10,
                -2, 0, 0, 0
            },
            {
                4, 0, 0, 60,
                -1, 0, 0, 0
            },
            {
                2, 0, -2, 0,
                -64, 8, 0, 0,
                3, 0, 2, 0,
                -64, 8, 2, 0,
                -2, 0, 0, 0
            }
        };
        // Each byte row is parsed into one animation, in the index order listed for the animations
        // field.
        animations = new ScriptEntry[data.length][];
        for (int i = 0; i < data.length; i++) {
            animations[i] = ScriptEntry.parseEntries(data[i], 0, data[i].length);
        }

        dis = new DataInputStream(getClass().getResourceAsStream(
                platform.getPath(0) + "sprite.mpng"));
        // sprite.mpng holds an int count, then for each image an int length and that many PNG
        // bytes. A zero length leaves its slot null. Progress runs from 80 to 100 across these
        // images.
        Image[] sprites = new Image[j = dis.readInt()];
        for (int i = 0, k; i < j; i++) {
            k = dis.readInt();
            if (k > 0) {
                dis.readFully(buf, 0, k);
                sprites[i] = Image.createImage(buf, 0, k);

                progress = 80 + 20 * (i + 1) / j;
                repaint();
            }
        }

        dis.close();

        // distribute the extracted images
        AnimatedSprite.frameImages = new Image[7];
        // Slots 0 to 6 become the player frames and slot 7 the hazard image. Slots 8 to 10 are
        // solid ball looks, 11 to 13 non-solid looks, and 14 to 17 the lane effects.
        for (int i = 0; i < AnimatedSprite.frameImages.length; i++) {
            AnimatedSprite.frameImages[i] = sprites[i];
        }

        Ball.image = sprites[7];

        Ball.effectImages = new Image[4];
        for (int i = 0; i < Ball.effectImages.length; i++) {
            Ball.effectImages[i] = sprites[i + 14];
        }

        Ball.ballImages = new Image[6];
        for (int i = 0; i < 3; i++) {
            Ball.ballImages[i] = sprites[i + 8];
            Ball.ballImages[i + 3] = sprites[i + 11];
        }

        // -1 hides the loading bar.
        progress = -1;
    }

    /**
     * Shows the title screen and waits for the player to go on or exit.
     */
    private int runTitleMenu() throws IOException {
        // The title uses page 0 as background, with page 1 decoded separately as the overlay.
        loadBackground(0);
        overlay = Image.createImage(pageData[1], 0, pageData[1].length);

        painted = false;
        attach(super.canvas);
        showDisplay(true);

        Command playCommand = new Command(platform.getText(2),
                Command.OK, 1);
        Command exitCommand = new Command(platform.getText(3),
                Command.EXIT, 1);
        addCommand(playCommand);
        addCommand(exitCommand);
        super.canvas.setCommandListener(this);
        repaint();
        audio.playSound(4);
        pendingCommand = null;
        // Clearing both input fields first makes sure only new input ends the wait.
        lastAction = 0;
        int action;

        // Busy-waits for a command, fire or a soft key. The exit command or the right soft key
        // returns STATE_EXIT, which ends gameLoop; anything else opens the mode menu.
        while (true) {
            if (lastAction == KEY_FIRE ||
                    pendingCommand != null ||
                    lastAction == KEY_SOFT_LEFT ||
                    lastAction == KEY_SOFT_RIGHT) {
                break;
            }
        }
        if (pendingCommand == exitCommand ||
                lastAction == KEY_SOFT_RIGHT) {
            action = STATE_EXIT;
        } else {
            action = STATE_MENU;
        }

        // The key is consumed so it does not carry into the next screen. The overlay is dropped
        // and the commands removed so the mode menu starts clean.
        lastAction = 0;

        overlay = null;
        removeCommand(exitCommand);
        removeCommand(playCommand);
        audio.stopAll();
        return action;
    }

    private int runModeMenu() {
        // Short pauses before and after let the previous key release settle.
        sleepMs(100);
        String[] labels = new String[6];
        labels[0] = platform.getText(16);
        labels[1] = platform.getText(17);
        labels[2] = platform.getText(18);
        labels[3] = platform.getText(19);
        labels[4] = platform.getText(20);
        labels[5] = platform.getText(21);
        // Without audio, the sound entry's label is null. Results still map by position: entry 0
        // plays, 1 records, 2 sound, 3 help, 4 about and 5 exits.
        if (audio.silent) {
            labels[2] = null;
        }
        Menu menu = new Menu(super.canvas, null, labels, 0);
        int[] results = new int[]{
            STATE_PLAY, STATE_RECORDS, STATE_SOUND, STATE_HELP,
            STATE_ABOUT, STATE_EXIT
        };
        showDisplay(true);
        while (!menu.isSelected()) {
        }
        menu.removeCommands();
        sleepMs(100);
        return results[menu.getSelectedIndex()];
    }

    private void runSoundOptions() {
        // Menu entry 0 means sound on and 1 means off, matching the order of the two labels.
        int index = -1;
        if (soundOn) {
            index = 0;
        } else {
            index = 1;
        }
        String[] names = new String[]{
            platform.getText(12), platform.getText(13)
        };
        Menu menu = new Menu(canvas, platform.getText(22),
                names, index, index);
        showDisplay(true);
        menu.addBackCommand();
        // The menu is left through back. Its default index then holds the entry last chosen, which
        // sets soundOn.
        while (!menu.isCancelled()) {
        }
        menu.removeCommands();
        soundOn = menu.getDefaultIndex() == 0;
        audio.setEnabled(soundOn);
    }

    /**
     * Show help info.
     */
    private void showHelp() {
        showAlert(null, platform.getText(31));
    }

    private void showInfoAlert() {
        showAlert(null, platform.getText(32));
    }

    private void showAboutAlert() {
        showAlert(null, platform.getText(30));
    }

    private void showAlert(String title, String text) {
        // A plain form with a back command. The game thread spins until commandAction posts
        // backCommand.
        Form f = new Form(title);
        f.append(new StringItem(null, text));
        f.addCommand(backCommand);
        f.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(f);
        pendingCommand = null;
        // loop until we receive a command from a command listener
        while (pendingCommand != backCommand) {
        }
        f.removeCommand(backCommand);
    }

    private boolean confirm(String title, String msgString) {
        Form f = new Form(title);
        f.append(new StringItem(null, msgString));
        Command cmdOK = new Command(platform.getText(8),
                Command.OK, 1);
        Command cmdCancel = new Command(platform.getText(9),
                Command.CANCEL, 1);
        f.addCommand(cmdOK);
        f.addCommand(cmdCancel);
        f.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(f);
        pendingCommand = null;
        Command cmd;
        boolean value = false;
        while (true) {
            cmd = pollCommand();
            if (cmd != null) {
                // OK sets the result and falls through into the CANCEL branch, so both remove the
                // commands and return. Other command types keep waiting.
                switch (cmd.getCommandType()) {
                    case Command.OK:
                        value = true;
                    case Command.CANCEL:
                        f.removeCommand(cmdCancel);
                        f.removeCommand(cmdOK);
                        return value;
                }
            }
        }
    }

    private void showRecords() {
        Command cmdDelete = null, cmdBack = null;
        while (true) {
            String str = "";
            for (int i = 0; i < bestTimes.length; i++) {
                // Each line is "n)", a spacer, the time and any name. Numbers 1 to 9 get two
                // spaces and longer ones one, so the times line up. For example, "3)  1:23.45
                // ABC".
                str += (i + 1) + ")" + (i < 9 ? "  " : " ")
                        + formatTime(i) + "\n";
            }
            Form f = new Form(platform.getText(17));
            f.append(new StringItem(null, str));
            cmdDelete = new Command(platform.getText(4),
                    Command.SCREEN, 1);
            cmdBack = backCommand;
            f.addCommand(cmdDelete);
            f.addCommand(cmdBack);
            f.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(f);
            pendingCommand = null;
            Command cmd;
            while (true) {
                cmd = pollCommand();
                if (cmd == cmdBack) {
                    return;
                }
                if (cmd == cmdDelete) {
                    break;
                }
            }
            // Deleting clears and saves all times and names, and the loop then rebuilds the list.
            if (confirm(platform.getText(17),
                    platform.getText(26))) {
                for (int i = 0; i < frameReader.frameCount; i++) {
                    playCounts[i] = 0;
                    bestTimes[i] = Integer.MAX_VALUE;
                    names[i] = null;
                }
                saveGame();
            }
        }
    }

    private int runPauseMenu() {
        while (true) {
            Menu menu;
            int k;

            String[] labels = new String[4];
            labels[0] = platform.getText(23);
            labels[1] = platform.getText(15);
            labels[2] = platform.getText(19);
            labels[3] = platform.getText(24);
            menu = new Menu(super.canvas, null, labels, 0);
            // Results map straight to positions. In runGame, 0 resumes, 1 picks another level and
            // 3 quits the game. Here 2 shows help and reopens this menu.
            int[] results = new int[]{
                0, 1, 2, 3
            };

            showDisplay(true);
            while (true) {
                if (menu.isSelected()) {
                    break;
                }
            }
            k = results[menu.getSelectedIndex()];
            menu.removeCommands();
            // Input is cleared so the key or command that closed the menu is not seen again by the
            // play loop.
            lastAction = 0;
            pendingCommand = null;

            if (k != 2) {
                return k;
            }

            showHelp();
        }
    }

    /**
     * Show the select level form.
     */
    private void selectLevel() {
        // The first four levels always count, plus any later level with a stored time. The count
        // is scaled by 5/4 and capped at the number of levels. For example, four counted levels
        // open five, and six open seven.
        int countedLevels = 0;
        for (int i = 0; i < bestTimes.length; i++) {
            if (i < 4 || bestTimes[i] != Integer.MAX_VALUE) {
                countedLevels++;
            }
        }

        int index = countedLevels * 5 / 4;
        if (index >= frameReader.frameCount) {
            index = frameReader.frameCount;
        }
        unlockedCount = index;
        // A remembered index beyond the unlocked range falls back to the first level.
        if (selectedIndex >= index) {
            selectedIndex = 0;
        }
        state = STATE_LEVEL_SELECT;
        Command okCommand = new Command(platform.getText(8),
                Command.OK, 1);

        super.canvas.addCommand(okCommand);
        super.canvas.setCommandListener(this);
        attach(super.canvas);
        showDisplay(true);

        // -1 marks no pending action. Left and right step within the unlocked range, and fire,
        // the left soft key or the OK command accept.
        lastAction = -1;
        int a;
        pendingCommand = null;
        // downStart is updated on each move but not read here.
        long downStart = System.currentTimeMillis();
        while (true) {
            if (pendingCommand == okCommand ||
                    lastAction == KEY_FIRE ||
                    lastAction == KEY_SOFT_LEFT) {
                break;
            }

            // Each move consumes lastAction, so one press steps one level and holding a key does
            // not repeat.
            a = selectedIndex;
            if (lastAction == KEY_LEFT) {
                if (selectedIndex > 0) {
                    a--;
                }
            } else if (lastAction == KEY_RIGHT) {
                if (selectedIndex < index - 1) {
                    a++;
                }
            }
            if (a != selectedIndex) {
                selectedIndex = a;
                downStart = System.currentTimeMillis();
                lastAction = -1;
                repaint();
            }
        }
        super.canvas.removeCommand(okCommand);
        // The game view is drawn in STATE_PLAY.
        state = STATE_PLAY;
    }

    private void runGame() throws InterruptedException {
        selectLevel();
        // attempts starts at 1 for a newly chosen level. A hazard hit adds one before the same
        // level restarts.
        attempts = 1;
        Command pauseCommand = new Command(platform.getText(5),
                Command.SCREEN, 1);
        boolean restart = true;
        while (restart) {
            resetLevel();
            attach(super.canvas);
            showDisplay(false);
            super.canvas.setCommandListener(this);
            // Per-try state is reset here, because the outer loop repeats for a retry, a new level
            // or the next level.
            painted = false;
            keyState = 0;
            newRecord = false;
            elapsedTime = 0;
            long gameOver = 0;
            long frameStamp;
            long startTime = System.currentTimeMillis();

            long now = 0;
            frameStamp = startTime;

            // elapsed is the number of frames to simulate next. ticks counts the frames covered
            // since startTime.
            int elapsed = 1, ticks = 1;
            addCommand(pauseCommand);
            pendingCommand = null;
            lastAction = 0;
            finished = false;

            while (!finished) {
                updateSprites(elapsed);
                painting = true;
                repaint();
                if (repaintEachFrame) {
                    canvas.serviceRepaints();
                }
                if (!threaded) {
                    // Without a separate drawing thread, the loop waits for paint to finish so
                    // sprites do not move mid-draw.
                    while (painting) {
                        Thread.sleep(5);
                    }
                }
                // The clock stops once the round has ended, so the recorded time is the moment of
                // finishing.
                if (gameOver == 0) {
                    elapsedTime += elapsed * FRAME_MS;
                }
                if (forceGc) {
                    System.gc();
                }
                if (slowMode) {
                    // Slow mode spins until at least 142 ms have passed since the previous frame.
                    while ((int) (System.currentTimeMillis() - frameStamp) < 142) {
                    }
                }
                // wait for the next frame and count the frames passed
                do {
                    // elapsed is the number of whole 33 ms frames since startTime that have not
                    // been simulated yet. The loop spins until at least one new frame is due. For
                    // example, 100 ms after start with ticks at 1 gives 100 / 33 - 1 = 2 frames.
                    elapsed = (int) (System.currentTimeMillis() - startTime) /
                            FRAME_MS - ticks;
                } while (elapsed <= 0);
                // Every due frame counts toward ticks, but at most five are simulated. Frames
                // missed beyond that are dropped, not replayed.
                ticks += elapsed;
                if (elapsed > 5) {
                    elapsed = 5;
                }
                now = System.currentTimeMillis();
                frameStamp = now;

                // A finish plays its sound and animation, stores the time if it beats the level's
                // best, and ends the round after four seconds.
                if (levelDone && gameOver == 0) {
                    audio.playSound(2);
                    player.setFrames(animations[3]);
                    if (elapsedTime < bestTimes[selectedIndex]) {
                        bestTimes[selectedIndex] = elapsedTime;
                        newRecord = true;
                    }
                    gameOver = now + 4 * 1000;
                }
                // checkCollisions sets hit when a hazard hits. The round ends three
                // seconds later and counts as another attempt.
                if (player.hit && gameOver == 0) {
                    audio.playSound(1);
                    player.setFrames(animations[2]);
                    gameOver = now + 3 * 1000;
                    attempts++;
                }

                // The difference is compared with zero instead of comparing the two times
                // directly.
                if (gameOver != 0 && (now - gameOver >= 0)) {
                    finished = true;
                }

                // Pausing is only allowed before the round has ended. Choice 2 never returns from
                // runPauseMenu, so any other value leaves the loop running.
                if ((pendingCommand == pauseCommand ||
                        lastAction == KEY_SOFT_LEFT) &&
                        gameOver == 0) {
                    removeCommand(pauseCommand);
                    switch (runPauseMenu()) {
                        case 1:
                            selectLevel();
                            attempts = 1;
                            finished = true;
                            break;
                        case 0:
                            attach(super.canvas);
                            super.canvas.setCommandListener(this);
                            addCommand(pauseCommand);
                            break;
                        case 3:
                            finished = true;
                            restart = false;
                            break;
                    }
                }
            }

            removeCommand(pauseCommand);
            // A command posted during play is read here so it does not linger, though
            // pendingCommand itself is not cleared.
            pollCommand();
            // Only a finished level moves on. A hit or a pause choice of 1 leaves restart set, so
            // the loop replays the current selectedIndex.
            if (levelDone) {
                state = 0;
                repaint();
                canvas.serviceRepaints();
                if (newRecord) {
                    promptName();
                }
                // Finishing the last level shows the info alert, resets to level 1 and returns to
                // the caller.
                selectedIndex++;
                if (selectedIndex >= frameReader.frameCount) {
                    showInfoAlert();
                    selectedIndex = 0;
                    restart = false;
                } else {
                    selectLevel();
                    attempts = 1;
                }
            }
        }
    }

    /**
     * Moves all sprites by one step.
     *
     * @param ticks the number of frames represented by this step
     */
    public void updateSprites(int ticks) {
        // Player hit box, in fixed point: 4 px wide, centred in the first frame's width, and 10 px
        // tall from posY. A 12 px frame, for example, gives an offset of (12 - 4) / 2 = 4 px.
        final int playerSize = 0x400,
        playerOffset = ((AnimatedSprite.frameImages[0].getWidth() - 4) /
                2 * 0x100),
        playerHeight = 0xa00;
        // The box is widened by ticks px on each side, which is as far as updateScroll can move
        // the player over the step.
        int modX = ticks * 0x100,
        playerLeft = player.posX + playerOffset - modX,
        playerRight = playerLeft + playerSize + modX,
        playerTop = player.posY,
        playerBottom = playerTop + playerHeight,
        i = 0,
        maxY = fixedLaneHeight;
        Ball next,
        balls[] = sprites;
        int radius = 0,
        acceleration = 0;

        // Every ball is treated as having the head ball's radius and acceleration. The player box
        // and the lane limit are grown by radius, so posX and posY are tested without adding it.
        Ball ball = (Ball) spriteLists[1].head;
        if (ball != null) {
            radius = ball.radius;
            playerLeft -= radius;
            playerRight += radius;
            playerTop -= radius;
            maxY -= radius;
            acceleration = ball.acceleration;
        }
        int j, k, x, vy, arc;
        boolean dodge;
        // balls far from the player are moved by all ticks at once,
        // the others are collected to be stepped tick by tick
        for (; ball != null; ball = next) {
            // A ball still waiting out its delay counts down by ticks. If the delay would go below
            // zero, it is stored unchanged and the ball is handed to tick-by-tick stepping.
            next = (Ball) ball.prev;
            j = ball.delay;
            dodge = true;
            if (j > 0) {
                j -= ticks;
                if (j < 0) {
                    dodge = false;
                } else {
                    ball.delay = j;
                }
            } else {
                k = ball.posY;
                x = ball.posX;

                // Balls above the player box or outside its columns are moved through all ticks at
                // once. Position advances by the mean of the old and new velocity, and the
                // velocity reverses on reaching the lane.
                if (k < playerTop || x < playerLeft || x > playerRight) {
                    vy = ball.velocity;
                    for (j = ticks; j > 0; j--) {
                        arc = vy;
                        vy = arc + acceleration;
                        k += ((arc + vy) >> 1);
                        if (k >= maxY) {
                            // bounce off the lane
                            vy = -vy;
                            // A bounce inside the player's columns hands the ball to tick-by-tick
                            // stepping.
                            if (x >= playerLeft && x <= playerRight) {
                                dodge = false;
                                break;
                            }
                        }
                    }
                    if (dodge) {
                        // Ending inside the player box also hands the ball over. The bulk result
                        // is only written back when it is not handed over, so handed-over balls
                        // keep their old position and velocity.
                        if (k >= playerTop && x >= playerLeft &&
                                x <= playerRight) {
                            dodge = false;
                        } else {
                            ball.velocity = vy;
                            ball.posY = k;
                        }
                    }
                } else {
                    dodge = false;
                }
            }
            if (!dodge) {
                // The first i slots of sprites now hold the handed-over balls. checkCollisions
                // only looks at these.
                balls[i++] = ball;
            }
        }

        // step the player and the collected balls one tick at a time
        for (j = ticks; j > 0; j--) {
            // The player, the handed-over balls, the scroll and the collisions advance together,
            // one tick at a time. A ball taken by checkCollisions leaves a null slot, which the
            // update loop then skips.
            player.update(1);
            for (k = 0; k < i; k++) {
                if (balls[k] != null) {
                    balls[k].update(1);
                }
            }
            updateScroll(1);
            checkCollisions(i);
        }
    }

    /**
     * Moves the player by the pressed direction and calculates the new
     * scroll X offset.
     */
    public void updateScroll(int ticks) {
        // Skipped while resetLevel pre-advances a level, so player position and lastAction stay
        // untouched.
        if (pendingTicks > 0) {
            return;
        }
        final int accel = 8;
        if (!levelDone && !player.hit) {
            // Right or left, held or just pressed, moves one pixel (256 units) per tick.
            // The right limit is 16 px short of the screen's right edge; the left limit is the
            // screen's left edge.
            if ((keyState & KEY_RIGHT) != 0 ||
                    lastAction == KEY_RIGHT) {
                int x = player.posX + ((1 << accel) * ticks);
                int bound = (scrollX + width - 16) << accel;
                if (x > bound) {
                    x = bound;
                }
                player.posX = x;
                player.setFrames(animations[0]);
            } else if ((keyState & KEY_LEFT) != 0 ||
                    lastAction == KEY_LEFT) {
                player.posX = player.posX - ((1 << accel) * ticks);
                if (player.posX < (scrollX << accel)) {
                    player.posX = (scrollX << accel);
                }
                player.setFrames(animations[1]);
            }
        }
        lastAction = 0;
        // The view keeps the player a quarter of the screen from the left. It is clamped to the
        // world's right edge first and then to 0, so a world narrower than the screen scrolls to
        // 0. For example, a player at 100 px on a 176 px screen gives 100 - 44 = 56.
        scrollX = (player.posX >> accel) - (width >> 2);
        if (scrollX + width > worldWidth) {
            scrollX = worldWidth - width;
        }
        if (scrollX < 0) {
            scrollX = 0;
        }
    }

    /**
     * Used by the game thread to check for an incoming command.
     */
    public Command pollCommand() {
        // On platform type 610, commands are read until none arrives for 500 ms, and the last one
        // is returned. Either way the command stays in pendingCommand.
        if (pendingCommand != null && platform.platformType == 610) {
            Command cmd = null;
            // wait until no further command arrives
            while (pendingCommand != null) {
                cmd = pendingCommand;
                pendingCommand = null;
                sleepMs(500);
            }
            pendingCommand = cmd;
            return cmd;
        }
        return pendingCommand;
    }

    private void sleepMs(int value) {
        try {
            Thread.sleep(value);
        } catch (Exception exp) {
        }
    }

    public static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception ex) {
        }
        return image;
    }

    private void checkCollisions(int count) {
        // Nothing is checked after the round's outcome is decided. Only handed-over balls that are
        // solid can collide.
        if (!collisionEnabled || (levelDone || player.hit)) {
            return;
        }
        // The box matches the unwidened hit box in updateSprites: 4 px wide and 10 px tall, in
        // fixed point.
        int left = player.posX + ((AnimatedSprite.frameImages[0].getWidth() - 4) /
                2 * 0x100),
        right = left + 0x400,
        top = player.posY,
        bottom = top + 0xa00;
        int testX, testY, r, pickupType = 0;
        Ball ball;
        for (int i = 0; i < count; i++) {
            ball = sprites[i];
            if (ball == null || !ball.solid) {
                continue;
            }
            testX = ball.posX;
            testY = ball.posY;
            r = ball.radius;
            if (Collision.circleRectOverlap(left, top, right, bottom, testX, testY, r)) {
                if (ball.type == Ball.TYPE_HAZARD) {
                    // A hazard only hits while its velocity is positive, which means moving down
                    // the screen.
                    if (ball.velocity > 0) {
                        player.hit = true;
                    }
                } else if (ball.type >= Ball.TYPE_PICKUP_MIN &&
                        ball.type <= Ball.TYPE_PICKUP_MAX) {
                    // A touched pickup is removed and its slot nulled. triggerType then counts the
                    // solid balls of that type still left. If none remain, triggerFirst activates
                    // the next group, and when no pickups remain at all the level is done.
                    pickupType = ball.type;
                    spriteLists[1].remove(ball);
                    sprites[i] = null;
                    audio.playSound(3);
                    if (triggerType(pickupType) == 0) {
                        if (triggerFirst() == 0) {
                            levelDone = true;
                        }
                    }
                }
            }
        }
    }

    private int triggerFirst() {
        Ball next;
        Ball ball;
        SpriteList list;
        // Starts above any pickup type, so the lowest remaining pickup type wins. With no pickups
        // left, nothing matches and 0 is returned.
        int pickupType = 100000000;
        list = spriteLists[1];
        for (ball = (Ball) list.head; ball != null; ball = next) {
            next = (Ball) ball.prev;
            if (ball.type >= Ball.TYPE_PICKUP_MIN &&
                    ball.type <= Ball.TYPE_PICKUP_MAX) {
                if (ball.type < pickupType) {
                    pickupType = ball.type;
                }
            }
        }
        return triggerType(pickupType);
    }

    /**
     * Makes every ball of the given type solid and returns how many there are, or 0 for none.
     */
    int triggerType(int pickupType) {
        int i = 0;
        Ball next;
        Ball ball;
        for (ball = (Ball) spriteLists[1].head; ball != null; ball = next) {
            next = (Ball) ball.prev;
            if (ball.type == pickupType) {
                ball.setSolid(true);
                i++;
            }
        }
        return i;
    }

    public static void delayFrame(int frameTime, int initTime) {
        // Sleeps for what is left of frameTime since initTime, or the full frameTime when initTime
        // is 0. For example, frameTime 1000 with 300 ms gone sleeps 700 ms. Remainders of 1 ms or
        // less are not slept.
        int sleepTime = frameTime - (initTime == 0 ? 0 :
            (int) System.currentTimeMillis() - initTime);
        if (sleepTime <= 1) {
            return;
        }
        try {
            Thread.sleep(sleepTime);
        } catch (Exception ex) {
        }
    }

    void showDisplayable(Displayable d) {
        // A 100 ms pause comes before switching displayables.
        sleepMs(100);
        Display.getDisplay(midlet).setCurrent(d);
    }

    void repaintAndWait(int min) {
        // The repaint is forced to complete, then the call pads out to at least min ms. A min of 0
        // means no padding.
        int t = (int) System.currentTimeMillis();
        canvas.repaint();
        canvas.serviceRepaints();
        delayFrame(min, t);
    }

    private void promptName() {
        boolean doPrompt = true;
        // The new record screen shows while the name is handled.
        state = STATE_NEW_RECORD;

        if (playerName == null) {
            playerName = "";
        }
        // With a known name, the record is saved under it at once and shown. The second command or
        // the right soft key asks for a new name instead.
        if (playerName.length() != 0) {
            // The known name is stored with the record and saved right away, so a rename
            // afterwards only replaces it.
            names[selectedIndex] = playerName;
            repaintAndWait(0);
            saveGame();
            Command ok = new Command(platform.getText(8), Command.OK, 1);
            Command cmdRename = new Command(platform.getText(7), Command.CANCEL, 1);
            addCommand(ok);
            addCommand(cmdRename);
            setCommandListener(this);
            repaint();

            pendingCommand = null;
            lastAction = -1;
            while (true) {
                if (lastAction == KEY_SOFT_LEFT ||
                        lastAction == KEY_SOFT_RIGHT ||
                        lastAction == KEY_FIRE ||
                        pendingCommand != null) {
                    break;
                }
            }
            // the second command asks for a new name
            doPrompt = pendingCommand == cmdRename ||
                    lastAction == KEY_SOFT_RIGHT;
            removeCommand(cmdRename);
            removeCommand(ok);
        }
        if (doPrompt) {
            if (playerName == null) {
                playerName = "";
            }
            // Names are limited to three characters, matching the saved format.
            TextBox tb = new TextBox(platform.getText(25), playerName, 3,
                    TextField.ANY);
            Command ok = new Command(platform.getText(8), Command.OK, 1);

            tb.addCommand(ok);
            tb.setCommandListener(this);
            showDisplayable(tb);
            sleepMs(100);
            pendingCommand = null;
            while (true) {
                sleepMs(5);
                if (pendingCommand != null) {
                    try {
                        // Only an OK-type command accepts the text. The name is saved, then the
                        // canvas is held for at least a second.
                        if (pendingCommand == ok ||
                                pendingCommand.getCommandType() == Command.OK) {
                            playerName = tb.getString();
                            names[selectedIndex] = playerName;
                            attach(super.canvas);
                            showDisplayable(super.canvas);
                            repaintAndWait(0);
                            int ts = (int) System.currentTimeMillis();
                            saveGame();
                            delayFrame(1 * 1000, ts);

                            break;
                        }
                    } catch (Exception exp) {
                    }
                }
            }
        }
    }

    void saveGame() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("game", true);
            // An empty store gets a placeholder record first, so setRecord can overwrite record ID
            // 1, the first ID RMS assigns.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(null, 0, 0);
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // Layout: short version 256, short selectedIndex, boolean sound, a three-character
            // name, a short count, then for each level an int time and a three-character name.
            // Twenty levels, for example, take 13 + 20 * 10 = 213 bytes.
            dos.writeShort(1 * 256);
            dos.writeShort(selectedIndex);
            dos.writeBoolean(soundOn);
            writeName(dos, playerName);
            dos.writeShort(bestTimes.length);
            for (int i = 0; i < bestTimes.length; i++) {
                dos.writeInt(bestTimes[i]);
                writeName(dos, names[i]);
            }

            byte[] data = bos.toByteArray();
            rs.setRecord(1, data, 0, data.length);
            dos.close();
            bos.close();
            rs.closeRecordStore();
        } catch (Exception exp) {
            // A failed write still closes the store.
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    void writeName(DataOutputStream dos, String name) throws IOException {
        // Names are cut to three characters and padded with spaces, so each takes exactly six
        // bytes. A null name is written as three spaces.
        char[] chars = new char[3];
        int len = 0, i;
        if (name != null) {
            len = name.length();
            if (len > chars.length) {
                len = chars.length;
            }
            name.getChars(0, len, chars, 0);
        }
        for (i = 0; i < len; i++) {
            dos.writeChar(chars[i]);
        }
        // pad to three characters
        for (; i < chars.length; i++) {
            dos.writeChar(' ');
        }
    }

    void loadGame() {
        try {
            // A missing record leaves the defaults from the constructor. Any read error is
            // ignored, keeping whatever was read before it.
            RecordStore rs = RecordStore.openRecordStore("game", true);
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return;
            }

            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            int version = dis.readShort();
            selectedIndex = dis.readShort();
            soundOn = dis.readBoolean();
            playerName = readName(dis);
            // Only as many times as fit in bestTimes are read. Times are only read when the
            // version matches what saveGame writes.
            int j = dis.readShort();
            if (j > bestTimes.length) {
                j = bestTimes.length;
            }
            if (version == 256) {
                for (int i = 0; i < j; i++) {
                    bestTimes[i] = dis.readInt();
                    names[i] = readName(dis);
                }
            }

            dis.close();
            bis.close();
            rs.closeRecordStore();
        } catch (Exception exp) {
        }
    }

    String readName(DataInputStream dis) throws IOException {
        int i = 0;
        char[] chars = new char[3];
        for (i = 0; i < chars.length; i++) {
            chars[i] = dis.readChar();
        }
        // strip the padding
        while (i > 0 && chars[i - 1] == ' ') {
            i--;
        }
        return chars[0] == 0 ? null : new String(chars, 0, i);
    }
}
