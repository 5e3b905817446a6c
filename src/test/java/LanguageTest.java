/*
 * Starts the game in the third language of the list, then compares the loaded menu and help texts
 * with lines read from the lang2 resource as UTF-8, and with fixed strings holding umlauts, so a
 * wrong charset would show.
 */
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class LanguageTest extends PhoneTest
{
    /** The third language picked, the menus speak german, accents kept. */
    @Test
    public void germanTextsAfterPickingDeutsch() throws Exception
    {
        startIn( "target/moles.jad", 2 );
        Player.ready();
        press( RIGHT_SOFT );
        waitFor( "MainScreen", "state", Byte.valueOf( (byte) 0 ), 5000 );

        // Two DOWN presses in startIn leave language index 2.
        assertEquals( Byte.valueOf( (byte) 2 ), get( "GameState", "language" ) );
        assertEquals( section( "/m 1" ).get( 2 ), text( "optionTexts", 2 ) );
        assertEquals( section( "/h 1" ).get( 45 ), text( "helpTexts", 45 ) );
        assertEquals( "\u00dcber", text( "optionTexts", 6 ) );
        assertEquals( "f\u00fcnf L\u00f6chern im Garten auf.", text( "helpTexts", 1 ) );
    }

    /** The texts of a section of lang2, one a line. */
    private static List<String> section( String header ) throws Exception
    {
        List<String> lines = Files.readAllLines( Paths.get( "src/main/resources/lang2" ), StandardCharsets.UTF_8 );
        // If the header is missing, indexOf gives -1 and start becomes 0, so the section would be
        // read from the top of the file.
        int start = lines.indexOf( header ) + 1;
        int end = start;
        // A section runs up to the next line starting with a slash, or to the end of the file; the
        // sublist excludes both the header and that next line.
        while ( end < lines.size() && ! lines.get( end ).startsWith( "/" ) )
        {
            end++;
        }
        return lines.subList( start, end );
    }
}
