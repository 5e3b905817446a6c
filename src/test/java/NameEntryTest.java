import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class NameEntryTest extends PhoneTest
{
    /** A high score asks for a name typed on the keypad, shows the table and saves it. */
    @Test
    public void highScoreNameIsTypedShownAndSaved() throws Exception
    {
        Player.startFull();
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 1 ), 5000 );
        press( FIRE );
        // Without this wait, the right soft key below would land in the loading step and be
        // dropped.
        playing();
        set( "GameplayScreen", "score", Integer.valueOf( 99999 ) );
        // A score this high makes the campaign table, so ending the game leads to name entry,
        // state 23.
        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 23 ), 5000 );
        Player.ready();

        // Letters cycle on a key as on a phone keypad: three presses of 2 give C.
        press( '2' );
        press( '2' );
        press( '2' );
        assertEquals( "C", name() );
        // the letter is kept once ten frames have gone by since its key
        long typed = ( (Long) get( "MainScreen", "cursorTime" ) ).longValue();
        // The wait is capped at 100 sleeps of 50 ms, about 5 s.
        for ( int i = 0; i < 100 && ( (Long) get( "GameState", "frameCount" ) ).longValue() <= typed + 10; i++ )
        {
            Thread.sleep( 50 );
        }
        press( '4' );
        assertEquals( "CG", name() );
        // LEFT takes the last letter off the name.
        press( LEFT );
        assertEquals( "C", name() );
        press( '5' );
        press( '5' );
        assertEquals( "CK", name() );
        // FIRE keeps the name and shows the table on the campaign category, 0.
        press( RIGHT );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 20 ), 5000 );
        assertEquals( Integer.valueOf( 0 ), get( "MainScreen", "optionIndex" ) );

        int line = line( "CK" );
        assertTrue( "CK is not in the table", line >= 0 );
        assertEquals( 99999, ( (int[][]) get( "GameState", "rankScores" ) )[0][line] );

        ( (StringBuffer[][]) get( "GameState", "rankNames" ) )[0][line].setLength( 0 );
        ( (int[][]) get( "GameState", "rankScores" ) )[0][line] = 0;
        // The line is blanked only in memory, so finding it again after load() shows that the name
        // and score were saved.
        type( "GameState" ).getMethod( "load" ).invoke( null );
        assertEquals( line, line( "CK" ) );
        assertEquals( 99999, ( (int[][]) get( "GameState", "rankScores" ) )[0][line] );

        // the same name with a lower score that still makes the table keeps its better line
        Method addScore = type( "MainScreen" ).getDeclaredMethod( "addScore", String.class, int.class, int.class );
        // addScore is not public, so access must be granted before invoke.
        addScore.setAccessible( true );
        addScore.invoke( get( "GameState", "currentScene" ), "CK", Integer.valueOf( 60000 ), Integer.valueOf( 0 ) );
        // line( "CK" ) finds the first CK, which must still hold 99999.
        assertEquals( 99999, ( (int[][]) get( "GameState", "rankScores" ) )[0][line( "CK" )] );
    }

    /** Waits for a step after the one that loaded the game: that one drops the soft keys pressed in it. */
    private static void playing() throws Exception
    {
        waitFor( "GameState", "playState", Integer.valueOf( 1 ), 5000 );
        // Two updates after the one read here, the loading step is surely over.
        long loaded = ( (Long) get( "GameState", "updateCount" ) ).longValue();
        for ( int i = 0; i < 100 && ( (Long) get( "GameState", "updateCount" ) ).longValue() <= loaded + 1; i++ )
        {
            Thread.sleep( 20 );
        }
    }

    /** The name typed so far. */
    private static String name() throws Exception
    {
        StringBuffer name = new StringBuffer();
        // Unused slots hold 0 and are skipped. Each byte is one character.
        for ( byte b : (byte[]) get( "MainScreen", "nameBuffer" ) )
        {
            if ( b != 0 )
            {
                name.append( (char) b );
            }
        }
        return name.toString();
    }

    /** The line of the campaign table with the name, or -1. */
    private static int line( String name ) throws Exception
    {
        // Only the campaign table, category 0, is searched, and the first match wins.
        StringBuffer[] names = ( (StringBuffer[][]) get( "GameState", "rankNames" ) )[0];
        for ( int i = 0; i < names.length; i++ )
        {
            if ( name.equals( names[i].toString() ) )
            {
                return i;
            }
        }
        return -1;
    }
}
