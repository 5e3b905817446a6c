/*
 * Unlocks levels by setting maxMenuIndex to 2, opens the level list from the Play menu, and checks
 * that the cursor cannot move past the last unlocked level; it then plays level 1 alone and, after
 * ten hits end it, expects the main menu with the score filed under category 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelListTest extends PhoneTest
{
    /** The level list offers the unlocked levels only and plays the one picked alone. */
    @Test
    public void levelListPlaysPickedLevel() throws Exception
    {
        Player.startFull();
        set( "GameState", "maxMenuIndex", Integer.valueOf( 2 ) );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 1 ), 5000 );
        press( DOWN );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 30 ), 5000 );
        assertEquals( Integer.valueOf( 2 ), get( "MainScreen", "cursor" ) );

        // With maxMenuIndex 2 the list opens on item 2 and DOWN leaves it there; UP then picks
        // item 1.
        press( DOWN );
        assertEquals( Integer.valueOf( 2 ), get( "MainScreen", "cursor" ) );
        press( UP );
        assertEquals( Integer.valueOf( 1 ), get( "MainScreen", "cursor" ) );
        press( FIRE );
        waitFor( "GameplayScreen", "level", Integer.valueOf( 1 ), 5000 );
        assertEquals( Integer.valueOf( 1 ), get( "GameplayScreen", "stage" ) );

        Player.hitMoles( 10 );
        assertTrue( ( (Boolean) get( "GameplayScreen", "gameOver" ) ).booleanValue() );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 5000 );
        assertEquals( Integer.valueOf( 1 ), get( "GameState", "scoreCategory" ) );
    }
}
