/*
 * Overwrites the first score of table 0 and unlocks levels, then picks Options and its second
 * item, and confirms with the left soft key. The reset shows when maxMenuIndex drops to 0; the
 * first line of table 0 must again hold the default name and 100000, and the menu stays in state
 * 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResetScoresTest extends PhoneTest
{
    /** Options > Reset scores, confirmed, brings back the default table and locks the levels again. */
    @Test
    public void resetScoresRestoresDefaults() throws Exception
    {
        Player.startFull();
        ( (int[][]) get( "GameState", "rankScores" ) )[0][0] = 123;
        set( "GameState", "maxMenuIndex", Integer.valueOf( 3 ) );

        press( DOWN );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 2 ), 3000 );
        press( DOWN );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 41 ), 3000 );
        press( LEFT_SOFT );
        waitFor( "GameState", "maxMenuIndex", Integer.valueOf( 0 ), 3000 );

        assertEquals( Byte.valueOf( (byte) 2 ), get( "MainScreen", "state" ) );
        assertEquals( "Ann", ( (Object[][]) get( "GameState", "rankNames" ) )[0][0].toString() );
        assertEquals( 100000, ( (int[][]) get( "GameState", "rankScores" ) )[0][0] );
    }
}
