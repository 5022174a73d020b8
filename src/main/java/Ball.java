/*
 * A falling ball that first waits out a delay, then accelerates downward and bounces at the shared
 * static limit. Position and velocity are in the same fixed-point units as the sprite position.
 * Type values in the pickup range make the ball non-solid.
 */
import javax.microedition.lcdui.Image;

import ElmeVo.SpriteNode;

class Ball extends SpriteNode
{
    static final int TYPE_HAZARD = 5, TYPE_PICKUP_MIN = 4096, TYPE_PICKUP_MAX = 4098; 

    int type = TYPE_HAZARD;
    int velocity, acceleration, radius, delay;
    boolean solid = true;

    static int limit;
    static Image image = null;
    static Image[] effectImages = null;
    static Image[] ballImages = null;
    
    public Ball()
    {
        acceleration = 16;
        // setType resets the radius to this same value.
        radius = 80 * 16;
    }
    
    public void setType(int aValue)
    {
        type = aValue;
        radius = 80 * 16;
        // Types from 4096 to 4098 inclusive mark a non-solid ball; other values leave solid
        // unchanged.
        if (type >= TYPE_PICKUP_MIN && type <= TYPE_PICKUP_MAX)
        {
            solid = false;
        }
    }
    
    public void setSolid(boolean s)
    {
        solid = s;
    }
    
    public void setDelay(int aValue)
    {
        delay = aValue;
    }
    
    public void update(int ticks)
    {
        if (delay > 0)
        {
            delay -= ticks;
            // The clamp means an overshooting tick, such as delay 3 with ticks 5, leaves 0 rather
            // than -2; motion starts on the next update, not this one.
            if (delay < 0) delay = 0;
        }
        else
        {
            int oldVelocity = velocity;
            velocity += acceleration;
            // move by the average of the old and new velocity
            posY += (oldVelocity + velocity) >> 1;
            if (posY >= limit)
            {
                // Only the sign flips; posY is not moved back above limit.
                velocity = -velocity;
            }
        }
    }

}
