import javax.microedition.lcdui.Image;

import ElmeVo.SpriteNode;

class Ball extends SpriteNode
{
    static final int INITIAL_SPEED = 5, SPECIAL_MIN = 4096, SPECIAL_MAX = 4098; 

    int speed = INITIAL_SPEED;
    int velocity, acceleration, range, delay;
    boolean solid = true;

    static int limit;
    static Image image = null;
    static Image[] effectImages = null;
    static Image[] ballImages = null;
    
    public Ball()
    {
        acceleration = 16;
        range = 80 * 16;
    }
    
    public void setSpeed(int aValue)
    {
        speed = aValue;
        range = 80 * 16;
        // Speeds from 4096 to 4098 inclusive mark a non-solid ball; other values leave solid
        // unchanged.
        if (speed >= SPECIAL_MIN && speed <= SPECIAL_MAX)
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
        // The ball waits out its delay in ticks before falling; the delay is clamped at zero.
        if (delay > 0)
        {
            delay -= ticks;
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
                // Only the velocity flips at the limit; posY is not pulled back.
                velocity = -velocity;
            }
        }
    }

};
