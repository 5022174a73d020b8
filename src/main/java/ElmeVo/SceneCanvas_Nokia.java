/*
 * Full-screen Nokia host for a SceneBase. It forwards key events with the two soft-key codes
 * turned into scene bits and paints the scene directly. It has no buffer and reports soft keys, so
 * scenes draw their own soft-key labels. Its command methods are empty, so menus here rely on the
 * soft-key bits instead of commands.
 */
package ElmeVo;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public class SceneCanvas_Nokia extends FullCanvas implements SceneHost
{
	private SceneBase scene = null;


	public void setScene(SceneBase scene)
	{ this.scene = scene; }

	public boolean hasSoftKeys()
	{ return true; }

	public boolean enableBuffer(boolean enabled)
	{ return false; }


	// Nokia soft key codes are turned into the scene's soft key bits
	int mapKeyCode(int keyCode)
	{
		switch(keyCode)
		{
			// -7 goes to the right soft key and -6 to the left; other codes pass through
			// unchanged.
			case -7: keyCode = SceneBase.KEY_SOFT_RIGHT; break;
			case -6: keyCode = SceneBase.KEY_SOFT_LEFT; break;
		}

		return keyCode;
	}

	public void keyPressed(int keyCode)
	{ scene.pressKey(mapKeyCode(keyCode)); }

	public void keyRepeated(int keyCode)
	{ scene.holdKey(mapKeyCode(keyCode)); }

	public void keyReleased(int keyCode)
	{ scene.releaseKey(mapKeyCode(keyCode)); }


	public void paint(Graphics g)
	{ scene.paint(g); }


	/**
	 * Commands are never shown on this canvas.
	 */
	public void addCommand(Command command) { }
	public void setCommandListener(CommandListener listener) { }
}
