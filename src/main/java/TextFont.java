import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font cut from one image strip. Glyph i starts where the widths of the glyphs before it
 * end; the last character of each table, the space, is not in the strip and only takes room.
 */
public final class TextFont
{
    private Image strip;
    private short[] chars;
    private byte[] widths;
    private int spacing;
    private int[] offsets;

    public TextFont(final Image strip, final short[] chars, final byte[] widths, final int spacing)
    {
        this.strip = strip;
        this.chars = chars;
        this.widths = widths;
        // Spacing is added after every glyph that is found, the last one included.
        this.spacing = spacing;
        // offsets[0] stays 0 and each next glyph starts where the one before ends; widths {7, 9,
        // 7} give {0, 7, 16}.
        this.offsets = new int[chars.length];
        for (int i = 1; i < chars.length; ++i) {
            this.offsets[i] = this.offsets[i - 1] + widths[i - 1];
        }
    }

    // Index of the character in the table, looked up by its upper case; -1 when it is not there.
    private int indexOf(final char c)
    {
        // The tables hold upper-case characters, so "é" measures and draws as "É". With duplicate
        // entries the first one wins.
        final char upper = Character.toUpperCase(c);
        for (int i = 0; i < this.chars.length; ++i) {
            if (this.chars[i] == upper) {
                return i;
            }
        }
        return -1;
    }

    public int lineHeight()
    {
        // Every glyph is the full height of the strip.
        return this.strip.getHeight();
    }

    public int textWidth(final String s)
    {
        int width = 0;
        // The first loading panel is measured before a language has given it a text.
        for (int i = 0; s != null && i < s.length(); ++i) {
            final int index = this.indexOf(s.charAt(i));
            if (index != -1) {
                // Unknown characters add nothing. Widths 7 and 8 with spacing 1 give 8 + 9 = 17.
                width += this.widths[index] + this.spacing;
            }
        }
        return width;
    }

    // Draws the text with its top-left corner at x, y.
    public void drawText(final Graphics g, int x, final int y, final String s)
    {
        // The space is the last entry: it advances x but nothing is drawn for it.
        final int last = this.chars.length - 1;
        for (int i = 0; i < s.length(); ++i) {
            final int index = this.indexOf(s.charAt(i));
            if (index == -1) {
                continue;
            }
            if (index != last) {
                g.drawRegion(this.strip, this.offsets[index], 0, this.widths[index], this.strip.getHeight(), 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += this.widths[index] + this.spacing;
        }
    }
}
