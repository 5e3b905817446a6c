import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
* The game: a mole comes up in one of five holes, one for each of UP, LEFT,
* FIRE, RIGHT and DOWN, and its key hits it before it goes down again.
* Level 0 is the campaign, all levels in order from the first; level 1 plays
* only the level picked in the level list.
*/
public final class GameplayScreen
extends GameScene
{
    /**
     * The index is the hole: 0 top, 1 left, 2 centre, 3 right, 4 bottom. HOLE_DIGITS and
     * HOLE_POSITIONS use the same order.
     */
    private static final int[] HOLE_KEYS = { GameCanvas.UP_PRESSED, GameCanvas.LEFT_PRESSED, GameCanvas.FIRE_PRESSED, GameCanvas.RIGHT_PRESSED, GameCanvas.DOWN_PRESSED };

    /** The keypad digits 2, 4, 5, 6 and 8, for phones that report them apart. */
    private static final int[] HOLE_DIGITS = { Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM8 };

    /**
     * The drawing point of each hole, measured from the screen's top left. Holes are 50 pixels
     * apart in x and 45 in y.
     */
    private static final int[][] HOLE_POSITIONS = { { 88, 70 }, { 38, 115 }, { 88, 115 }, { 138, 115 }, { 88, 160 } };

    /** Ticks between a mole going down and the next coming up. */
    private static final int MOLE_WAIT = 15;

    /** Ticks that a cleared level or the end stays on screen. */
    private static final int END_PAUSE = 45;

    private int level;

    /** The level being played: its index in the level names. */
    private int stage;

    private int score;

    private int lives;

    private int hits;

    /** The hole whose mole is up, or -1. */
    private int moleHole;

    /** Ticks left until the mole goes down, or until the next comes up. */
    private int moleTime;

    /** Ticks left of the pause after a cleared level or at the end. */
    private int endTime;

    private boolean gameOver;

    /** The phone hid the game: it waits for a key. */
    private boolean held;

    private AnimationFrames animations;

    private SpriteAnimation[] holes = new SpriteAnimation[ 5];

    private Random random = new Random();

    private StringBuffer text = new StringBuffer();

    
    /**
     * option becomes the first stage played.
     */
    public GameplayScreen( int level, int option )
    {
        this.level = level;
        stage = option;
    }

    
    public final void initialize()
    {
        try
        {
            animations = new AnimationFrames( "/moles.anm" );
        }
        catch ( Exception ex )
        {
        }
        for ( int i = 0; i < holes.length; i++ )
        {
            holes[i] = new SpriteAnimation( animations );
            holes[i].playOnce( "hole" );
        }
        lives = 3;

        startLevel();
    }

    
    private void startLevel()
    {
        hits = 0;
        moleHole = -1;
        moleTime = MOLE_WAIT;
        playState = STATE_PLAYING;

        musicPlayer.playTrack( 1, -1 );
    }

    
    public final void update()
    {
        if ( held )
        {
            // The game stays held until a key code arrives, and the step that brings it does
            // nothing else.
            held = lastKey == 0;
            return;
        }
        for ( int i = 0; i < holes.length; i++ )
        {
            holes[i].update();
        }

        // During the pause only the animations run. At its end, a finished game goes to the menu;
        // otherwise the next level starts.
        if ( endTime > 0 )
        {
            if ( --endTime == 0 )
            {
                if ( gameOver )
                {
                    lastScore = score;
                    scoreCategory = level;
                    optionLocked = true;
                    gameThread.switchToMenu( 23, false );
                }
                else
                {
                    stage++;
                    startLevel();
                }
            }
            return;
        }

        // The right soft key ends the game with the same pause as losing all lives.
        if ( wasPressed( 131072 ) )
        {
            endGame();
            return;
        }

        if ( moleHole < 0 )
        {
            if ( --moleTime <= 0 )
            {
                moleHole = random.nextInt( holes.length );
                // Up time shortens by 4 ticks a level from 45, never below 12: stage 0 gives 45,
                // stage 8 gives 13, and stage 9 on gives 12.
                moleTime = Math.max( 12, 45 - stage * 4 );
                holes[moleHole].playOnce( "up" );
            }
        }
        else if ( wasPressed( HOLE_KEYS[moleHole] ) || lastKey == HOLE_DIGITS[moleHole] )
        {
            // A hit is worth 100 times the level's number: 100 on the first level, 300 on the
            // third.
            score += 100 * ( stage + 1 );
            holes[moleHole].playOnce( "hit" );
            moleHole = -1;
            moleTime = MOLE_WAIT;

            // Ten hits clear a level. startLevel sets hits back to 0.
            if ( ++hits == 10 )
            {
                clearLevel();
            }
        }
        else if ( --moleTime <= 0 )
        {
            holes[moleHole].playOnce( "down" );
            moleHole = -1;
            moleTime = MOLE_WAIT;

            // Only a missed mole costs a life. A wrong key is ignored and the mole's time runs on.
            if ( --lives == 0 )
            {
                endGame();
            }
        }
    }

    
    private void clearLevel()
    {
        musicPlayer.playTrack( 2, 1 );

        // Unlocks the next level only if it exists and lies beyond the highest unlocked, and only
        // then saves.
        if ( stage + 1 < MainScreen.levelNames.length && stage + 1 > maxMenuIndex )
        {
            maxMenuIndex = stage + 1;
            save();
        }
        // Only the campaign goes on. A single level, or the campaign's last level, ends the game.
        if ( level == 0 && stage + 1 < MainScreen.levelNames.length )
        {
            playState = 0;
            endTime = END_PAUSE;
            return;
        }
        endGame();
    }

    
    private void endGame()
    {
        musicPlayer.playTrack( 3, 1 );

        playState = 0;
        gameOver = true;
        endTime = END_PAUSE;
    }

    
    public final void paint( Graphics g )
    {
        g.setColor( 0x3A7A2A );
        g.fillRect( screenX, screenY, screenWidth, screenHeight );

        for ( int i = 0; i < holes.length; i++ )
        {
            holes[i].render( g, screenX + HOLE_POSITIONS[i][0], screenY + HOLE_POSITIONS[i][1] );
        }

        text.setLength( 0 );
        text.append( MainScreen.levelNames[stage] );
        font.drawText( g, text, screenX + ( screenWidth >> 1 ), screenY + 2, Graphics.HCENTER );

        text.setLength( 0 );
        text.append( score );
        // Anchor 0 puts the score's top left at this point.
        font.drawText( g, text, screenX + 4, screenY + screenHeight - font.lineHeight - 2, 0 );

        g.setColor( 0xE02020 );
        for ( int i = 0; i < lives; i++ )
        {
            // Lives are drawn right to left, 12 pixels apart, starting 14 pixels inside the right
            // edge.
            g.fillArc( screenX + screenWidth - 14 - i * 12, screenY + screenHeight - 12, 9, 9, 0, 360 );
        }

        if ( held )
        {
            font.drawText( g, menuTexts[14], screenX + ( screenWidth >> 1 ), screenY + ( screenHeight >> 1 ), Graphics.HCENTER );
        }
    }

    
    public final void releaseResources()
    {
        animations.sprites.release();
        animations = null;
        holes = null;
    }

    
    /**
     * Holds the game until the next key code; see update.
     */
    public final void activate()
    {
        held = true;
    }
}
