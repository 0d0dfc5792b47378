/*
 * Builds fonts from the CharWidthTables tables on blank strips and checks widths and line height.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** TextFont's measures from the CharWidthTables tables. */
public class TextFontTest
{
    private static TextFont text;
    private static TextFont digits;

    @BeforeClass
    public static void start() throws Exception
    {
        Game.start();
        // The strips are blank images: textWidth uses only the tables and spacing, and the height
        // sets lineHeight.
        text = new TextFont(Image.createImage(660, 10), CharWidthTables.textCharsSmall, CharWidthTables.textWidthsSmall, 0);
        digits = new TextFont(Image.createImage(93, 12), CharWidthTables.slashDigitCharsSmall, CharWidthTables.slashDigitWidthsSmall, 1);
    }

    @Test
    public void measuresByTheTableLookingCharactersUpByTheirUpperCase()
    {
        // A is 7 wide, Æ 9 and B 7, and spacing 0 adds nothing.
        assertEquals(7 + 9 + 7, text.textWidth("AÆB"));
        // Lower-case and accented letters are found through their upper case, so both spellings
        // measure alike.
        assertEquals(text.textWidth("ÉTÉ ÇA"), text.textWidth("été ça"));
        assertEquals(10, text.lineHeight());
    }

    @Test
    public void leavesTheSpacingAfterEachGlyph()
    {
        // Spacing 1 follows each glyph: 1 is 7, slash 8, 2 and 5 are 9 each, plus four.
        assertEquals((7 + 1) + (8 + 1) + (9 + 1) + (9 + 1), digits.textWidth("1/25"));
    }

    @Test
    public void givesTheSpaceItsWidthInTheHugeDigitFonts()
    {
        // The space, last in each table, has no glyph in the strip but still adds its width: 18
        // here.
        assertEquals(12 + 16 + 18, new TextFont(Image.createImage(175, 24), CharWidthTables.slashDigitCharsHuge, CharWidthTables.slashDigitWidthsHuge, 0).textWidth("1/ "));
        assertEquals(12 + 17, new TextFont(Image.createImage(154, 24), CharWidthTables.digitCharsHuge, CharWidthTables.digitWidthsHuge, 0).textWidth("1 "));
        assertEquals(13 + 18, new TextFont(Image.createImage(157, 24), CharWidthTables.altDigitCharsHuge, CharWidthTables.altDigitWidthsHuge, 0).textWidth("1 "));
    }

    @Test
    public void givesUnknownCharactersNoRoom()
    {
        // Characters outside the table add neither width nor spacing.
        assertEquals(text.textWidth("AB"), text.textWidth("A~^B"));
        assertEquals(digits.textWidth("12"), digits.textWidth("1A2"));
    }
}
