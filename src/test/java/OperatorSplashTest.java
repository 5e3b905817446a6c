import org.junit.Test;

public class OperatorSplashTest extends PhoneTest
{
    /** In operator mode 3 the operator's splash comes before the sound prompt. */
    @Test
    public void operatorSplashBeforeSoundPrompt() throws Exception
    {
        startGame( "src/test/resources/operator3.jad" );
        set( "MainScreen", "isDemo", Boolean.FALSE );
        press( FIRE );
        // The operator's splash is state 127. FIRE moves on from it to the sound prompt, state 40.
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 127 ), 15000 );
        press( FIRE );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 40 ), 3000 );
    }
}
