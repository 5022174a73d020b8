/*
 * A Platform variant that serves text from UiStrings, resource paths from a two-entry table, and a
 * logo splash shown through SplashScreen.
 */
import javax.microedition.lcdui.Canvas;

public class PlatformNokiaChs extends Platform
{
    String[] paths = { "/Media/S60/", "/Media/CHS/" };

    public String getText (int id)
    {
        return UiStrings.strings[id];
    }

    public String getPath (int id)
    {
        // Only ids 0 and 1 exist.
        return paths[id];
    }
    
    public void showSplash (Canvas canvas)
    {
        (new SplashScreen()).showLogos(canvas);
    }
}
