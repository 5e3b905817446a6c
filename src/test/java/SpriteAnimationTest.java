import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SpriteAnimationTest extends PhoneTest
{
    /** An animation played once shows each of its frames once, in order; a loop limit ends a looped one; an unknown one is finished. */
    @Test
    public void playOnceShowsEachFrameOnceInOrder() throws Exception
    {
        // Only the game's classes are needed here. They and /moles.anm are reached through the
        // MIDlet's class loader.
        startGame();
        Class framesType = type( "AnimationFrames" );
        Object frames = framesType.getConstructor( String.class ).newInstance( "/moles.anm" );
        Class type = type( "SpriteAnimation" );
        Object animation = type.getConstructor( framesType ).newInstance( frames );

        // "up" has three frames, so a single playing shows indices 0, 1 and 2.
        type.getMethod( "playOnce", String.class ).invoke( animation, "up" );
        List<Integer> shown = new ArrayList<Integer>();
        shown.add( (Integer) type.getMethod( "currentFrameIndex" ).invoke( animation ) );
        // Capped at 100 updates, so an animation that never finishes fails the assertion instead
        // of hanging.
        for ( int i = 0; i < 100 && ! ( (Boolean) type.getMethod( "isFinished" ).invoke( animation ) ).booleanValue(); i++ )
        {
            type.getMethod( "update" ).invoke( animation );
            // a frame stays up for its ticks: the same index in a row is one showing
            Integer index = (Integer) type.getMethod( "currentFrameIndex" ).invoke( animation );
            if ( ! index.equals( shown.get( shown.size() - 1 ) ) )
            {
                shown.add( index );
            }
        }
        assertEquals( Arrays.asList( 0, 1, 2 ), shown );

        // a loop limit ends the looped playback: at double speed, five steps show the three frames twice, and eight are done
        type.getMethod( "playWithLoops", int.class, int.class ).invoke( animation, 2, 0x20000 );
        for ( int i = 0; i < 8; i++ )
        {
            type.getMethod( "update" ).invoke( animation );
        }
        assertTrue( "the looped playback did not end", ( (Boolean) type.getMethod( "isFinished" ).invoke( animation ) ).booleanValue() );

        type.getMethod( "playOnce", String.class ).invoke( animation, "up" );
        // An unknown name after a known one must leave the animation finished, not still playing
        // "up".
        type.getMethod( "playOnce", String.class ).invoke( animation, "no such animation" );
        assertTrue( ( (Boolean) type.getMethod( "isFinished" ).invoke( animation ) ).booleanValue() );
    }
}
