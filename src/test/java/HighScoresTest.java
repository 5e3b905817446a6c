/*
 * Drives the game from the main menu into the high-score screen (state 20), checks that LEFT and
 * RIGHT cycle optionIndex between 0 and 1 in both directions, then that the right soft key returns
 * to state 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoresTest extends PhoneTest
{
    /** The high-score table switches its category with LEFT and RIGHT, and goes back. */
    @Test
    public void highScoreCategoriesWrapAndBack() throws Exception
    {
        Player.startFull();
        press( DOWN );
        press( DOWN );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 20 ), 5000 );
        // Keys pressed in the step right after a state change are dropped, so RIGHT waits for that
        // step to pass.
        Player.ready();
        assertEquals( Integer.valueOf( 0 ), get( "MainScreen", "optionIndex" ) );

        press( RIGHT );
        assertEquals( Integer.valueOf( 1 ), get( "MainScreen", "optionIndex" ) );
        press( RIGHT );
        assertEquals( Integer.valueOf( 0 ), get( "MainScreen", "optionIndex" ) );
        press( LEFT );
        assertEquals( Integer.valueOf( 1 ), get( "MainScreen", "optionIndex" ) );
        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 5000 );
        // DOWN twice from item 0 put the cursor on item 2 before FIRE, so the menu comes back on
        // the item that opened the table.
        assertEquals( Integer.valueOf( 2 ), get( "MainScreen", "cursor" ) );
    }
}
