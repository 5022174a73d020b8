/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. It keeps its tone data and
 * gain; there is no speaker here, so play makes no sound.
 */
package com.nokia.mid.sound;

public class Sound
{
    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private int type;
    private int gain;

    public Sound(byte[] data, int type)
    {
        this.data = data;
        this.type = type;
    }

    public void setGain(int gain)
    {
        this.gain = gain;
    }

    public void play(int loop)
    {
    }

    /**
     * The body is empty here, while the Nokia UI API's Sound.stop halts a sound that is playing.
     */
    public void stop()
    {
    }
}
