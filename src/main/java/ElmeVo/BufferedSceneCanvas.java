/*
 * Hosts a SceneBase on a plain Canvas. Key events go straight to the scene. Painting draws the
 * scene either on screen or, after enableBuffer(true), into an off-screen image that is then
 * copied in one call. It reports no soft keys, so scenes draw no soft-key labels here.
 */
package ElmeVo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BufferedSceneCanvas extends Canvas implements SceneHost
{
	private SceneBase scene = null;
	private Image buffer = null;


	public boolean enableBuffer(boolean enabled)
	{
		if(!enabled) buffer = null;
		else if(buffer==null) buffer = Image.createImage(getWidth(), getHeight());
		return buffer!=null;
	}

	public void setScene(SceneBase scene)
	{ this.scene = scene; }

	public boolean hasSoftKeys()
	{ return false; }


	public void keyPressed(int keyCode)
	{ scene.pressKey(keyCode); }

	public void keyRepeated(int keyCode)
	{ scene.holdKey(keyCode); }

	public void keyReleased(int keyCode)
	{ scene.releaseKey(keyCode); }


	public void paint(Graphics g)
	{
		if(buffer==null)
		{
			scene.paint(g);
		}
		else
		{
			// Reads the field once, so enableBuffer(false) during a paint can't clear it between
			// drawing and copying.
			Image buffer = this.buffer;
			scene.paint(buffer.getGraphics());
			// Widens the clip so the whole image is copied, whatever clip was passed in.
			g.setClip(0, 0, getWidth(), getHeight());
			g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
		}
	}
}
