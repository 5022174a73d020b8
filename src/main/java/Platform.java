/*
 * Holds the one platform-specific implementation, chosen at run time by class name. detect tries
 * each listed class in order through tryCreate and stops at the first that can be instantiated.
 * Subclasses supply text and resource paths by id and may override showSplash.
 */
import javax.microedition.lcdui.Canvas;

public abstract class Platform
{
    public static Platform instance = null;
    public int platformType = 0;

    public static void tryCreate(String s)
    {
        try
        {
            // Any failure, such as a class absent from the build, is swallowed and instance stays
            // null.
            instance = (Platform) Class.forName(s).newInstance();
        }
        catch (Exception e)
        {
        }
    }
    
    public static void detect()
    {
        String[] platforms =
        {
            "PlatformNokiaTw",
            "PlatformNokia",
            "PlatformNokiaChs",
            "PlatformGxi98Tw",
            "PlatformT610Tw",
            "PlatformT610",
            "PlatformT610Chs",
            "PlatformT720Tw",
            "PlatformT720",
            "PlatformT720Chs"
        };
        
        // If no listed class loads, instance stays null.
        for (int i = 0; i < platforms.length && instance == null; i++)
        {
            tryCreate(platforms[i]);
        }
    }

    public abstract String getText(int id);
    public abstract String getPath(int id);
    
    // platform-specific show-splash
    public void showSplash(Canvas c)
    {
    }
}
