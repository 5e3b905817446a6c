/*
 * Opens help from the main menu and checks that holding DOWN scrolls the page and that RIGHT and
 * LEFT turn pages within 0 to 4. It then opens About and checks the version text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HelpTest extends PhoneTest
{
    /** The help pages scroll and turn within 0..4; About shows the MIDlet's version. */
    @Test
    public void helpPagesTurnAndScrollThenAbout() throws Exception
    {
        startIn( "target/moles.jad", 0 );
        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 5000 );

        press( UP );
        press( UP );
        waitFor( "MainScreen", "cursor", Integer.valueOf( 3 ), 3000 );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 22 ), 3000 );
        assertEquals( Integer.valueOf( 0 ), get( "MainScreen", "helpPage" ) );

        // The press and the release are sent separately so DOWN stays down for 600 ms. The test
        // then waits 250 ms before reading scrollOffset.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed( DOWN );
        Thread.sleep( 600 );
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased( DOWN );
        Thread.sleep( 250 );
        assertTrue( "held DOWN scrolls", ( (Integer) get( "MainScreen", "scrollOffset" ) ).intValue() > 0 );

        for ( int i = 0; i < 4; i++ )
        {
            press( RIGHT );
        }
        waitFor( "MainScreen", "helpPage", Integer.valueOf( 4 ), 3000 );
        // A fifth RIGHT on page 4 must leave the page at 4.
        press( RIGHT );
        assertEquals( Integer.valueOf( 4 ), get( "MainScreen", "helpPage" ) );
        press( LEFT );
        waitFor( "MainScreen", "helpPage", Integer.valueOf( 3 ), 3000 );

        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 3000 );
        press( DOWN );
        waitFor( "MainScreen", "cursor", Integer.valueOf( 4 ), 3000 );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 25 ), 3000 );
        String version = get( "GameState", "versionText" ).toString();
        // Only the version's end is checked, so any text before 1.0.0 passes.
        assertTrue( version, version.endsWith( "1.0.0" ) );
    }
}
