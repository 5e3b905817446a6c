/*
 * Static fields shared by every class, together with the helpers they use: a per-step key reader,
 * text drawing, resource reading, number parsing and saving. tickState must run once each input
 * step before wasPressed, isHeld or lastKey are read, because it turns the screen's raw key states
 * into the keys newly down since its previous call. Saved data lives in record 1 of the record
 * store "moles": the highest unlocked level, then two tables of six name and score pairs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
* The game's shared state: the MIDlet and its parts, the texts, the screen,
* the input of the current step and the saved high scores.
*/
public class GameState
{
    public static final int STATE_PLAYING = 1;

    public static GameMIDlet app;
    public static GameThread gameThread;
    public static GameScreen gameScreen;
    public static MusicPlayer musicPlayer;
    public static GameScene currentScene;
    public static CspMenu menu;

    public static GameFont font = new GameFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL ), 0xFFFFFF );
    public static GameFont copyrightFont = new GameFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ), 0xC0C0C0 );
    public static GameFont promptFont = new GameFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM ), 0xFFE000 );
    public static int textColor = 0xFFFFFF;

    public static int screenX;
    public static int screenY;
    public static int screenWidth;
    public static int screenHeight;

    public static Image splashImage;
    public static Image logoImage;
    public static String logoPath;
    public static Image offscreen;
    public static Graphics offscreenGraphics;

    public static byte language;
    public static StringBuffer[] menuTexts;
    public static StringBuffer[] labelTexts;
    public static StringBuffer[] optionTexts;
    public static StringBuffer[] helpTexts;
    public static StringBuffer versionText;
    public static StringBuffer promptText;
    public static StringBuffer demoText;
    public static String operatorMenuText;
    public static String operatorMessageText;

    public static int operatorMode;
    public static boolean operatorEnabled;
    public static boolean operatorLoaded;
    public static String operatorUrl;
    public static boolean promptMissing;

    /**
     * Two tables of six, indexed by scoreCategory, which gameplay sets to its level, 0 or 1. The
     * static block below fills every name slot with an empty buffer, so load and save can use each
     * slot directly.
     */
    public static StringBuffer[][] rankNames = new StringBuffer[ 2][ 6];
    public static int[][] rankScores = new int[ 2][ 6];
    public static boolean[] rankVisible = new boolean[ 6];
    public static boolean[] rankEnabled = new boolean[ 6];

    /** Highest level unlocked in the level list. */
    public static int maxMenuIndex;

    public static int lastScore;
    public static int scoreCategory;
    public static boolean optionLocked;

    /** The key code pressed in this input step, or 0. */
    public static int lastKey;
    public static int leftSoftKey;
    public static int rightSoftKey;

    public static int loadTotal;
    public static int loadProgress;

    public static long frameCount;
    public static long updateCount;
    public static int playState;

    /** Key state bits held in this input step. */
    private static int heldKeys;

    static
    {
        for ( int i = 0; i < 2; i++ )
        {
            for ( int j = 0; j < 6; j++ )
            {
                rankNames[i][j] = new StringBuffer();
            }
        }
    }

    
    public static final void setScene( GameScene scene )
    {
        currentScene = scene;
    }

    /**
    * One input step: the keys that went down since the last step (soft keys
    * as 65536 and 131072), the keys held, and the key code pressed.
    */
    public static final void tickState()
    {
        // keys & ~heldKeys keeps only the bits that were not set in the last step, so UP held
        // across two steps counts as pressed in the first step only.
        int keys = gameScreen.getKeyStates();

        gameScreen.pressedKeys = keys & ~heldKeys;
        // Soft keys come from flags rather than key states, so they are added as bits above the
        // game-key bits. They are not masked against the last step, so they count as pressed on
        // each step their flag is set.
        if ( gameScreen.leftSoftDown )
        {
            gameScreen.pressedKeys |= 65536;
        }
        if ( gameScreen.rightSoftDown )
        {
            gameScreen.pressedKeys |= 131072;
        }
        heldKeys = keys;

        // The key code is handed over and then cleared, so each code is seen by one step only.
        lastKey = gameScreen.lastKeyPressed;
        gameScreen.lastKeyPressed = 0;
    }

    
    public static final boolean wasPressed( int mask )
    {
        return ( gameScreen.pressedKeys & mask ) != 0;
    }

    
    public static final boolean isHeld( int mask )
    {
        // A held bit alone is not enough; gameScreen.keyHeld must also be set.
        return gameScreen.keyHeld && ( heldKeys & mask ) != 0;
    }

    
    public static final void resetInput()
    {
        heldKeys = 0;
        lastKey = 0;
        gameScreen.pressedKeys = 0;
        gameScreen.lastKeyPressed = 0;
        // The result is not used; the call is made only for its effect on the screen's key state.
        gameScreen.getKeyStates();
    }

    
    public static final void prepareScreen()
    {
        // The drawing area always starts at 0, 0 and takes the whole screen size.
        screenX = 0;
        screenY = 0;
        screenWidth = gameScreen.getWidth();
        screenHeight = gameScreen.getHeight();
    }

    /**
    * One loading step: counts it and paints the current scene at once.
    */
    public static final void refresh()
    {
        // The step is counted even when no scene is set to paint it.
        loadProgress++;

        if ( currentScene != null )
        {
            // The scene is painted and flushed here, outside the game loop, so each step shows at
            // once.
            currentScene.paint( gameScreen.graphics );

            gameScreen.flushGraphics();
        }
    }

    
    public static final void drawText( Graphics g, StringBuffer text, int x, int y, int anchor, GameFont textFont, int color, boolean shadow )
    {
        textFont.drawLine( g, text.toString(), x, y, anchor, color, shadow );
    }

    /**
    * Draws the text wrapped to the width and centred on x, over a framed box.
    */
    public static final void drawTextBox( Graphics g, StringBuffer text, int x, int y, GameFont textFont, int color, boolean shadow, int width, boolean framed )
    {
        // The text is wrapped first because the box height depends on the line count: lines *
        // lineHeight plus 4 pixels above and below. For example, 3 lines of 12 pixels give a
        // 44-pixel box starting 4 above y.
        Vector lines = textFont.wrap( text, width );

        if ( framed )
        {
            g.setColor( 0 );
            g.fillRect( x - ( width >> 1 ) - 4, y - 4, width + 8, lines.size() * textFont.lineHeight + 8 );
            g.setColor( color );
            g.drawRect( x - ( width >> 1 ) - 4, y - 4, width + 8, lines.size() * textFont.lineHeight + 8 );
        }
        for ( int i = 0; i < lines.size(); i++ )
        {
            textFont.drawLine( g, (String) lines.elementAt( i ), x, y + i * textFont.lineHeight, Graphics.HCENTER, color, shadow );
        }
    }

    /**
    * Reads a UTF-8 text resource, one line a text.
    */
    public static final Vector readLines( String path ) throws Exception
    {
        // The resource is read one char at a time, splitting at '\n' and dropping '\r', so LF and
        // CRLF files give the same lines.
        InputStream stream = path.getClass().getResourceAsStream( path );
        InputStreamReader reader = new InputStreamReader( stream, "UTF-8" );
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int c;
        while ( ( c = reader.read() ) != -1 )
        {
            if ( c == '\n' )
            {
                lines.addElement( line.toString() );
                line.setLength( 0 );
            }
            else if ( c != '\r' )
            {
                line.append( (char) c );
            }
        }
        // A last line without a newline is kept, and a trailing newline adds no empty line. Blank
        // lines inside the file stay as empty strings.
        if ( line.length() > 0 )
        {
            lines.addElement( line.toString() );
        }
        reader.close();
        return lines;
    }

    /**
    * Parses the whole numbers of a line, separated by spaces.
    */
    public static final short[] parseNumbers( String line )
    {
        Vector numbers = new Vector();
        int start = 0;
        // The line is split on single spaces, and the end > start check skips the empty pieces
        // that runs of spaces leave. For example, "10  20 " gives 10 and 20.
        while ( start < line.length() )
        {
            int end = line.indexOf( ' ', start );
            if ( end < 0 )
            {
                end = line.length();
            }
            if ( end > start )
            {
                numbers.addElement( line.substring( start, end ) );
            }
            start = end + 1;
        }
        short[] values = new short[ numbers.size()];
        for ( int i = 0; i < values.length; i++ )
        {
            // Short.parseShort throws NumberFormatException on a non-number or on a value outside
            // -32768..32767, and nothing here catches it.
            values[i] = Short.parseShort( (String) numbers.elementAt( i ) );
        }
        return values;
    }

    /**
    * Keeps the high-score tables and the highest unlocked level.
    */
    public static final void save()
    {
        // Any exception, from writing or from the record store, is caught and ignored below; the
        // fields in memory keep their values.
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream( bytes );

            // This layout must match load's reads exactly: an int, then table 0 and then table 1,
            // each as six pairs of a UTF name and an int score.
            out.writeInt( maxMenuIndex );
            for ( int i = 0; i < 2; i++ )
            {
                for ( int j = 0; j < 6; j++ )
                {
                    out.writeUTF( rankNames[i][j].toString() );
                    out.writeInt( rankScores[i][j] );
                }
            }
            byte[] data = bytes.toByteArray();

            RecordStore store = RecordStore.openRecordStore( "moles", true );
            // The first save adds the record, which gets id 1 in a new store; later saves
            // overwrite record 1.
            if ( store.getNumRecords() == 0 )
            {
                store.addRecord( data, 0, data.length );
            }
            else
            {
                store.setRecord( 1, data, 0, data.length );
            }
            store.closeRecordStore();
        }
        catch ( Exception ex )
        {
        }
    }

    /**
    * Reads back what save() kept, if anything.
    */
    public static final void load()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore( "moles", true );
            // An empty store, as on a first run, leaves the defaults in place: level 0, empty
            // names and zero scores.
            if ( store.getNumRecords() > 0 )
            {
                DataInputStream in = new DataInputStream( new ByteArrayInputStream( store.getRecord( 1 ) ) );

                maxMenuIndex = in.readInt();
                for ( int i = 0; i < 2; i++ )
                {
                    for ( int j = 0; j < 6; j++ )
                    {
                        // Each buffer is emptied and refilled in place, so any other reference to
                        // it sees the loaded name.
                        rankNames[i][j].setLength( 0 );
                        rankNames[i][j].append( in.readUTF() );
                        rankScores[i][j] = in.readInt();
                    }
                }
            }
            store.closeRecordStore();
        }
        catch ( Exception ex )
        {
        }
    }
}
