import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SavedStateTest extends PhoneTest
{
    /** What save() keeps, the start's load() brings back. */
    @Test
    public void loadBringsBackWhatSaveKept() throws Exception
    {
        Player.startFull();
        // These references are read again after load(), so load() must refill these same arrays
        // and StringBuffers rather than replace them.
        StringBuffer[][] names = (StringBuffer[][]) get( "GameState", "rankNames" );
        int[][] scores = (int[][]) get( "GameState", "rankScores" );

        set( "GameState", "maxMenuIndex", Integer.valueOf( 4 ) );
        scores[1][0] = 77777;
        names[1][0].setLength( 0 );
        names[1][0].append( "ZED" );
        // save() stores what is in memory now. The values are cleared afterwards, so only load()
        // can bring them back.
        type( "GameState" ).getMethod( "save" ).invoke( null );

        set( "GameState", "maxMenuIndex", Integer.valueOf( 0 ) );
        scores[1][0] = 0;
        names[1][0].setLength( 0 );
        type( "GameState" ).getMethod( "load" ).invoke( null );

        assertEquals( Integer.valueOf( 4 ), get( "GameState", "maxMenuIndex" ) );
        assertEquals( 77777, scores[1][0] );
        assertEquals( "ZED", names[1][0].toString() );

        // a player who tied the lowest default took its line: the menu's next start keeps the saved table
        names[0][5].setLength( 0 );
        names[0][5].append( "ZED" );
        // applyLimits runs on the current scene, the menu.
        type( "MainScreen" ).getMethod( "applyLimits" ).invoke( get( "GameState", "currentScene" ) );
        assertEquals( "ZED", names[0][5].toString() );
    }
}
