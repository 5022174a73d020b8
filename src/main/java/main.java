/*
 * Starts the game as a MIDlet. The first startApp detects the platform, picks a canvas, shows it
 * and runs a GameScreen on its own thread; later calls return at once because game is already set.
 * destroyApp saves the game and clears the display.
 */
import ElmeVo.BufferedSceneCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class main extends MIDlet
{
    GameScreen game = null;
    
    public void startApp()
    {
        if (game != null) return;

        Platform.detect();
        
        Canvas canvas = null;
        String[] canvasClasses = new String[] 
        {
            "com.nokia.mid.ui.FullCanvas",
            "ElmeVo.SceneCanvas_Nokia",
            "com.iac.midp.ui.FullCanvas",
            "ElmeVo.SceneCanvas_IAC",
        };
        
        // The list holds pairs of a probe class and a canvas class; a device-specific canvas is
        // kept only when it loads and is shorter than 176 pixels, and otherwise
        // BufferedSceneCanvas is used.
        for (int i = 0; i < canvasClasses.length && canvas == null; i += 2)
        {
            try
            {
                // use FullCanvas only on screens lower than 176 pixels
                Class.forName(canvasClasses[i]);
                canvas = (Canvas)Class.forName(canvasClasses[i + 1]).newInstance();
                if (canvas.getHeight() >= 176) canvas = null;
            }
            catch (Throwable e)
            {
                continue;
            }
            // This is reached after the first probe class loads, even when the height check has
            // nulled the canvas; later pairs are then not tried, and BufferedSceneCanvas is used.
            break;
        }
        if (canvas == null)
            canvas = new BufferedSceneCanvas();

        // Create the GameScreen and point to it
        game = new GameScreen(this, canvas);
        Display.getDisplay(this).setCurrent(canvas);
        try 
        { 
            new Thread(game).start();
        } 
        catch (Error e1) 
        { 
            // If the game thread cannot be started, the app saves its state and exits.
            destroyApp(false); 
            this.notifyDestroyed(); 
        }
    }
    
    public void pauseApp()
    {
    }
    
    public void destroyApp(boolean unconditional)
    {
        game.saveGame();
        Display.getDisplay(this).setCurrent(null);
    }
}
