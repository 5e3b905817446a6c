/*
 * Answers the sound prompt with the right soft key, then checks the music player's mode and
 * currentTrack. On the main menu both stay off, at 0 and -1. FIRE on the first Options item sets
 * mode 1 with track 0 playing, and a second FIRE turns both back.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class SoundTest extends PhoneTest
{
    /** "no" at the sound prompt keeps the music off; Options > Sound turns it on and off again. */
    @Test
    public void soundOptionTurnsMusicOnAndOff() throws Exception
    {
        startIn( "target/moles.jad", 0 );
        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 5000 );
        Object music = get( "GameState", "musicPlayer" );
        // The player may change its fields a little after the menu appears, so each check goes
        // through await rather than a single read.
        assertEquals( Byte.valueOf( (byte) 0 ), await( music, "mode", Byte.valueOf( (byte) 0 ) ) );
        assertEquals( Integer.valueOf( -1 ), await( music, "currentTrack", Integer.valueOf( -1 ) ) );

        press( DOWN );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 2 ), 5000 );
        assertEquals( Integer.valueOf( 0 ), get( "MainScreen", "cursor" ) );

        press( FIRE );
        assertEquals( Byte.valueOf( (byte) 1 ), await( music, "mode", Byte.valueOf( (byte) 1 ) ) );
        assertEquals( "the menu track plays", Integer.valueOf( 0 ), await( music, "currentTrack", Integer.valueOf( 0 ) ) );

        press( FIRE );
        assertEquals( Byte.valueOf( (byte) 0 ), await( music, "mode", Byte.valueOf( (byte) 0 ) ) );
        assertEquals( Integer.valueOf( -1 ), await( music, "currentTrack", Integer.valueOf( -1 ) ) );
    }

    /** The field of the object once it holds the value, or what it holds after 5 s. */
    private static Object await( Object owner, String name, Object value ) throws Exception
    {
        Field field = owner.getClass().getDeclaredField( name );
        field.setAccessible( true );
        long end = System.currentTimeMillis() + 5000;
        // Polls every 50 ms for up to 5 seconds and returns whatever the field then holds, so a
        // failed wait shows up as the assertion's actual value instead of a timeout error.
        while ( ! value.equals( field.get( owner ) ) && System.currentTimeMillis() < end )
        {
            Thread.sleep( 50 );
        }
        return field.get( owner );
    }
}
