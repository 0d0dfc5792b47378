/*
 * Wraps texts at the width of a reference string measured with the game's text font, and compares
 * the lines.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** TextWrapper.wrap measured with the game's text font. */
public class TextWrapperTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        // Starting the game runs startApp, which gives screenSize its textFont; without it, wrap
        // would have no font to measure with.
        Game.start();
    }

    // The wrapped lines of the text, at most as wide as the given string, without the two count strings.
    private static String wrap(final String text, final String widthOf)
    {
        final TextWrapper wrapper = new TextWrapper();
        wrapper.font = Font.getDefaultFont();
        final Vector lines = wrapper.wrap(text, MainMidlet.screenSize.textFont.textWidth(widthOf));
        // Drops the two count entries that wrap puts after the lines.
        lines.setSize(lines.size() - 2);
        return lines.toString();
    }

    @Test
    public void breaksAtSpacesAndNewlines()
    {
        // "AB CD " fills the width, so its trailing space stays on the first line; a newline
        // always breaks.
        assertEquals("[AB CD , EF]", wrap("AB CD EF", "AB CD "));
        assertEquals("[AB, CD EF]", wrap("AB\nCD EF", "AB CD EF"));
    }

    @Test
    public void keepsALastLineEndedByANewlineOnce()
    {
        // The newline at the end adds no empty line.
        assertEquals("[AB]", wrap("AB\n", "AB CD"));
    }

    @Test
    public void drawsAnEmptyText()
    {
        final TextWrapper wrapper = new TextWrapper();
        wrapper.font = Font.getDefaultFont();
        wrapper.clear();
        final Vector lines = wrapper.wrap("", 50);
        wrapper.drawLines(lines, 0, 0, 0, 50, 50, Image.createImage(50, 50).getGraphics());
        // An empty text yields only the two count entries, and drawing them completes.
        assertEquals(2, lines.size());
    }

    @Test
    public void putsAnOverlongWordOnALineOfItsOwn()
    {
        // BBBBBBBB is wider than the limit, so it takes a line of its own rather than being split.
        assertEquals("[A , BBBBBBBB , C]", wrap("A BBBBBBBB C", "AB CD"));
    }

    @Test
    public void doesNotCountTagsInWidths()
    {
        // The ~b and ~c[ff0000] tags stay in the line text but take no width.
        assertEquals("[~bAB CD , EF]", wrap("~bAB CD EF", "AB CD "));
        assertEquals("[~c[ff0000]AB CD , EF]", wrap("~c[ff0000]AB CD EF", "AB CD "));
    }
}
