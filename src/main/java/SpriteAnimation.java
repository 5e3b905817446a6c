/*
 * Plays frame animations in which each frame is a short array: element 0 is a duration and the
 * rest are triples of x offset, y offset and a packed sprite word. Starting playback, and each
 * later frame change, copies that frame's triples into spriteData sorted by depth, and render
 * draws them at an origin through the loader's sprites. update must be called once per tick.
 * playOnce stops after the last frame, while playLooped and playWithLoops wrap to frame 0 until
 * the loop limit is reached.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation
extends GameState
{
    public AnimationFrames loader;
    private short[][] frames;

    private short[] previousFrame;

    
    /**
     * Next frame to show, already timed by frameTicks; displayedFrame is the frame last copied
     * into spriteData.
     */
    private short[] currentFrame;

    
    private short[] displayedFrame;

    
    /**
     * Sized in bindLoader to getSpriteCount() times stride, so no frame may hold more entries than
     * that after its duration.
     */
    public short[] spriteData;

    /**
     * Counts shorts, not sprites: a frame of 7 entries gives 6, which render walks as two triples.
     */
    private int spriteCount;

    private boolean playing;

    
    public static int stride = 3;

    /**
     * Fixed point with 0x10000 as normal speed; each duration is shifted left by 16 and divided by
     * it.
     */
    private int speed;

    private int frameTicks;

    private int tick;

    private int frameIndex;

    private boolean looping;

    private int loopCount;

    private int maxLoops;

    
    public SpriteAnimation()
    {
    }

    
    public SpriteAnimation( AnimationFrames animationFrames )
    {
        bindLoader( animationFrames );
    }

    
    public final void bindLoader( AnimationFrames animationFrames )
    {
        loader = animationFrames;

        frames = null;

        spriteData = new short[ animationFrames.getSpriteCount() * stride];
    }

    
    public final void update()
    {
        if ( playing )
        {
            tick++;
            if ( tick >= frameTicks )
            {
                tick = 0;

                displayedFrame = currentFrame;

                copyAndSortSprites( displayedFrame, spriteData );

                // With three frames, frame 0 shows on start and frame 1 is queued; each expiry
                // shows the queued frame, and once frame 2 shows, the index reaches 3, which ends
                // a single play or queues frame 0 when looping.
                if ( ++frameIndex >= frames.length )
                {
                    if ( looping )
                    {
                        loopCount++;

                        // A maxLoops of 0 stops after the first pass and 2 after the second,
                        // leaving the last frame shown; -1 never stops.
                        if ( loopCount >= maxLoops && maxLoops >= 0 )
                        {
                            playing = false;
                            return;
                        }
                        frameIndex = 0;
                        previousFrame = currentFrame;
                        currentFrame = frames[ 0];
                        // A duration of 4 at half speed, 0x8000, gives (4 << 16) / 0x8000 = 8
                        // ticks.
                        frameTicks = ( currentFrame[ 0] << 16 ) / speed;
                    }
                    else
                    {
                        playing = false;
                    }
                    return;
                }
                previousFrame = currentFrame;
                currentFrame = frames[ frameIndex];
                frameTicks = ( currentFrame[ 0] << 16 ) / speed;
            }
        }
    }



    
    public final void playOnce( String name )
    {
        frames = loader.loadFrames( name );
        if ( frames != null && frames.length > 0 )
        {
            startPlayback( 0x10000 );
            return;
        }
        playing = false;
    }

    private void startPlayback( int playSpeed )
    {
        looping = false;
        if ( frames != null && frames.length > 0 )
        {
            previousFrame = frames[0];

            displayedFrame = previousFrame;

            copyAndSortSprites( displayedFrame, spriteData );

            // A one-frame animation is copied once, and isFinished then returns true at once.
            if ( frames.length == 1 )
            {
                playing = false;
                return;
            }

            speed = playSpeed;
            tick = 0;
            frameIndex = 1;
            currentFrame = frames[1];
            frameTicks = ( currentFrame[0] << 16 ) / playSpeed;
            playing = true;
        }
    }

    
    public final void playLooped( String name )
    {
        frames = loader.loadFrames( name );
        if ( frames != null && frames.length > 0 )
        {
            playWithLoops( -1, 0x10000 );
            return;
        }
        playing = false;
    }

    
    public final void playWithLoops( int loops, int speedValue )
    {
        maxLoops = loops;
        loopCount = 0;

        startPlayback( speedValue );
        // Set after startPlayback, which clears it.
        looping = true;
    }

    
    public final boolean isFinished()
    {
        if ( ! playing )
        {
            return true;
        }
        return false;
    }

    /**
    * Draws the sprite(s) for the current frame at the specified position.
    */
    public final void render( Graphics graphics, int x, int y )
    {
        CspMenu menu = loader.sprites;
        
        for ( int i = 0; i < spriteCount; i += stride )
        {
            // Shifts before masking, so the type is the high byte of the packed word.
            int type   = spriteData[i + 2] >> 8 & 0xFF;
            
            int drawX  = x + spriteData[ i];
            int drawY  = y + spriteData[i + 1];
            
            menu.drawSprite( graphics, type, drawX, drawY );
        }
    }

    
    public final int currentFrameIndex()
    {
        for ( int i = 0; i < frames.length; i++ )
        {
            // Compares array identity, so it returns the position of the shown frame, or -1 when
            // that frame is not one of the loaded frames.
            if ( displayedFrame == frames[i] )
            {
                return i;
            }
        }
        return -1;
    }



    /**
    * Copies the sprite entries of a frame (skipping its leading duration value)
    * and bubble-sorts them by depth.
    */
    public final void copyAndSortSprites( short[] source, short[] target )
    {
        spriteCount = source.length - 1;
        for ( int i = 0; i < spriteCount; i++ )
        {
            target[i] = source[i + 1];
        }
        boolean swapped = true;
        while ( swapped )
        {
            swapped = false;

            // Bubble sort over whole triples; the bound stops at the second-last triple, so i +
            // stride stays in range.
            for ( int i = 0; i < spriteCount - stride; i += stride )
            {
                // Bits 1 to 7 of the packed word are the depth and bit 0 is ignored; shifting by
                // 24 makes bit 7 the sign, so 0x80 sorts before 0x02.
                int depthA = ( target[i + 2] & 0xFE ) << 24;
                
                int depthB = ( target[i + stride + 2] & 0xFE ) << 24;

                // A strict comparison keeps equal depths in their existing order.
                if ( depthA > depthB )
                {

                    short x = target[i];

                    short y = target[i + 1];
                    
                    short sprite = target[i + 2];
                    
                    target[i] = target[i + stride];
                    
                    target[i + 1] = target[i + stride + 1];
                    
                    target[i + 2] = target[i + stride + 2];

                    target[i + stride] = x;

                    target[i + stride + 1] = y;

                    target[i + stride + 2] = sprite;

                    swapped = true;
                }
            }
        }
    }
}
