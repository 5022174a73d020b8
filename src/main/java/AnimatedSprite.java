/*
 * Draws a sprite whose frame image and movement come from a ScriptPlayer. setFrames loads a script
 * only when given a different array. update steps the player twice per elapsed tick and adds its
 * pan offsets to the position. paint draws the image indexed by the player's last opcode, over a
 * lane-effect image when the screen enables it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ElmeVo.ScriptEntry;
import ElmeVo.ScriptPlayer;
import ElmeVo.SpriteNode;

class AnimatedSprite extends SpriteNode
{
    boolean hit = false;
    int ticks = 0;
    ScriptEntry[] frames = null;
    ScriptPlayer player = new ScriptPlayer();
    
    static Image[] frameImages = null;
    
    public void setFrames(ScriptEntry[] frames)
    {
        // This is a reference comparison, so passing the same array again skips reloading the
        // player.
        if (this.frames != frames)
        {
            player.load(frames);
            this.frames = frames;
        }
    }
    
    public void paint(Graphics g)
    {
        if (GameScreen.instance.showLaneEffects)
        {
            g.drawImage(Ball.effectImages[1], posX >> 8, GameScreen.laneHeight, Graphics.TOP | Graphics.LEFT);
        }

        // draw the current frame
        {
            // Positions carry 8 fractional bits, so shifting right by 8 gives whole pixels;
            // frameImages must be filled before the first paint.
            g.drawImage(frameImages[player.lastOp], posX >> 8, posY >> 8, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    public void update(int ticks)
    {
        this.ticks += ticks;
        
        // advance the script two steps per tick
        for (int i = 0; i < ticks * 2; i++)
        {
            player.step();
            posX += player.panX;
            posY += player.panY;
            // The pans are zeroed after each step so that an offset left unchanged by a later step
            // is not added a second time.
            player.panX = player.panY = 0;
        }
    }
}
