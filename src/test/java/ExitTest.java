/*
 * Follows the demo's exit path through MainScreen states 42, 43 and -2, using the right soft key,
 * FIRE and the right soft key again. It then checks that the game thread's running field turns
 * false.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class ExitTest extends PhoneTest
{
    /** The demo's Exit goes through the quit prompt and the buy screen to the goodbye, then ends the MIDlet. */
    @Test
    public void demoExitEndsTheMidlet() throws Exception
    {
        startIn( "target/moles.jad", 0 );
        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 5000 );
        Object thread = get( "GameState", "gameThread" );

        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 42 ), 3000 );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 43 ), 3000 );
        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) -2 ), 3000 );

        // running is private, so it is read by reflection; the loop polls it every 50 ms for up to
        // 4 seconds before the final check.
        Field running = thread.getClass().getDeclaredField( "running" );
        running.setAccessible( true );
        long end = System.currentTimeMillis() + 4000;
        while ( running.getBoolean( thread ) && System.currentTimeMillis() < end )
        {
            Thread.sleep( 50 );
        }
        assertEquals( Boolean.FALSE, running.get( thread ) );
    }
}
