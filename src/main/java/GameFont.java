/*
 * Draws text in one phone font and one colour, as a single line or wrapped to a width. Every
 * drawing path ends in drawLine, which fills in default anchors and can draw a black copy one
 * pixel down and right first. The wrapped paths first run wrap, which splits at newlines and then
 * between words, and stores the resulting line count in lineCount. drawBox hands the work to
 * GameState.drawTextBox, which calls back into wrap and drawLine.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
* A phone font in one colour: single lines, and texts wrapped to a width.
*/
public final class GameFont
{
    private Font font;

    private int color;

    /**
     * Pixel step between wrapped lines, taken from the font's height once in the constructor.
     */
    public int lineHeight;

    /** Lines of the last wrapped text. */
    public int lineCount;

    
    public GameFont( Font font, int color )
    {
        this.font = font;
        this.color = color;
        lineHeight = font.getHeight();
    }

    
    public final int stringWidth( StringBuffer text )
    {
        return font.stringWidth( text.toString() );
    }

    
    public final void drawText( Graphics g, char c, int x, int y )
    {
        // Anchor 0 becomes TOP | LEFT in drawLine, so the character's top left corner lands on x,
        // y.
        drawLine( g, String.valueOf( c ), x, y, 0, color, false );
    }

    
    public final void drawText( Graphics g, StringBuffer text, int x, int y, int anchor )
    {
        drawLine( g, text.toString(), x, y, anchor, color, false );
    }

    /**
    * Draws the text wrapped to the width, from its line firstLine on.
    */
    public final void drawText( Graphics g, StringBuffer text, int x, int y, int width, int firstLine, boolean centered, boolean shadow )
    {
        // Passing Integer.MAX_VALUE as maxLines leaves only the text's end to stop the loop.
        drawLines( g, text, x, y, width, firstLine, Integer.MAX_VALUE, centered ? Graphics.HCENTER : Graphics.LEFT, shadow );
    }

    /**
    * Draws at most maxLines lines of the wrapped text, from its line firstLine on.
    */
    public final void drawText( Graphics g, StringBuffer text, int x, int y, int width, int firstLine, int maxLines )
    {
        drawLines( g, text, x, y, width, firstLine, maxLines, Graphics.LEFT, false );
    }

    /**
    * Draws the text wrapped in a framed box.
    */
    public final void drawBox( Graphics g, StringBuffer text, int x, int y, int width )
    {
        // x moves to the box's centre because drawTextBox centres on x, and the wrap width shrinks
        // by 8 to pay for the frame's 4-pixel margins. For example, width 100 gives centre x + 50
        // and wrap width 92, so the frame starts at x + 50 - 46 - 4 = x and is 100 wide.
        GameState.drawTextBox( g, text, x + ( width >> 1 ), y, this, color, false, width - 8, true );
    }

    
    public final void reset()
    {
        // Only the count is cleared; the next wrap sets it again.
        lineCount = 0;
    }

    
    private void drawLines( Graphics g, StringBuffer text, int x, int y, int width, int firstLine, int maxLines, int anchor, boolean shadow )
    {
        Vector lines = wrap( text, width );

        for ( int i = firstLine; i < lines.size() && i - firstLine < maxLines; i++ )
        {
            drawLine( g, (String) lines.elementAt( i ), x, y + i * lineHeight, anchor, color, shadow );
        }
    }

    
    final void drawLine( Graphics g, String text, int x, int y, int anchor, int textColor, boolean shadow )
    {
        // drawString needs one horizontal and one vertical anchor bit, so a missing horizontal
        // part becomes LEFT and a missing vertical part becomes TOP.
        if ( ( anchor & ( Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER ) ) == 0 )
        {
            anchor |= Graphics.LEFT;
        }
        if ( ( anchor & ( Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE ) ) == 0 )
        {
            anchor |= Graphics.TOP;
        }
        g.setFont( font );
        // The shadow goes first so the coloured text lies over it; the colour is then set again
        // for the text.
        if ( shadow )
        {
            g.setColor( 0 );
            g.drawString( text, x + 1, y + 1, anchor );
        }
        g.setColor( textColor );
        g.drawString( text, x, y, anchor );
    }

    /**
    * Breaks the text at its line ends and between words to fit the width.
    */
    final Vector wrap( StringBuffer text, int width )
    {
        Vector lines = new Vector();
        String all = text.toString();
        int start = 0;

        // Using <= lets an empty text, or one ending in a newline, yield one last empty line:
        // "a\n" gives "a" and then "".
        while ( start <= all.length() )
        {
            int end = all.indexOf( '\n', start );
            if ( end < 0 )
            {
                end = all.length();
            }
            String paragraph = all.substring( start, end );

            do
            {
                // Shrinks cut to the last space before it when that space is past index 0, and
                // otherwise by one character, until the head fits or one character is left. A word
                // wider than width is therefore split, and an over-wide character still makes its
                // own line. For example, with "ab cd" too wide, cut goes from 5 to 2, giving "ab"
                // and then "cd".
                int cut = paragraph.length();
                while ( cut > 1 && font.stringWidth( paragraph.substring( 0, cut ) ) > width )
                {
                    int space = paragraph.lastIndexOf( ' ', cut - 1 );
                    cut = space > 0 ? space : cut - 1;
                }
                lines.addElement( paragraph.substring( 0, cut ) );
                // Trimming drops the space at the cut and any leading spaces of the rest; an empty
                // rest ends the loop.
                paragraph = paragraph.substring( cut ).trim();
            }
            while ( paragraph.length() > 0 );

            start = end + 1;
        }
        lineCount = lines.size();
        return lines;
    }
}
