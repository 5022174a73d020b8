/**
 * Picks a sound backend at run time and also serves as the silent fallback. init walks the list in
 * pairs: it loads the probe class first to check that the device API exists, then instantiates the
 * matching player. The first pair that succeeds becomes instance. If every pair fails, a plain
 * SoundPlayer with silent set is used, and its playSound and stopAll do nothing. enabled is set
 * through setEnabled, and NokiaTonePlayer checks it before playing.
 */
public class SoundPlayer
{
    public static SoundPlayer instance = null;
    
    public boolean silent = false;
    protected boolean enabled = true;
    
    public static void init()
    {
        String[] classes =
        {
            "com.nokia.mid.sound.Sound", "NokiaTonePlayer",
            "com.iac.midp.sound.Sound", "IACSoundPlayer",
            "javax.microedition.media.Player", "MmaPlayer",
            "javax.microedition.media.Player", "T610MmaMediaPlayer",
            "tw.com.fareastone.v10.sound.Sound", "SharpSoundPlayer"
        };
        
        for (int i = 0; i < classes.length; i += 2)
        {
            try
            {
                Class.forName(classes[i]);
                instance = (SoundPlayer) Class.forName(classes[i + 1]).newInstance();
                return; // loaded OK
            }
            catch (Throwable e)
            {
            }
        }
        if (instance == null)
        {
            instance = new SoundPlayer();
            instance.silent = true;
        }
    }
    
    public void setEnabled (boolean enable)
    {
        enabled = enable;
    }
    
    public void playSound(int id)
    {
    }
    
    public void stopAll()
    {
    }
}
