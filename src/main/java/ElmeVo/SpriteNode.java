package ElmeVo;

import javax.microedition.lcdui.Graphics;

public class SpriteNode
{
	/**
	 * A lone node links to itself with no prev; SpriteList.remove restores this state.
	 */
	public SpriteNode next = this;
	public SpriteNode prev = null;

	public int posX;
	public int posY;

	public void setPosition(int x, int y)
	{ posX = x; posY = y; }

	// Hook for subclasses; does nothing by default.
	public void paint(Graphics g) { }

	// Hook for subclasses; does nothing by default.
	public void update(int t) { }
}
