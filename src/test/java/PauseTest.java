/*
 * Calls the canvas's hideNotify and showNotify through reflection and checks what they do. Hiding
 * sets the game thread's paused flag, stops the music track and shows the pause screen. Showing
 * clears the flag but leaves the pause screen up until a key is pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class PauseTest extends PhoneTest
{
    /** Hiding the game pauses it and stops the music; after showing it again a key ends the pause screen. */
    @Test
    public void hideNotifyPausesUntilAKey() throws Exception
    {
        startIn( "target/moles.jad", 0 );
        press( LEFT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 5000 );
        Object music = get( "GameState", "musicPlayer" );
        Field track = music.getClass().getDeclaredField( "currentTrack" );
        long end = System.currentTimeMillis() + 5000;
        // The music starts some time after the menu appears, so poll currentTrack until it leaves
        // -1 or five seconds pass; without this, the later -1 check could pass without hiding
        // having stopped anything.
        while ( track.getInt( music ) == -1 && System.currentTimeMillis() < end )
        {
            Thread.sleep( 50 );
        }
        assertTrue( "the menu music plays", track.getInt( music ) != -1 );
        Object thread = get( "GameState", "gameThread" );
        Field paused = thread.getClass().getDeclaredField( "paused" );
        paused.setAccessible( true );
        Object screen = get( "GameState", "gameScreen" );

        screen.getClass().getMethod( "hideNotify" ).invoke( screen );
        assertEquals( Boolean.TRUE, paused.get( thread ) );
        assertEquals( -1, track.getInt( music ) );
        assertEquals( Boolean.TRUE, get( "MainScreen", "pauseShown" ) );

        screen.getClass().getMethod( "showNotify" ).invoke( screen );
        assertEquals( Boolean.FALSE, paused.get( thread ) );
        press( DOWN );
        waitFor( "MainScreen", "pauseShown", Boolean.FALSE, 3000 );
    }
}
