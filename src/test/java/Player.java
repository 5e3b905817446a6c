import static org.junit.Assert.assertTrue;

/**
* What the game tests share: starting the full version and hitting moles.
*/
final class Player
{
    /**
     * The array index is the hole number from moleHole: hole 0 takes UP, and hole 2 takes FIRE.
     */
    private static final int[] HOLE_KEYS = { PhoneTest.UP, PhoneTest.LEFT, PhoneTest.FIRE, PhoneTest.RIGHT, PhoneTest.DOWN };

    private Player()
    {
    }

    /** Starts the full version in english with the sound off: the main menu is up. */
    static void startFull() throws Exception
    {
        PhoneTest.startGame();
        // Set before FIRE picks the language, so the full version starts, not the demo.
        PhoneTest.set( "MainScreen", "isDemo", Boolean.FALSE );
        PhoneTest.press( PhoneTest.FIRE );
        PhoneTest.waitFor( "MainScreen", "state", Byte.valueOf( (byte) 40 ), 15000 );
        // The right soft key would be dropped in the step after the state change.
        ready();
        // "no" at the sound prompt keeps the music off.
        PhoneTest.press( PhoneTest.RIGHT_SOFT );
        PhoneTest.waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 5000 );
    }

    /** Waits for the step after a changeState(): it drops the keys pressed in it. */
    static void ready() throws Exception
    {
        PhoneTest.waitFor( "MainScreen", "stateChanged", Boolean.FALSE, 5000 );
    }

    /** Hits the moles as they come up until the level has counted that many hits. */
    static void hitMoles( int count ) throws Exception
    {
        long end = System.currentTimeMillis() + 60000;
        while ( ( (Integer) PhoneTest.get( "GameplayScreen", "hits" ) ).intValue() < count )
        {
            assertTrue( "the moles were not hit in time", System.currentTimeMillis() < end );
            int hole = ( (Integer) PhoneTest.get( "GameplayScreen", "moleHole" ) ).intValue();
            // A negative moleHole means no mole is up, so the loop only waits.
            if ( hole >= 0 )
            {
                PhoneTest.press( HOLE_KEYS[hole] );
            }
            Thread.sleep( 20 );
        }
    }
}
