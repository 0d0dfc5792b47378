import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Starts the game once per test run in MicroEmulator's headless host, the way the host starts it,
 * and presses keys and reads the canvas's state as the tests need.
 */
final class Game
{
    /**
     * Key codes handed straight to keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Static and guarded in start, so every test class in the JVM shares one running game.
     */
    static GameCanvas canvas;
    // The screen states seen while the game started, in order.
    static StringBuffer started = new StringBuffer();

    static synchronized GameCanvas start() throws Exception
    {
        if (canvas == null) {
            // The manifest serves as the descriptor, so MainMidlet's getAppProperty calls have
            // values to read.
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "src/main/midlet/MANIFEST.MF", "MainMidlet"});
            // Waits at most 200 × 50 ms = 10 s for the canvas to become current.
            for (int i = 0; i < 200 && canvas == null; i++) {
                Thread.sleep(50);
                if (MainMidlet.instance != null && Display.getDisplay(MainMidlet.instance).getCurrent() instanceof GameCanvas) {
                    canvas = (GameCanvas) Display.getDisplay(MainMidlet.instance).getCurrent();
                }
            }
            // Polls at most 1000 × 10 ms = 10 s for screen 14. States shorter than one poll may be
            // missed.
            for (int i = 0; i < 1000 && getInt("screenState") != 14; i++) {
                final String state = " " + get("screenState");
                // Consecutive repeats are recorded once, so the list reads like " 2 12 14".
                if (!started.toString().endsWith(state)) {
                    started.append(state);
                }
                Thread.sleep(10);
            }
            // The state reached, normally 14, is appended even when the wait ran out.
            started.append(" " + get("screenState"));
        }
        return canvas;
    }

    static void press(final int key) throws Exception
    {
        // A press is both halves of the key, then one paint, so tests see the next frame.
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        paint();
    }

    // Paints the canvas once, as the display would; the headless host paints nothing itself.
    static void paint()
    {
        // paint writes ScreenSize, so 176 × 220 becomes the screen size the game sees.
        canvas.paint(Image.createImage(176, 220).getGraphics());
    }

    // The name of what the music player plays, null when it is stopped.
    static String playing() throws Exception
    {
        // Reads the private field by name; renaming it breaks these tests.
        final Field field = SoundManager.class.getDeclaredField("playing");
        field.setAccessible(true);
        return (String) field.get(MainMidlet.soundManager);
    }

    // Waits, at most 4 s, until the music player plays the track; returns what it plays then.
    static String waitForMusic(final String track) throws Exception
    {
        // 200 × 20 ms = 4 s.
        for (int i = 0; i < 200 && !track.equals(playing()); i++) {
            Thread.sleep(20);
        }
        return playing();
    }

    static Object get(final String name) throws Exception
    {
        final Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    static int getInt(final String name) throws Exception
    {
        // int fields come back boxed as Integer.
        return ((Integer) get(name)).intValue();
    }

    static void set(final String name, final Object value) throws Exception
    {
        final Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(canvas, value);
    }

    // Waits, at most 10 s, until the field holds the value; returns what it holds then.
    static Object waitFor(final String name, final Object value) throws Exception
    {
        // Compares with equals, so the value must have the field's boxed type. 200 × 50 ms = 10 s.
        for (int i = 0; i < 200 && !value.equals(get(name)); i++) {
            Thread.sleep(50);
        }
        return get(name);
    }
}
