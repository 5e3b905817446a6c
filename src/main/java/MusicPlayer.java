import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one MIDI track at a time from trackPaths, subject to volume and mode.
 */
public final class MusicPlayer
extends GameState
implements PlayerListener
{
    /** Paths to MIDI music resources (indexed 0-3). */
    private String[] trackPaths = { "/0.mid", "/1.mid", "/01.mid", "/02.mid" };

    /** Maximum possible volume level. */
    private int maxVolume = 100;

    /** Current volume setting. */
    private int volume = 50;

    /** Number of currently started (active) players. */
    private int startedCount = 0;

    /** The currently active MIDI player, or {@code null}. */
    private Player player;

    /** Volume control for the active player. */
    private VolumeControl volumeControl;

    /** Current playback mode. */
    public byte mode = 1;

    /** Index of the currently playing track, or {@code -1} if stopped. */
    public int currentTrack = -1;


    /**
    * Returns the effective volume level (scaled by max).
    */
    public final int getVolumeLevel()
    {
        // With volume 50 and maxVolume 100 this gives 50.
        return volume * maxVolume / 100;
    }

    /**
    * Called when pause state changes. Stops playback when paused.
    */
    public final void onPauseChanged( boolean paused )
    {
        if ( paused )
        {
            stopPlayer();
        }
    }

    /**
    * Plays the specified track with the given loop count.
    */
    public final void playTrack( int track, int loops )
    {
        // When nothing is started here, currentTrack stays -1, so the game loop calls this again
        // every frame.
        if ( volume <= 0 )
        {
            return;
        }
        if ( mode != 1 && mode != 3 && mode != 5 )
        {
            return;
        }
        try
        {
            // For the same loaded track the player is only resumed, and the new loop count is
            // ignored.
            if ( player != null && currentTrack == track )
            {
                if ( player.getState() != Player.STARTED )
                {
                    player.start();
                }
                return;
            }

            stopPlayer();

            // track must be 0-3. Any other index throws and is handled by the catch below.
            player = createPlayer( trackPaths[ track] );
            if ( player != null )
            {
                currentTrack = track;

                // The loop count is set before start. -1 loops forever.
                player.realize();
                player.setLoopCount( loops );
                player.prefetch();

                volumeControl = (VolumeControl) player.getControl( "javax.microedition.media.control.VolumeControl" );

                if ( volumeControl != null )
                {
                    volumeControl.setLevel( getVolumeLevel() );
                }
                player.start();
            }
        }
        catch ( Exception ex )
        {
            currentTrack = -1;
            player = null;
        }
    }

    /**
    * Stops the currently active player and releases its resources.
    */
    public final void stopPlayer()
    {
        if ( player != null )
        {
            // A failed stop is ignored so that deallocate and close still run.
            try
            {
                player.stop();
            }
            catch ( Exception exception )
            {
            }

            player.deallocate();
            player.close();

            player = null;
            volumeControl = null;
            currentTrack = -1;
        }
    }

    /**
    * Creates a new Player for the given MIDI resource path.
    */
    private Player createPlayer( String path )
    {
        InputStream stream;
        if ( ( stream = path.getClass().getResourceAsStream( path ) ) != null )
        {
            try
            {
                return Manager.createPlayer( stream, "audio/midi" );
            }
            catch ( Exception ex )
            {
                // On failure the message is drawn and this thread blocks for 30 seconds before
                // returning null.
                gameScreen.graphics.drawString( ex.getMessage(), 40, 40, 0 );

                gameScreen.flushGraphics();

                try
                {
                    Thread.sleep( 30000L );
                }
                catch ( Exception exception )
                {
                }
            }
        }
        return null;
    }

    /**
    * Called when a player event occurs (e.g., started, stopped, endOfMedia).
    */
    public final void playerUpdate( Player source, String event, Object data )
    {
        // Events are compared by reference against the PlayerListener constants.
        if ( event == PlayerListener.STARTED )
        {
            startedCount++;
        }
        else if ( event == PlayerListener.END_OF_MEDIA || event == PlayerListener.STOPPED )
        {
            startedCount--;
        }
    }

    /**
    * Sets the current playback mode and handles cleanup if necessary.
    */
    public final void setMode( int newMode )
    {
        // Only 0, 1 or 5 remain after clamping. For example, 3 becomes 0 and -2 becomes 1.
        // Switching to 1 stops nothing, and playback restarts through playTrack.
        if ( newMode > 1 && newMode != 5 )
        {
            newMode = 0;
        }
        if ( newMode < 0 )
        {
            newMode = 1;
        }
        if ( this.mode != newMode )
        {
            this.mode = (byte) newMode;

            if ( this.mode == 1 )
            {
                onPauseChanged( false );
            }
            else if ( this.mode == 0 || this.mode == 2 )
            {
                onPauseChanged( true );
            }
            else if ( ( this.mode & 0x1 ) != 0 )
            {
                stopPlayer();
            }
        }
    }
}
