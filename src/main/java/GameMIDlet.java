/*
 * Starts the game only once: the first startApp records the MIDlet in GameState, shows a new
 * GameScreen, sets up its graphics, loads saved data, makes the music player and starts a
 * GameThread. Later calls return at once. Quitting stops the game thread before telling the
 * platform the MIDlet is done.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
* The MIDlet: starts the screen, the music and the game loop.
*/
public final class GameMIDlet
extends MIDlet
{
    
    protected final void startApp()
    {
        // A resumed MIDlet finds app already set and keeps its running parts.
        if ( GameState.app == this )
        {
            return;
        }
        GameState.app = this;

        GameState.gameScreen = new GameScreen();

        Display.getDisplay( this ).setCurrent( GameState.gameScreen );

        GameState.gameScreen.initGraphics();

        GameState.load();

        GameState.musicPlayer = new MusicPlayer();

        try
        {
            new GameThread().start();
        }
        catch ( Exception ex )
        {
            handleError();
        }
    }

    
    protected final void pauseApp()
    {
    }

    
    protected final void destroyApp( boolean unconditional )
    {
        if ( GameState.gameThread != null )
        {
            GameState.gameThread.stop();
        }
    }

    
    public final void quit()
    {
        destroyApp( true );

        notifyDestroyed();
    }

    /**
    * The game loop's fatal path: ends the MIDlet.
    */
    public final void handleError()
    {
        quit();
    }
}
