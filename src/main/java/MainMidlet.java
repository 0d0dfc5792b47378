import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: makes the one GameCanvas, hands its text font to the screen size
 * and holds the music player shared by the game.
 */
public final class MainMidlet extends MIDlet
{
    /**
     * Set in the constructor; quit relies on it.
     */
    public static MainMidlet instance;
    public static ScreenSize screenSize = new ScreenSize();
    public static SoundManager soundManager = new SoundManager();
    public String name;
    public String version;
    public String description;
    private GameCanvas canvas;

    public MainMidlet()
    {
        instance = this;
        this.name = getAppProperty("MIDlet-Name");
        this.version = getAppProperty("MIDlet-Version");
        this.description = getAppProperty("MIDlet-Description");
    }

    protected void startApp()
    {
        // startApp runs again after a pause, so the canvas is made only once and the game keeps
        // its state.
        if (this.canvas == null) {
            this.canvas = new GameCanvas();
            // Wrapped text measures with this font, so it must be set before any text is wrapped.
            screenSize.textFont = this.canvas.mainFont;
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(final boolean unconditional)
    {
        soundManager.stopAll();
    }

    // Called when the player confirms Quit: ends the MIDlet.
    public static void quit()
    {
        // After notifyDestroyed the host does not call destroyApp, so the music is stopped here
        // first.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
