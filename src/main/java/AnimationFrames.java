import java.util.Hashtable;
import java.util.Vector;

/**
* A set of named animations drawn from one CspMenu sheet. Its file holds the
* sheet's path on the first line, then each animation: a line with its name,
* and one line a frame: duration in ticks, then x y sprite*256+depth for
* each sprite.
*/
public final class AnimationFrames
{
    public CspMenu sprites;

    private Hashtable animations = new Hashtable();

    private int spriteCount;

    
    /**
     * Reads the animation file. Blank lines are skipped. A line starting with a digit is a frame
     * of the last named animation. Any other line starts a new animation.
     */
    public AnimationFrames( String path ) throws Exception
    {
        Vector lines = GameState.readLines( path );
        Vector frames = null;

        sprites = new CspMenu( (String) lines.elementAt( 0 ), true );

        for ( int i = 1; i < lines.size(); i++ )
        {
            String line = ( (String) lines.elementAt( i ) ).trim();

            if ( line.length() == 0 )
            {
                continue;
            }
            if ( Character.isDigit( line.charAt( 0 ) ) )
            {
                short[] frame = GameState.parseNumbers( line );

                // Each sprite takes SpriteAnimation.stride numbers after the leading duration, so
                // a frame of 1 + 2 * stride numbers counts as 2 sprites.
                spriteCount = Math.max( spriteCount, ( frame.length - 1 ) / SpriteAnimation.stride );
                frames.addElement( frame );
            }
            else
            {
                frames = new Vector();
                // A repeated name replaces the earlier animation in the table.
                animations.put( line, frames );
            }
        }
    }

    
    /**
     * Returns a new array each call, or null for an unknown name. The frame arrays inside it are
     * shared, not copied.
     */
    public final short[][] loadFrames( String name )
    {
        Vector frames = (Vector) animations.get( name );
        if ( frames == null )
        {
            return null;
        }
        short[][] loaded = new short[ frames.size()][];
        frames.copyInto( loaded );
        return loaded;
    }

    /**
    * The most sprites in one frame.
    */
    public final int getSpriteCount()
    {
        return spriteCount;
    }
}
