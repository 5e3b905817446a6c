import java.util.Hashtable;
import java.util.Vector;

/**
* Picks the texts of a language. Its file (path and the language's number)
* holds sections: a header line that starts with '/', such as "/m 2", then
* the section's texts, one a line.
*/
public final class LanguageLoader
{
    /** The sections read last, by header. */
    public static Hashtable sections;

    /**
    * Reads the sections of the language whose header starts with prefix
    * (all sections when prefix is null).
    */
    public static final void load( String path, String prefix, int lang )
    {
        // Each call makes a new table, so earlier sections are dropped even if this read fails.
        sections = new Hashtable();
        try
        {
            // The language number is appended to the path: "/lang" with 2 reads "/lang2".
            Vector lines = GameState.readLines( path + lang );
            Vector texts = null;

            for ( int i = 0; i < lines.size(); i++ )
            {
                String line = (String) lines.elementAt( i );

                if ( line.startsWith( "/" ) )
                {
                    // A header not matching the prefix sets texts to null, so its lines are
                    // skipped until the next header.
                    texts = null;
                    if ( prefix == null || line.startsWith( prefix ) )
                    {
                        texts = new Vector();
                        // The key is the whole header line.
                        sections.put( line, texts );
                    }
                }
                else if ( texts != null )
                {
                    texts.addElement( line );
                }
            }
        }
        catch ( Exception ex )
        {
        }
    }
}
