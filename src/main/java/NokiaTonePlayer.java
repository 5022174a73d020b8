/*
 * Plays tone sequences through the Nokia Sound API. The constructor reads the sequences from one
 * resource with loadSounds and wraps each in a Sound at gain 50. playSound plays one by index once
 * when the inherited enabled flag is set, and stopAll stops each one.
 */
import com.nokia.mid.sound.Sound;

class NokiaTonePlayer extends SoundPlayer
{
    private Sound[] sounds;
    
    NokiaTonePlayer() throws java.io.IOException
    {
        // Format:
        // 4 - nb sounds
        // nb sounds * (4 - len; data[] - sound sequence)
        byte[][] data = loadSounds("/Media/soundott.sss");
        sounds = new Sound[data.length];
        
        for (int i = 0; i < data.length; i++)
        {
            sounds[i] = new Sound(data[i], Sound.FORMAT_TONE);
            sounds[i].setGain(50);
        }
    }
    
    public void playSound(int id)
    {
        try 
        {
            // Any exception, including an out-of-range id, is caught and ignored, so the call then
            // plays nothing.
            if (enabled) sounds[id].play(1);
        } 
        catch (Exception e)
        {
        }
    }
    
    public void stopAll()
    {
        for (int i = 0; i < sounds.length; i++)
        {
            sounds[i].stop();
        }
    }
    
    public static byte[][] loadSounds(String path) throws java.io.IOException
    {
        // path.getClass() is String's class; a path starting with / is resolved from the root of
        // the archive.
        java.io.DataInputStream is = new java.io.DataInputStream(path.getClass().getResourceAsStream(path));
        try
        {
            int num = is.readInt();
            byte[][] result = new byte[num][];
            for (int i = 0; i < num; i++)
            {
                int len = is.readInt();
                // A length of zero or less leaves result[i] null.
                if (len > 0)
                {
                    result[i] = new byte[len];
                    is.readFully(result[i], 0, len);
                }
            }
            return result;
        }
        finally
        {
            // Closing in finally releases the stream even when a short read throws.
            is.close();
        }
    }
}
