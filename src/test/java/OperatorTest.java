import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class OperatorTest extends PhoneTest
{
    /** The JAD's operator item joins the menu and, confirmed, asks the phone to open the operator's URL. */
    @Test
    public void operatorItemOpensTheUrl() throws Exception
    {
        startGame( "src/test/resources/operator.jad" );
        set( "MainScreen", "isDemo", Boolean.FALSE );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 40 ), 15000 );
        // The left soft key answers the sound prompt and opens the main menu.
        press( LEFT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 5000 );
        // The item's text and its place in the menu come from the JAD.
        assertEquals( "More games", get( "GameState", "operatorMenuText" ) );
        assertEquals( Byte.valueOf( (byte) 3 ), get( "MainScreen", "operatorItem" ) );

        // The headless phone reports each platformRequest as a message. The listener collects
        // their texts so the URL can be checked.
        final Vector messages = new Vector();
        Message.addListener( new MessageListener()
        {
            public void showMessage( int level, String title, String text, Throwable throwable )
            {
                messages.addElement( text );
            }
        } );
        // mode 2 opens the URL too, then shows the operator's splash and goes on
        set( "GameState", "operatorMode", Integer.valueOf( 2 ) );
        confirmOperatorItem( messages );
        // In mode 2, confirming the item is followed by the operator's splash, 127, and FIRE then
        // returns to the menu.
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 127 ), 3000 );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 3000 );
        // The next presses would be dropped in the step after the state change.
        Player.ready();

        // Cleared so the mode 1 check sees only its own request.
        messages.removeAllElements();
        set( "GameState", "operatorMode", Integer.valueOf( 1 ) );
        confirmOperatorItem( messages );
    }

    /** Picks the operator item, confirms its prompt and waits for the phone to be asked for the URL. */
    private static void confirmOperatorItem( Vector messages ) throws Exception
    {
        // Three DOWNs from the top reach item 3. Checking the cursor catches a press that was
        // dropped.
        for ( int i = 0; i < 3; i++ )
        {
            press( DOWN );
        }
        waitFor( "MainScreen", "cursor", Integer.valueOf( 3 ), 3000 );
        press( FIRE );
        // State 42 is the item's prompt. The second FIRE confirms it.
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 42 ), 3000 );
        press( FIRE );

        // The request may come after the press returns, so it is polled for up to 3 s.
        long end = System.currentTimeMillis() + 3000;
        while ( messages.isEmpty() && System.currentTimeMillis() < end )
        {
            Thread.sleep( 50 );
        }
        // The whole Vector is searched, so the URL may be in any message.
        assertTrue( "platformRequest: " + messages, messages.toString().indexOf( "http://localhost/games" ) >= 0 );
    }
}
