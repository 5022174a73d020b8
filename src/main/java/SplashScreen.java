/*
 * Shows two logos for about three seconds. showLogos loads them, attaches the scene to the canvas
 * and repaints in a busy loop until 3000 ms pass. paint fills the screen white, draws the first
 * logo at the top left, and slides the second along the bottom edge based on the time since
 * paint's own first call.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ElmeVo.SceneBase;

public class SplashScreen extends SceneBase
{
    Image logo1, logo2;
    long startTime = 0;

    public SplashScreen()
    {
        super(0);
    }

    public void showLogos (Canvas canvas)
    {
        logo1 = GameScreen.loadImage("/Media/CMCC/logo1.png");
        logo2 = GameScreen.loadImage("/Media/CMCC/logo2.png");
        attach(canvas);
        // This local shadows the field, so paint sets the field startTime on its own first call.
        long startTime = System.currentTimeMillis();
        
        while (System.currentTimeMillis() - startTime < 3000)
        {
            repaint();
            canvas.serviceRepaints();
        }
    }

    protected void paint (Graphics g)
    {
        if (logo1 == null || logo2 == null)
            return;
        
        long currentTime = System.currentTimeMillis();

        if (startTime == 0)
        {
            startTime = currentTime;
        }
        
        int time = (int) (currentTime - startTime);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        
        g.drawImage(logo1, 5, 5, Graphics.TOP | Graphics.LEFT);

        int y = height - 5;
        int x = width - 5;
        // Up to 1000 ms the right edge is -1, so the bottom-right anchored logo lies fully off the
        // left side of the screen.
        int slideX = -1;
        
        if (time > 2000)
        {
            slideX = x;
        }
        else if (time > 1500)
        {
            // Between 1500 and 2000 ms the edge moves back from x + 5 to x; at 1750 ms it is x + 5
            // - 1250 / 500 = x + 3.
            slideX = x + 5 - (time - 1500) * 5 / 500;
        }
        else if (time > 1000)
        {
            // Between 1000 and 1500 ms the edge moves from 0 to x + 5; at 1250 ms it is 250 * (x +
            // 5) / 500, halfway across.
            slideX = (time - 1000) * (x + 5) / 500;
        }
        
        g.drawImage(logo2, slideX, y, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
