/*
 * Checks the English soft-key labels, that the main menu's cursor wraps from 0 up to 4 and back
 * down to 0, that FIRE opens state 1 with its cursor at 0, and that the right soft key returns to
 * the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest extends PhoneTest
{
    /** The main menu's cursor wraps both ways, FIRE opens Play and the right soft key comes back. */
    @Test
    public void mainMenuWrapsAndOpensPlay() throws Exception
    {
        startIn( "target/moles.jad", 0 );
        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 5000 );
        assertEquals( "Select", text( "menuTexts", 0 ) );
        assertEquals( "Exit", text( "menuTexts", 1 ) );

        // UP from the first item lands on the last, index 4.
        press( UP );
        waitFor( "MainScreen", "cursor", Integer.valueOf( 4 ), 3000 );
        press( DOWN );
        waitFor( "MainScreen", "cursor", Integer.valueOf( 0 ), 3000 );

        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 1 ), 3000 );
        assertEquals( Integer.valueOf( 0 ), get( "MainScreen", "cursor" ) );

        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 3000 );
    }
}
