/*
 * Reads a level resource made of a header and length-prefixed frames, and turns one frame into
 * Ball sprites. open checks the header and records the frame count. seekTo wraps the requested
 * index, reopens the stream to go backwards, skips forward frame by frame and copies the target
 * frame into buffer with its length prefix. parseFrame then decodes buffer, adds the balls and
 * sets the container's pending ticks and world width. currentFrame tracks the stream position, so
 * open must run before seekTo.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import ElmeVo.SpriteList;

public class FrameReader
{
    static final boolean DEBUG = false;
    String resourceName;
    DataInputStream stream = null;
    byte[] buffer = new byte[1024];
    
    int frameCount;
    int currentFrame;
    
    public void open(String name) throws java.io.IOException
    {
        this.resourceName = name;

        if (stream != null)
        {
            stream.close();
            stream = null;
        }
        stream = new DataInputStream(getClass().getResourceAsStream(name));
        
        // read the header
        stream.skipBytes(4);
        // After the four skipped bytes the header must hold the byte 1 and then the byte 0;
        // otherwise opening fails.
        if (stream.readByte() != 1 || stream.readByte() != 0) throw new java.io.IOException();
        frameCount = stream.readShort();
        // -1 means no frame has been consumed yet, so frame 0 is the next one read.
        currentFrame = -1;
    }
    
    public void seekTo(int frame, GameScreen container, SpriteList balls, int laneY) throws java.io.IOException
    {
        // This wraps out-of-range indices; for example, frame 53 of 50 becomes 3.
        frame = frame % frameCount;
        if (currentFrame > frame)
        {
            // The stream only moves forward, so reaching an earlier frame means reading again from
            // the start.
            open(resourceName);
        }
        if (frame != currentFrame)
        {
            while (currentFrame + 1 != frame)
            {
                skipFrame();
            }
            readFrame();
        }
        // When frame already equals currentFrame, the buffer still holds that frame and is parsed
        // again.
        parseFrame(container, balls, laneY);
    }
    
    private void parseFrame (GameScreen container, SpriteList balls, int laneY) throws java.io.IOException
    {
        DataInputStream s = new DataInputStream(new ByteArrayInputStream(buffer));
        int n = s.readShort(); // frame size
        if (n == 0) return;
        int originX = s.readShort();
        int originY = s.readShort();
        int maxX = 0;
        s.readShort(); // unused
        int minY = originY + s.readShort();
        // The duration is scaled by 30/1000; for example, 500 becomes 500 * 30 / 1000 = 15.
        container.pendingTicks = s.readShort() * 30 / 1000; // frame duration
        s.readShort(); // unused
        n = s.readShort(); // ball count
        for (int i = 0; i < n; i++)
        {
            int x = s.readShort() - originX;
            if (x > maxX) maxX = x;
            // y = laneY - minY + stored y, so a stored y equal to minY lands on laneY; with laneY
            // 100, minY 40 and stored 50, y is 110.
            int y = laneY - (minY - s.readShort());
            Ball ball = new Ball();
            // Pixels are shifted into the 8-bit fixed point that Ball positions use.
            ball.setPosition(x << 8, y << 8);
            ball.setType(s.readShort());
            ball.setDelay(s.readShort() * 30 / 1000);
            balls.add(ball);
        }
        // The width is the rightmost ball offset plus 24, or just 24 when the frame has no balls
        // right of the origin.
        container.worldWidth = maxX + 24;
    }
    
    private void skipFrame() throws java.io.IOException
    {
        if (frameCount <= 0) return;
        currentFrame++;
        
        short bytes = stream.readShort();
        if (bytes > 0)
        {
            stream.skipBytes(bytes);
        }
    }
    
    private boolean readFrame() throws java.io.IOException
    {
        if (frameCount <= 0) return false;
        currentFrame++;
        
        short bytes = stream.readShort();
        // The length is written back big-endian into the first two bytes so that parseFrame's
        // first readShort returns it.
        buffer[0] = (byte) ((bytes >> 8) & 0xFF);
        buffer[1] = (byte) (bytes & 0xFF);
        if (bytes > 0)
        {
            // The frame data goes after the two length bytes.
            stream.readFully(buffer, 2, bytes);
        }
        return true;
    }
}
