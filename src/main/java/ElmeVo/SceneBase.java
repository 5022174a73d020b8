/*
 * Base of every scene. It holds the host canvas, its size, a bitmask of held keys and an optional
 * array of sprite lists. attach must run before keys arrive or paint is called, because key
 * mapping and repaint use the canvas. Subclasses override pressKey, holdKey and paint. The host
 * calls them from its key and paint callbacks.
 */
package ElmeVo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public abstract class SceneBase
{
	protected Canvas canvas = null;

	protected int width;
	protected int height;

	protected int keyState;
	protected volatile int lastAction;

	/**
	 * Null when the constructor got 0.
	 */
	protected SpriteList[] spriteLists;


	// Key bits kept in keyState
	public static final int KEY_UP          = 0x0001;
	public static final int KEY_LEFT        = 0x0002;
	public static final int KEY_RIGHT       = 0x0004;
	public static final int KEY_DOWN        = 0x0008;
	public static final int KEY_GAME_A      = 0x0010;
	public static final int KEY_GAME_B      = 0x0020;
	public static final int KEY_GAME_C      = 0x0040;
	public static final int KEY_GAME_D      = 0x0080;
	public static final int KEY_FIRE        = 0x0100;

	/**
	 * The soft-key bits come from host-mapped key codes, not from game actions.
	 */
	public static final int KEY_SOFT_LEFT   = 0x1000;
	public static final int KEY_SOFT_RIGHT  = 0x2000;
	

	protected SceneBase(int spriteListCount)
	{
		if(spriteListCount!=0)
		{
			spriteLists = new SpriteList[spriteListCount];
			for(int i=0; i<spriteListCount; ++i)
			{
				spriteLists[i] = new SpriteList();
			}
		}
		keyState = 0;
	}

	public void attach(Canvas canvas)
	{
		this.canvas = canvas;
		((SceneHost) canvas).setScene(this);
		// The size is read once here and is not updated if the canvas changes later.
		width = canvas.getWidth();
		height = canvas.getHeight();
	}

	public int getKeyState()
	{ return keyState; }

	/**
	 * Soft-key codes pass through unchanged. Other codes become one KEY_ bit through the canvas
	 * game action, and anything else becomes 0.
	 */
	public int mapKey(int keyCode)
	{
		switch(keyCode)
		{
		case KEY_SOFT_LEFT:  return KEY_SOFT_LEFT;
		case KEY_SOFT_RIGHT: return KEY_SOFT_RIGHT;
		default:
			switch(canvas.getGameAction(keyCode))
			{
			case  Canvas.UP:    return KEY_UP;
			case  Canvas.LEFT:  return KEY_LEFT;
			case  Canvas.RIGHT: return KEY_RIGHT;
			case  Canvas.DOWN:  return KEY_DOWN;
			case  Canvas.GAME_A: return KEY_GAME_A;
			case  Canvas.GAME_B: return KEY_GAME_B;
			case  Canvas.GAME_C: return KEY_GAME_C;
			case  Canvas.GAME_D: return KEY_GAME_D;
			case  Canvas.FIRE: return KEY_FIRE;
			}
		}
		return 0;
	}

	/**
	 * Sets the key's bit and records it as lastAction. For example, UP then FIRE gives keyState
	 * 0x0101, and an unmapped key sets lastAction to 0 without changing keyState.
	 */
	protected void pressKey(int keyCode)
	{ keyState |=  (lastAction = mapKey(keyCode)); }

	protected void holdKey(int keyCode)
	{ }

	/**
	 * Clears only the released key's bit, so other held keys stay set.
	 */
	protected void releaseKey(int keyCode)
	{ keyState &= ~mapKey(keyCode); }


	public void addCommand(Command command)
	{ canvas.addCommand(command); }

	public void removeCommand(Command command)
	{ canvas.removeCommand(command); }	

	public void setCommandListener(CommandListener listener)
	{ canvas.setCommandListener(listener); }	


	public void repaint() { canvas.repaint(); }

	protected abstract void paint(Graphics g);
}
