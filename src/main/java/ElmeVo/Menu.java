/*
 * A scene that shows an optional title and a vertically centred list of strings, skipping null
 * entries. Keys, and the canvas commands routed through pressKey, move the selection or set the
 * volatile selected/cancelled flags, which another thread polls through isSelected and
 * isCancelled. If defaultIndex is not negative, it marks one row with ">", and confirming moves
 * the mark to the chosen row. If items is null, only the title is drawn, no OK command is added,
 * and keys only set action or cancel.
 */
package ElmeVo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu extends SceneBase implements CommandListener
{
	public static String[] DEFAULT_LABELS = new String[] {"Select", "Back"};
	public static Font labelFont = null;

	String title;
	String[] items;
	Image icon;

	public int action;
	int selectedIndex;
	int defaultIndex;
	volatile boolean selectedFlag, cancelledFlag;

	private Command backCommand = null;
	private Command okCommand = new Command(DEFAULT_LABELS[0], Command.OK, 1);

	final static int WHITE            = 0xFFFFFF;
	final static int HIGHLIGHT_COLOR  = 0x00A000;


	public Menu(Canvas canvas, String title, String[] items, int selectionIndex)
	{
		this(canvas, title, items, selectionIndex, -1);
	}

	public Menu(Canvas canvas, String title, String[] items, int selectionIndex, int defaultIndex)
	{
		// Passes 0, so this scene has no sprite lists. attach makes it the scene of the canvas
		// before any commands are added.
		super(0);

		this.title = title;
		this.items = items;
		this.selectedIndex = selectionIndex;
		this.defaultIndex = defaultIndex;
		this.selectedFlag = false;
		this.cancelledFlag = false;

		this.action = -1;

		attach(canvas);

		if(items!=null) addCommand(okCommand);
		setCommandListener(this);
	}

	public void setTitle(String text)
	{ title = text; }

	public void addBackCommand()
	{
		addCommand(backCommand = new Command(DEFAULT_LABELS[1], Command.BACK, 1));
		repaint();
	}

	public void removeCommands()
	{
		if(backCommand!=null) removeCommand(backCommand);
		removeCommand(okCommand);
		setCommandListener(null);
	}

	public int getSelectedIndex()
	{ return selectedIndex; }

	public int getDefaultIndex()
	{ return defaultIndex; }

	public boolean isSelected()
	{ return selectedFlag; }

	public boolean isCancelled()
	{ return cancelledFlag; }


	/**
	 * FIRE and the left soft key both confirm. The right soft key cancels and returns before any
	 * item handling. Any other code goes through the canvas's game action.
	 */
	protected synchronized void pressKey(int keyCode)
	{
		switch(keyCode)
		{
			case Canvas.FIRE:
			case SceneBase.KEY_SOFT_LEFT:
				action = Canvas.FIRE;
				break;
			case SceneBase.KEY_SOFT_RIGHT:
				action = keyCode;
				cancelledFlag = true;
				return;
			default:
				action = canvas.getGameAction(keyCode);
				break;
		}

		if(items==null) return;

		if(action==Canvas.FIRE || action==Canvas.GAME_A)
		{
			selectedFlag = true;
			// With defaultIndex -1 no ">" marker exists, so confirming leaves it at -1.
			if(defaultIndex >= 0)
			{
				defaultIndex = selectedIndex;
				repaint();
			}
		}
		else
		{
			int direction = 0;
			
			if(action == Canvas.UP)
			{
				direction = -1;
			}
			else if(action == Canvas.DOWN)
			{
				direction = 1;
			}
			if (direction != 0)
			{
				do {
					// Adding items.length keeps the sum non-negative before the modulo. For
					// example, with 4 items at index 0 and items[3] null, UP tries 3 and then
					// stops at 2. At least one item must be non-null for the loop to end.
					selectedIndex = (selectedIndex + direction + items.length) % items.length;
				} while(items[selectedIndex]==null);
				
				repaint();
			}
		}
	}

	protected synchronized void paint(Graphics g)
	{
		fillBackground(g, width, height);

		if(labelFont!=null) g.setFont(labelFont);

		int fontHeight = g.getFont().getHeight();

		int i, numItems=0, selectedRow=0;

		if(items!=null)
		{
			// numItems counts non-null rows, and selectedRow is the number of non-null rows before
			// the selection.
			for(i=0; i<items.length; ++i)
			{ if(items[i] != null) { if(i<selectedIndex) ++selectedRow; ++numItems; } }
		}

		// Each row is fontHeight+2 tall. With height 100, fontHeight 10 and 5 rows, y =
		// (100-60)>>1 = 20.
		int y = (height - (items==null ? 0 : (fontHeight+2)*numItems)) >> 1;

		if(((SceneHost) canvas).hasSoftKeys()) y -= fontHeight >> 1;

		int cx = width >> 1;
		int visibleCount = numItems;

		// Drop rows until the list fits on screen
		while(y < (fontHeight >> 1) && visibleCount>1)
		{
			--visibleCount;
			// The list is centred, so each dropped row lifts its top by half a row.
			y += (fontHeight+2) >> 1;
		}
		
		// Window of visibleCount rows around the selection, clamped to 0..numItems-visibleCount;
		// offset and selectedRow count non-null rows.
		int offset = selectedRow - (visibleCount >> 1);
		// For example, with 10 rows, 6 visible and selectedRow 8, offset is 5, which is clamped to
		// 4, showing rows 4 to 9.
		if(offset + visibleCount > numItems)
		{
			offset = numItems - visibleCount;
		}
		if(offset < 0) offset = 0;

		int n;

		if(title!=null)
		{
			// The title sits one line above the list start, and the list then moves down by that
			// line.
			drawShadowText(g, title, cx, y-fontHeight, WHITE);
			y += fontHeight;
		}

		if(items!=null)
		{
			for(i=0,n=0; i<items.length && n<offset+visibleCount; ++i)
			{
				if(items[i] != null)
				{
					if(n>=offset)
					{
						if(i==defaultIndex) drawShadowText(g, ">", 8, y, WHITE);

						drawShadowText(g, items[i], cx, y, 0xFFFF3F);
						// The selected row is redrawn in white, one pixel up and left, on top of
						// its yellow text.
						if(i==selectedIndex) drawShadowText(g, items[i], cx-1, y-1, WHITE);
						y += fontHeight+2;
					}
					++n;
				}
			}
			// The right label shows only after addBackCommand.
			drawSoftKeys(g, canvas, 0, DEFAULT_LABELS[0], backCommand!=null ? DEFAULT_LABELS[1] : null);
		}
	}

	/**
	 * Draws a dark copy one pixel down and right, then the text in its colour; x is the horizontal
	 * centre.
	 */
	public static void drawShadowText(Graphics g, String string, int x, int y, int color)
	{
		g.setColor(0x404040);
		g.drawString(string, x+1, y+1, Graphics.TOP|Graphics.HCENTER);
		g.setColor(color);
		g.drawString(string, x, y, Graphics.TOP|Graphics.HCENTER);
	}

	public static void fillBackground(Graphics g, int width, int height)
	{
		g.setColor(0x3040D0);
		g.fillRect(0, 0, width, height);
	}

	/**
	 * Draws nothing unless the host reports soft keys. Labels sit in the bottom corners with a
	 * 2-pixel margin.
	 */
	public static void drawSoftKeys(Graphics g, Canvas canvas, int color, String left, String right)
	{
		if(((SceneHost) canvas).hasSoftKeys())
		{
			if(labelFont!=null) g.setFont(labelFont);
			g.setColor(color);
			if(left!=null) g.drawString(left, 2, canvas.getHeight()-2, Graphics.LEFT|Graphics.BOTTOM);
			if(right!=null) g.drawString(right, canvas.getWidth()-2, canvas.getHeight()-2, Graphics.RIGHT|Graphics.BOTTOM);
		}
	}

	public void commandAction(Command command, Displayable display)
	{
		if(command == backCommand)
		{
			// Back only sets the flag; action is left unchanged.
			cancelledFlag = true;
		}
		else if(command == okCommand)
		{
			// Routes OK through the same path as the FIRE key.
			pressKey(Canvas.FIRE);
		}
		
	}
}
