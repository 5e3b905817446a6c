import java.util.Hashtable;
import java.util.Vector;

/**
* The game's own numbered texts in the picked language: section "/s N" of
* the language file holds text N.
*/
public final class Strings
{
    private static Hashtable texts;

    
    public static final void load()
    {
        LanguageLoader.load( "/lang", "/s ", GameState.language );

        texts = LanguageLoader.sections;
    }

    
    /**
     * Returns the first line of section "/s id". The header must read exactly "/s " and the
     * number.
     */
    public static final String get( int id )
    {
        return (String) ( (Vector) texts.get( "/s " + id ) ).elementAt( 0 );
    }
}
