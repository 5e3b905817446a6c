/*
 * Starts the demo build and checks its prompt line. It then follows three menu paths, each ending
 * in MainScreen state 43: the item two below the first; the item below the first in the submenu
 * that FIRE opens from the top item; and the item below the first in the submenu of the item below
 * the top. The right soft key backs out after each path.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DemoTest extends PhoneTest
{
    /** The demo shows its line over the menu and sends high scores, level select and reset to the buy screen. */
    @Test
    public void demoLocksFullVersionItems() throws Exception
    {
        startIn( "target/moles.jad", 0 );
        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 5000 );
        assertEquals( "DEMO VERSION", get( "GameState", "promptText" ).toString() );

        press( DOWN );
        press( DOWN );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 43 ), 3000 );
        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 3000 );

        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 1 ), 3000 );
        press( DOWN );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 43 ), 3000 );
        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 1 ), 3000 );
        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 3000 );

        press( DOWN );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 2 ), 3000 );
        press( DOWN );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 43 ), 3000 );
    }
}
