/*
 * After startGame has waited for state 3, checks that the game is in that state and runs as the
 * demo version when no test has changed isDemo.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends PhoneTest
{
    /** The splash, then the language list. */
    @Test
    public void startShowsSplashThenLanguageList() throws Exception
    {
        startGame();

        assertEquals( Byte.valueOf( (byte) 3 ), get( "MainScreen", "state" ) );
        assertTrue( ( (Boolean) get( "MainScreen", "isDemo" ) ).booleanValue() );
    }
}
