/*
 * Plays the campaign from the menu and checks that ten hits on level 0 score 1000, unlock level 1
 * and move on to it without ending the game. It then checks that the right soft key returns to the
 * main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CampaignTest extends PhoneTest
{
    /** The campaign goes on to the next level after ten hits, and ends back in the menu. */
    @Test
    public void campaignClearsLevelThenEnds() throws Exception
    {
        startIn( "target/moles.jad", 0 );
        Player.ready();
        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 5000 );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 1 ), 5000 );
        press( FIRE );
        waitFor( "GameplayScreen", "stage", Integer.valueOf( 0 ), 5000 );
        assertEquals( "GameplayScreen", get( "GameState", "currentScene" ).getClass().getName() );

        Player.hitMoles( 10 );
        // Level 0 pays 100 * (0 + 1) for each hit, so ten hits give 1000.
        assertEquals( Integer.valueOf( 1000 ), get( "GameplayScreen", "score" ) );
        assertEquals( Integer.valueOf( 1 ), get( "GameState", "maxMenuIndex" ) );
        waitFor( "GameplayScreen", "stage", Integer.valueOf( 1 ), 5000 );
        assertFalse( ( (Boolean) get( "GameplayScreen", "gameOver" ) ).booleanValue() );

        // In the game the right soft key calls endGame, and after its pause play passes to the
        // menu.
        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 5000 );
    }
}
