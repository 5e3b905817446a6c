/*
 * Runs the game on its own thread: it shows a splash image for one second, opens the menu, then
 * repeats frames of frameMillis milliseconds that run scene logic and paint the current scene. It
 * owns the menu and gameplay scenes, and switchToMenu and switchToLevel release one before
 * building the other. The constructor stores the instance in GameState.gameThread so the canvas
 * can pause it, and stop ends the loop by clearing running.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameThread
extends GameState
implements Runnable
{
    private MainScreen scene;
    private GameScene gameplayScene;

    private boolean running;

    private boolean paused;

    /**
     * With maxErrors at 0, the first exception that leaves the frame loop goes straight to
     * app.handleError.
     */
    private int errorCount = 0;
    private int maxErrors = 0;

    public static int frameMillis = 90;

    /**
     * Starts at -90, below the one-frame threshold, so the first frame runs no catch-up steps.
     */
    public static int lagMillis = -frameMillis;

    private static boolean skipFrame;

    public GameThread()
    {
        gameThread = this;
    }

    
    public final void start() throws Exception
    {
        running = true;

        new Thread( this ).start();
    }

    
    public final void stop()
    {
        GameState.resetInput();

        GameState.musicPlayer.onPauseChanged( true );

        running = false;
    }


    public final void run()
    {
        int updates = 0;

        try
        {
            // If loading or drawing the splash throws, the catch also skips switchToMenu, and the
            // loop runs with whatever scene is current.
            GameState.splashImage = Image.createImage( "/ho.png" );

            GameState.gameScreen.graphics.setColor( 0 );
            
            GameState.gameScreen.graphics.fillRect( 0, 0, GameState.gameScreen.getWidth(), GameState.gameScreen.getHeight() );
            
            GameState.gameScreen.graphics.drawImage( GameState.splashImage, GameState.gameScreen.getWidth() / 2, GameState.gameScreen.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER );
            
            GameState.gameScreen.flushGraphics();
            
            System.gc();
            
            Thread.sleep( 1000L );
            
            switchToMenu( -1, true );
        }
        catch ( Exception ex )
        {
        }


        try
        {
            for ( ; ; )
            {
                if ( ! running )
                {
                    break;
                }

                while ( paused )
                {
                    try
                    {
                        Thread.sleep( 300L );
                    }
                    catch ( InterruptedException exception )
                    {
                    }
                }

                // Pausing stops the player, which sets currentTrack to -1, so once play resumes
                // this asks for track 1 with endless looping.
                if ( GameState.musicPlayer.currentTrack == -1 && ! paused )
                {
                    GameState.musicPlayer.playTrack( 1, -1 );
                }

                long startTime = System.currentTimeMillis();

                if ( GameState.currentScene != null )
                {
                    // At most two extra logic calls run while lag exceeds one frame; a lag of 250
                    // runs two (at 250, then 160), and the reset below drops the remaining 70.
                    while ( ( running ) && ( lagMillis > frameMillis ) && ( updates < 2 ) )
                    {
                        updateLogic();

                        lagMillis -= frameMillis;

                        updates++;
                    }

                    lagMillis = 0;

                    updates = 0;

                    // Every frame makes one more logic call, and each call makes three ticks, so a
                    // frame with two catch-ups makes nine ticks.
                    updateLogic();

                    GameState.frameCount += 1L;
                    
                    if ( ! running )
                    {
                        break;
                    }


                    if ( skipFrame )
                    {
                        skipFrame = false;
                        continue;
                    }
                    else
                    {
                        GameState.currentScene.paint( GameState.gameScreen.graphics );
                        
                        GameState.gameScreen.flushGraphics();
                    }

                }

                long elapsed;
                // A fast frame sleeps out the rest of its time and skips lag accounting; an
                // elapsed time of 30 sleeps 60 ms.
                if ( ( elapsed = System.currentTimeMillis() - startTime ) < frameMillis )
                {
                    Thread.sleep( frameMillis - elapsed );
                    continue;
                }
                // Only overruns while playing add lag; an elapsed time of 130 adds 40, which stays
                // below 90, so catch-up needs a single frame longer than 180 ms.
                if ( playState == STATE_PLAYING )
                {
                    lagMillis += elapsed - frameMillis;
                }
            }
            return;
        }
        catch ( Exception ex )
        {
        }

        errorCount++;

        if ( errorCount < maxErrors )
        {
            try
            {
                Thread.sleep( 100L );
            }
            catch ( Exception exception )
            {
            }
            return;
        }
        GameState.app.handleError();
    }



    private void updateLogic()
    {
        // Counts down 2, 1, 0 for three ticks, stopping early once running is cleared.
        int remaining = 3;
        
        while ( --remaining >= 0 && running )
        {
            GameState.updateCount += 1L;

            GameState.tickState();

            GameState.currentScene.update();

            // Cleared after the first tick, so a soft press reaches only one scene update.
            GameState.gameScreen.leftSoftDown = false;
            
            GameState.gameScreen.rightSoftDown = false;
        }
    }

    
    public final void setPaused( boolean pause )
    {
        if ( pause && GameState.currentScene != null )
        {
            GameState.currentScene.activate();
        }
        // Unpausing only clears the flag; music is restarted by the run loop's check on
        // currentTrack.
        paused = pause;
        if ( paused )
        {
            GameState.musicPlayer.onPauseChanged( true );
        }
    }

    
    public final void switchToLevel( int level, int option )
    {
        if ( scene != null )
        {
            scene.releaseResources();
            scene = null;
        }

        MainScreen.ready = true;

        gameplayScene = new GameplayScreen( level, option );

        GameState.setScene( gameplayScene );

        System.gc();
        Thread.yield();
        System.gc();

        GameState.currentScene.initialize();

        System.gc();
        Thread.yield();
        System.gc();
    }

    
    public final void switchToMenu( int menuState, boolean imageModeOn )
    {
        GameState.musicPlayer.onPauseChanged( true );

        // Points the current scene at the old menu, which is null on the first call, before the
        // gameplay scene is released.
        GameState.setScene( scene );

        if ( gameplayScene != null )
        {
            gameplayScene.releaseResources();

            gameplayScene = null;
        }

        System.gc();
        Thread.yield();
        System.gc();

        scene = new MainScreen();

        GameState.setScene( scene );

        // menuState is narrowed to a byte, so the -1 from run stays -1; state and image mode are
        // both set before initialize.
        scene.changeState( (byte) menuState );

        MainScreen.imageMode = imageModeOn;

        scene.initialize();

        System.gc();
        Thread.yield();
        System.gc();
    }
}
