import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
* Starts the packaged MIDlet in MicroEmulator's Headless phone, presses its
* keys and reads the game's statics through the MIDlet's class loader.
*/
public abstract class PhoneTest
{
    /**
     * Game keys use these negative codes. Keypad digits are passed as their characters, as in
     * press( '2' ).
     */
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int FIRE = -5;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;

    /** Starts the game with the JAD given (a file under src/test/resources, or the built one). */
    protected static void startGame( String jad ) throws Exception
    {
        // The JAD supplies the MIDlet's properties, and the classes come from the built jar.
        Headless.main( new String[] { "--propertiesjad", jad, "--appclasspath", "target/moles.jar", "GameMIDlet" } );

        // Clears Common's private exitOnMIDletDestroy flag, so that a destroyed MIDlet does not
        // exit the test JVM.
        Field instance = Common.class.getDeclaredField( "instance" );
        instance.setAccessible( true );
        Field exit = Common.class.getDeclaredField( "exitOnMIDletDestroy" );
        exit.setAccessible( true );
        exit.setBoolean( instance.get( null ), false );

        // State 3 is the language list.
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 3 ), 15000 );
        // the state turns 3 before the menu's initialize(); the loop's first update then clears stateChanged
        waitFor( "MainScreen", "stateChanged", Boolean.FALSE, 15000 );
    }

    protected static void startGame() throws Exception
    {
        startGame( "target/moles.jad" );
    }

    /** Starts the game and picks a language: after the logos, the sound prompt is up. */
    protected static void startIn( String jad, int language ) throws Exception
    {
        startGame( jad );
        // Languages are picked by their position, counted in DOWNs from the top.
        for ( int i = 0; i < language; i++ )
        {
            press( DOWN );
        }
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 40 ), 15000 );
    }

    protected static void press( int code ) throws Exception
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed( code );
        // The key is held, and then followed by a pause, so the game loop sees it down and handles
        // it before the next press.
        Thread.sleep( 120 );
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased( code );
        Thread.sleep( 250 );
    }

    protected static Class type( String name ) throws Exception
    {
        // Game classes must come from the MIDlet's loader: the same name loaded elsewhere would be
        // a different class, with separate statics.
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass( name );
    }

    /** A field of the game: static, or of the current scene when the scene's class holds it. */
    protected static Object get( String className, String name ) throws Exception
    {
        Class owner = type( className );
        Object target = null;
        Field field = field( owner, name );
        // Instance fields are read from GameState.currentScene. That scene must be of the class
        // given, or the read throws.
        if ( ! java.lang.reflect.Modifier.isStatic( field.getModifiers() ) )
        {
            target = field( type( "GameState" ), "currentScene" ).get( null );
        }
        return field.get( target );
    }

    protected static void set( String className, String name, Object value ) throws Exception
    {
        Field field = field( type( className ), name );
        Object target = java.lang.reflect.Modifier.isStatic( field.getModifiers() ) ? null : field( type( "GameState" ), "currentScene" ).get( null );
        field.set( target, value );
    }

    private static Field field( Class owner, String name ) throws Exception
    {
        // getDeclaredField only sees a class's own fields, so superclasses are searched too.
        for ( Class c = owner; c != null; c = c.getSuperclass() )
        {
            try
            {
                Field field = c.getDeclaredField( name );
                field.setAccessible( true );
                return field;
            }
            catch ( NoSuchFieldException ex )
            {
            }
        }
        throw new NoSuchFieldException( name );
    }

    /** Waits until the field holds the value; fails after the time. */
    protected static void waitFor( String className, String name, Object value, long millis ) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        Object seen = null;
        // Read errors while polling, such as a scene of another class, are retried until time runs
        // out. The last value seen goes into the failure.
        while ( System.currentTimeMillis() < end )
        {
            try
            {
                seen = get( className, name );
                if ( value.equals( seen ) )
                {
                    return;
                }
            }
            catch ( Exception ex )
            {
            }
            Thread.sleep( 50 );
        }
        throw new AssertionError( className + "." + name + " is " + seen + ", not " + value );
    }

    /** The text of a StringBuffer[] slot of GameState. */
    protected static String text( String name, int slot ) throws Exception
    {
        return ( (Object[]) get( "GameState", name ) )[slot].toString();
    }
}
