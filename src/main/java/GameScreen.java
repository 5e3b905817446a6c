/*
 * Turns key events on a full-screen game canvas into public flags and codes that the game loop
 * polls. It also pauses or resumes the shared game thread when the canvas is hidden or shown. On
 * press, soft keys, star and pound get their own booleans and are kept from the superclass; every
 * other key is passed on and decides fireHeld. initGraphics must run before input arrives, because
 * it fetches the drawing surface and stores in GameState the soft-key codes that both key handlers
 * compare against.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas
{
    /**
     * Off-screen surface from getGraphics; the game thread and the music player draw into it and
     * then call flushGraphics to show it.
     */
    public Graphics graphics;

    
    public int lastKeyPressed = 0;

    
    public int lastKeyReleased = 0;

    
    /**
     * Set on press and cleared on release; the game thread also clears both after a logic tick.
     */
    public boolean leftSoftDown;
    public boolean rightSoftDown;

    public boolean starDown;

    public boolean hashDown;

    /** The key that is down, or 0. */
    public int keyCode;

    /** Key state bits that went down in this input step (see GameState.tickState). */
    public int pressedKeys;

    /** A key is held down. */
    public boolean keyHeld;

    /** Fire is held down. */
    public boolean fireHeld;


    
    
    public GameScreen()
    {
        // Passing false keeps the keyPressed and keyReleased callbacks coming alongside the canvas
        // key-state bits.
        super( false );

        setFullScreenMode( true );
    }

    
    public final void initGraphics()
    {
        graphics = getGraphics();

        detectSoftKeys();
    }

    
    public final void hideNotify()
    {
        // Null until a GameThread is constructed, since that constructor stores itself here, so a
        // hide before then changes nothing.
        if ( GameState.gameThread != null )
        {
            GameState.gameThread.setPaused( true );
        }
    }

    
    public final void showNotify()
    {
        if ( GameState.gameThread != null )
        {
            GameState.gameThread.setPaused( false );
        }
    }

    
    public final void keyPressed( int keyCode )
    {
        lastKeyPressed = keyCode;
        // Overwritten by each press and zeroed by any release, so with two keys held, letting go
        // of one clears keyCode and keyHeld.
        this.keyCode = keyCode;
        keyHeld = true;
        
        if ( keyCode == GameState.leftSoftKey )
        {
            leftSoftDown = true;
        }
        else
        {
            if ( keyCode == GameState.rightSoftKey )
            {
                rightSoftDown = true;
            }
            else
            {
                if ( keyCode == Canvas.KEY_STAR )
                {
                    starDown = true;
                }
                else
                {
                    if ( keyCode == Canvas.KEY_POUND )
                    {
                        hashDown = true;
                    }
                    else
                    {
                        super.keyPressed( keyCode );

                        // A passed-on key that is not mapped to FIRE sets fireHeld to false, even
                        // while fire is still down.
                        fireHeld = getGameAction( keyCode ) == FIRE;
                    }
                }
            }
        }
    }

    
    public final void keyReleased( int keyCode )
    {
        lastKeyReleased = keyCode;
        this.keyCode = 0;
        keyHeld = false;
        fireHeld = false;
        
        if ( keyCode == GameState.leftSoftKey )
        {
            leftSoftDown = false;
        }
        else
        {
            if ( keyCode == GameState.rightSoftKey )
            {
                rightSoftDown = false;
            }
            else
            {
                if ( keyCode == Canvas.KEY_STAR )
                {
                    starDown = false;
                }
                else
                {
                    if ( keyCode == Canvas.KEY_POUND )
                    {
                        hashDown = false;
                    }
                }
            }
        }
        // Unlike keyPressed, every release reaches the superclass, including soft, star and pound
        // keys.
        super.keyReleased( keyCode );

    }

    
    public final void keyRepeated( int keyCode )
    {
        super.keyRepeated( keyCode );

    }

    
    /**
    * Works out the soft key codes of the device, checking for Motorola handsets
    * first and otherwise probing key names for "SOFT".
    */
    private final void detectSoftKeys()
    {
        // These defaults stay in place when no probe below finds a key name containing SOFT.
        GameState.leftSoftKey = -6;
        GameState.rightSoftKey = -7;
        try
        {
            // If this class loads, -21/-22 or 21/22 are chosen below; if it does not, the catch
            // probes key names generically.
            Class.forName( "com.motorola.phonebook.PhoneBookRecord" );

            try
            {
                // getKeyName can throw for a code the device does not know, and the catch then
                // selects 21 and 22.
                if ( getKeyName( -21 ).toUpperCase().indexOf( "SOFT" ) >= 0 )
                {
                    GameState.leftSoftKey = -21;
                    GameState.rightSoftKey = -22;
                }
                else
                {
                    GameState.leftSoftKey = 21;
                    GameState.rightSoftKey = 22;
                }
            }
            catch ( Exception ex )
            {
                GameState.leftSoftKey = 21;
                GameState.rightSoftKey = 22;
            }

        }
        catch ( ClassNotFoundException x )
        {
            try
            {
                // Code 21 is tried before -6, and the first whose name contains SOFT settles both
                // keys and returns.
                if ( getKeyName( 21 ).toUpperCase().indexOf( "SOFT" ) >= 0 )
                {
                    GameState.leftSoftKey = 21;
                    GameState.rightSoftKey = 22;
                    return;
                }
                else
                {
                    if ( getKeyName( -6 ).toUpperCase().indexOf( "SOFT" ) >= 0 )
                    {
                        GameState.leftSoftKey = -6;
                        GameState.rightSoftKey = -7;
                        return;
                    }
                }

            }
            catch ( Exception ex )
            {
            }

            try
            {
                // Scans codes -127 to 126: a SOFT name containing 1 sets the left key and one
                // containing 2 sets the right, later matches overwrite earlier ones, and an
                // exception ends the scan, keeping whatever was set so far.
                for ( int keyIndex = -127; keyIndex < 127; keyIndex++ )
                {
                    if ( getKeyName( keyIndex ).toUpperCase().indexOf( "SOFT" ) >= 0 )
                    {
                        if ( getKeyName( keyIndex ).indexOf( "1" ) >= 0 )
                        {
                            GameState.leftSoftKey = keyIndex;
                        }
                        if ( getKeyName( keyIndex ).indexOf( "2" ) >= 0 )
                        {
                            GameState.rightSoftKey = keyIndex;
                        }
                    }
                }
            }
            catch ( Exception ex )
            {
            }
        }
    }
}
