import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* A sheet of images cut into numbered pieces. Its file holds the sheet's
* image path on the first line, then one piece a line: x y width height.
*/
public final class CspMenu
{
    private Image sheet;

    private short[][] pieces;

    
    /**
     * Reads the piece file. Without loadSheet only the piece sizes are kept, and the draw methods
     * have no image to draw from.
     */
    public CspMenu( String path, boolean loadSheet ) throws Exception
    {
        Vector lines = GameState.readLines( path );

        if ( loadSheet )
        {
            sheet = Image.createImage( (String) lines.elementAt( 0 ) );
        }
        // Piece numbers start at 0 on the file's second line, so piece n comes from line n + 1.
        pieces = new short[ lines.size() - 1][];
        for ( int i = 0; i < pieces.length; i++ )
        {
            pieces[i] = GameState.parseNumbers( (String) lines.elementAt( i + 1 ) );
        }
    }

    
    public final int getItemWidth( int item )
    {
        return pieces[item][2];
    }

    
    public final int getItemHeight( int item )
    {
        return pieces[item][3];
    }

    /**
    * Draws a piece with its top left corner at x, y.
    */
    public final void drawItem( Graphics g, int item, int x, int y )
    {
        short[] piece = pieces[item];

        g.drawRegion( sheet, piece[0], piece[1], piece[2], piece[3], 0, x, y, Graphics.TOP | Graphics.LEFT );
    }

    /**
    * Draws a piece centred on x, y.
    */
    public final void drawSprite( Graphics g, int type, int x, int y )
    {
        short[] piece = pieces[type];

        g.drawRegion( sheet, piece[0], piece[1], piece[2], piece[3], 0, x, y, Graphics.VCENTER | Graphics.HCENTER );
    }

    
    /**
     * Drops the image. Sizes stay readable, but drawing needs a new CspMenu with loadSheet.
     */
    public final void release()
    {
        sheet = null;
    }
}
