/**
 * The canvas size, written by GameCanvas on every paint, and the font all wrapped text uses.
 */
public final class ScreenSize
{
    /**
     * Static, so every ScreenSize sees one size; only textFont belongs to the instance.
     */
    public static int width;
    public static int height;
    public TextFont textFont;
}
