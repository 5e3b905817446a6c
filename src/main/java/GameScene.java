import javax.microedition.lcdui.Graphics;

/**
* A scene that the game loop runs: the menus or the game.
*/
public abstract class GameScene
extends GameState
{
    
    public abstract void initialize();

    
    public abstract void update();

    
    public abstract void paint( Graphics graphics );

    
    /**
     * Frees what initialize loaded.
     */
    public abstract void releaseResources();

    /**
    * Called when the phone hides the game.
    */
    public abstract void activate();
}
