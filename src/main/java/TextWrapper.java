/*
 * Wraps text containing inline ~ tags into lines that fit a width, then draws those lines with
 * font and colour changes per segment. wrap scans the text word by word, measures it with the
 * shared screen text font, and subtracts the width of tag characters. Each finished line goes into
 * a Vector that ends with two strings of space-prefixed numbers per line: space counts, then tag
 * widths. drawLines draws as many of those lines as the height allows, using the last string when
 * centring, and drawFormattedLine interprets the ~b, ~c and ~d tags while drawing. wrap keeps
 * appending to the same Vector and number buffers it returns, so clear() must run before new text
 * is wrapped, and font must be assigned before wrap is called.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextWrapper
{
    /**
     * Starts null and wrap calls getHeight on it, so it must be set before wrap; a ~d tag and the
     * end of drawLines switch the Graphics back to it.
     */
    public Font font;
    private Font bold;
    private Vector lines;
    private String currentLine;
    private StringBuffer result;
    /**
     * Space-prefixed count of inner spaces for each stored line, e.g. " 0 2 1"; wrap appends one
     * number per line and then appends the whole string to the returned vector.
     */
    private StringBuffer lineSpaceCounts;
    /**
     * Space-prefixed width of the ~ tag characters for each stored line; drawLines reads one value
     * per line through numberAt to centre text.
     */
    private StringBuffer lineMarkupWidths;
    private StringBuffer collector;
    private static StringBuffer buf;
    private Vector offsets;
    private int rows;
    /**
     * Colour left by the last ~c or ~d segment drawn; it becomes the stored start colour of a line
     * index drawn for the first time.
     */
    private int currentColor;
    /**
     * Start colour of each line, stored as a decimal string and indexed by line number.
     */
    private Vector lineColors;
    /**
     * Set to true by the constructor; drawLines uses drawFormattedLine when it is true and plain
     * drawText otherwise.
     */
    private boolean formatted;
    public boolean centered;
    private Vector dayStartOffsets;
    private Vector dayEndOffsets;
    private boolean fatalError;

    public TextWrapper()
    {
        this.result = new StringBuffer();
        this.lineSpaceCounts = new StringBuffer();
        this.lineMarkupWidths = new StringBuffer();
        this.collector = new StringBuffer();
        this.formatted = true;
        this.font = null;
        this.lines = new Vector();
        this.offsets = new Vector();
        this.lineColors = new Vector();
        this.dayStartOffsets = new Vector();
        this.dayEndOffsets = new Vector();
        this.buf = new StringBuffer();
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }
    
    /**
     * Measures with the shared screen text font rather than font or bold, so wrapping and centring
     * use that font's widths even for bold segments.
     */
    private static int textWidth(final String s) {
        return MainMidlet.screenSize.textFont.textWidth(s);
    }
    
    /**
     * wrap returns this.lines itself, so this also empties the vector a caller holds; lineColors
     * is emptied too, so the next draw records start colours afresh.
     */
    public final void clear() {
        this.buf.setLength(0);
        this.lineColors.setSize(0);
        this.lines.setSize(0);
        this.offsets.setSize(0);
        this.result.setLength(0);
        this.lineSpaceCounts.setLength(0);
        this.lineMarkupWidths.setLength(0);
        this.collector.setLength(0);
    }
    
    // Returns the number at the given index in a string of space-prefixed numbers.
    private static int numberAt(final String s, final int n) {
        // n counts from 0 and each pass moves on one pair of spaces; for " 3 0 12" and n = 2 the
        // passes reach spaces at 0, 2 and 4, index2 ends at -1, and the text after index 4 gives
        // 12.
        int index = 0;
        int index2 = 0;
        for (int i = 0; i <= n; ++i) {
            index = s.indexOf(" ", index2);
            index2 = s.indexOf(" ", index + 1);
        }
        int parseInt;
        if (index2 != -1) {
            parseInt = Integer.parseInt(s.substring(index + 1, index2));
        }
        else {
            parseInt = Integer.parseInt(s.substring(index + 1, s.length()));
        }
        return parseInt;
    }
    
    private static void drawText(final String s, final int x, final int y, final Graphics graphics) {
        MainMidlet.screenSize.textFont.drawText(graphics, x, y, s);
    }
    
    // Breaks the text into lines no wider than maxWidth, not counting the width of ~ markup.
    // The last two elements of the returned vector hold the space counts and the markup
    // widths of the lines, each number preceded by a space.
    public final Vector wrap(final String s, int maxWidth) {
        this.font.getHeight();
        final int length = s.length();
        int pos = 0;
        int start = 0;
        int breakAt = 0;
        int spaces = 0;
        int lastBreak = 0;
        int lineSpaces = 0;
        int lineMarkup = 0;
        int markupWidth = 0;
        boolean newline = false;
        // Tag widths are measured once so the tag characters can be subtracted from the measured
        // line, leaving only the visible text.
        final int widthB = textWidth("~b");
        final int widthU = textWidth("~u");
        final int widthD = textWidth("~d");
        final int widthL = textWidth("~l");
        final int widthC = textWidth("~c");
        textWidth("~p");
        this.result.setLength(0);
        // Empty input adds no line, only the two trailing number strings that drawLines expects.
        if (length == 0) {
            this.lines.addElement(this.lineSpaceCounts.toString());
            this.lines.addElement(this.lineMarkupWidths.toString());
            return this.lines;
        }
        // Each pass takes the text from start up to and including the next space or newline,
        // whichever comes first, or to the end when neither remains, then tests whether the line
        // built so far still fits.
        while (pos < length) {
            final int newlineAt = s.indexOf('\n', pos);
            final int spaceAt = s.indexOf(' ', pos);
            if (newlineAt == -1 && spaceAt == -1) {
                breakAt = length;
            }
            else if (newlineAt != -1 && spaceAt != -1) {
                if (newlineAt < spaceAt) {
                    breakAt = newlineAt;
                    newline = true;
                }
                if (newlineAt > spaceAt) {
                    breakAt = spaceAt;
                    ++spaces;
                }
            }
            if (newlineAt != -1 && spaceAt == -1) {
                breakAt = newlineAt;
                newline = true;
            }
            if (newlineAt == -1 && spaceAt != -1) {
                breakAt = spaceAt;
                ++spaces;
            }
            // With no delimiter left the final word is taken to the end; otherwise the space or
            // newline stays in result.
            if (newlineAt == -1 && spaceAt == -1) {
                this.result.append(s.substring(start, breakAt));
            }
            else {
                this.result.append(s.substring(start, breakAt + 1));
            }
            // markupWidth is recomputed over all of result on every pass, so it covers every tag
            // in the line built so far.
            markupWidth = 0;
            int from = 0;
            while (this.result.toString().indexOf("~", from) != -1) {
                final int tildeAt = this.result.toString().indexOf("~", from);
                final char tag = this.result.toString().charAt(tildeAt + 1);
                if (tildeAt != -1) {
                    switch (tag) {
                        case 'c': {
                            // A colour tag counts as its two tag characters plus the eight
                            // characters after them, the same eight that drawFormattedLine skips
                            // before drawing text.
                            markupWidth += widthC + textWidth(this.result.toString().substring(tildeAt + 2, tildeAt + 10));
                            from = tildeAt + 1;
                            continue;
                        }
                        case 'p': {
                            newline = false;
                            this.fatalError = false;
                            // ~p tags are removed from result instead of being measured, each as
                            // seven characters starting at its tilde, so they never reach the
                            // stored lines.
                            Integer.parseInt(this.result.toString().substring(tildeAt + 3, tildeAt + 6));
                            // Remove every ~p tag (seven characters) from the collected text
                            final String string = this.result.toString();
                            int searchFrom = 0;
                            int copyFrom = 0;
                            this.collector.setLength(0);
                            while (string.indexOf('~', searchFrom) != -1) {
                                final int tagAt = string.indexOf('~', searchFrom);
                                final char tagChar = string.charAt(tagAt + 1);
                                searchFrom = tagAt + 1;
                                switch (tagChar) {
                                    case 'p': {
                                        this.collector.append(string.substring(copyFrom, tagAt));
                                        copyFrom = tagAt + 7;
                                        continue;
                                    }
                                    default: {
                                        continue;
                                    }
                                }
                            }
                            if (copyFrom < string.length()) {
                                this.collector.append(string.substring(copyFrom, string.length()));
                            }
                            final String stripped = this.collector.toString();
                            this.result.setLength(0);
                            this.result.append(stripped);
                            from = tildeAt + 1;
                            continue;
                        }
                        case 'b': {
                            markupWidth += widthB;
                            from = tildeAt + 1;
                            continue;
                        }
                        case 'u': {
                            markupWidth += widthU;
                            from = tildeAt + 1;
                            continue;
                        }
                        case 'd': {
                            markupWidth += widthD;
                            from = tildeAt + 1;
                            continue;
                        }
                        case 'l': {
                            markupWidth += widthL;
                            from = tildeAt + 1;
                            continue;
                        }
                        default: {
                            from = tildeAt + 1;
                            continue;
                        }
                    }
                }
            }
            // If result is too wide and its only counted space is the trailing one, or it has
            // none, it is one word wider than maxWidth; that word becomes a line of its own,
            // unsplit, with the counts saved at the last step that fitted.
            if (textWidth(this.result.toString()) - markupWidth > maxWidth && (spaces == 0 || spaces == 1)) {
                if (this.result.toString().charAt(this.result.toString().length() - 1) == ' ') {
                    --spaces;
                }
                if (spaces == 0) {
                    this.lines.addElement(this.result.toString());
                    this.lineSpaceCounts.append(" ").append(Integer.toString(lineSpaces));
                    this.lineMarkupWidths.append(" ").append(Integer.toString(lineMarkup));
                    this.dayEndOffsets.addElement(Integer.toString(0));
                    this.dayStartOffsets.addElement(Integer.toString(0));
                    this.fatalError = false;
                    this.result.setLength(0);
                    spaces = 0;
                }
            }
            // Fitting branch: result becomes the candidate line and its counts are saved so the
            // next word can be tried against it; "aa bb " counts 2 spaces, then 1 once the
            // trailing space is discounted.
            if (textWidth(this.result.toString()) - markupWidth <= maxWidth) {
                this.currentLine = this.result.toString();
                lineSpaces = spaces;
                lineMarkup = markupWidth;
                // A leading space is dropped from the line and from its count; a trailing space
                // stays in the text but is not counted.
                if (this.currentLine.length() > 1) {
                    if (this.currentLine.charAt(0) == ' ') {
                        this.currentLine = this.currentLine.substring(1, this.currentLine.length());
                        --lineSpaces;
                    }
                }
                if (this.currentLine.length() != 0) {
                    if (this.currentLine.charAt(this.currentLine.length() - 1) == ' ') {
                        --lineSpaces;
                    }
                }
                // A newline ends the line at once: the newline is cut off, a lone newline becomes
                // an empty line through the " " step, and the line is recorded with 0 spaces and 0
                // markup width.
                if (newline) {
                    if (this.currentLine.length() - 1 == 0) {
                        this.currentLine = " ";
                    }
                    this.currentLine = this.currentLine.substring(0, this.currentLine.length() - 1);
                    this.lines.addElement(this.currentLine);
                    // The line is stored, so the end of the text has no pending line to add again.
                    this.currentLine = "";
                    this.dayEndOffsets.addElement(Integer.toString(0));
                    this.dayStartOffsets.addElement(Integer.toString(0));
                    this.fatalError = false;
                    this.lineSpaceCounts.append(" ").append(Integer.toString(0));
                    this.lineMarkupWidths.append(" ").append(Integer.toString(0));
                    newline = false;
                    this.result.setLength(0);
                    spaces = 0;
                }
                // lastBreak marks where this fitting word ended, so an overflow on the next word
                // can restart the scan just after it.
                lastBreak = breakAt;
                start = breakAt + 1;
                pos = breakAt + 1;
            }
            else {
                // Overflow branch: the last fitting candidate is stored and scanning resumes after
                // lastBreak, so the overflowing word starts the next line. With every character
                // measuring 10 and maxWidth 50, "aa bb cc" fits as "aa " (30), overflows at "aa bb
                // " (60), stores "aa ", then ends with "bb cc" (50).
                this.lines.addElement(this.currentLine);
                this.lineSpaceCounts.append(" ").append(Integer.toString(lineSpaces));
                this.lineMarkupWidths.append(" ").append(Integer.toString(lineMarkup));
                this.dayEndOffsets.addElement(Integer.toString(0));
                this.dayStartOffsets.addElement(Integer.toString(0));
                this.fatalError = false;
                this.result.setLength(0);
                spaces = 0;
                start = lastBreak + 1;
                pos = lastBreak + 1;
            }
        }
        // Unless a newline already stored it, the last candidate line is still pending when the
        // loop ends; it takes the space count and markupWidth of the final pass.
        if (this.currentLine.length() > 0) {
            this.lines.addElement(this.currentLine);
            this.dayEndOffsets.addElement(Integer.toString(0));
            this.dayStartOffsets.addElement(Integer.toString(0));
            this.fatalError = false;
            if (this.currentLine.length() != 0) {
                if (this.currentLine.charAt(this.currentLine.length() - 1) == ' ') {
                    --spaces;
                }
            }
            this.lineSpaceCounts.append(" ").append(Integer.toString(spaces));
            this.lineMarkupWidths.append(" ").append(Integer.toString(markupWidth));
            this.result.setLength(0);
        }
        // The vector ends with the space counts and then the markup widths. drawLines depends on the
        // markup widths being the very last element.
        this.lines.addElement(this.lineSpaceCounts.toString());
        this.lines.addElement(this.lineMarkupWidths.toString());
        return this.lines;
    }
    
    // Draws one line, switching font and colour at the ~b, ~c and ~d tags. The colour in
    // effect at the start of each line is remembered in lineColors.
    private void drawFormattedLine(final String s, final int x, final int y, final int row, final int lineIndex, final int extra, final Graphics graphics) {
        int offset = 0;
        char tag = ' ';
        // The caller's colour, restored after the line and used again by ~d.
        final int color = graphics.getColor();
        graphics.getFont();
        this.currentLine = s;
        if (s.length() != 0) {
            int tildeAt = this.currentLine.indexOf("~");
            int nextTilde = this.currentLine.indexOf("~", tildeAt + 1);
            // lineColors keeps one colour per line index. Entry 0 is the graphics colour on the
            // first call, so a ~c colour carries over to later lines until reset.
            if (this.lineColors.size() == 0) {
                this.lineColors.addElement(Integer.toString(color));
                this.currentColor = color;
            }
            // Only a line index seen for the first time appends an entry; on later frames the
            // stored value is used, so a line keeps its start colour even if currentColor has
            // changed since.
            if (this.lineColors.size() == lineIndex) {
                this.lineColors.addElement(Integer.toString(this.currentColor));
            }
            if (this.lineColors.size() >= lineIndex) {
                graphics.setColor(Integer.parseInt(this.lineColors.elementAt(lineIndex).toString()));
            }
            // Setting tildeAt to 0 runs the loop once with tag still ' ', which matches no case;
            // the loop then ends because no tilde is found.
            if (tildeAt == -1) {
                tildeAt = 0;
                drawText(s, x, y, graphics);
            }
            else {
                if (nextTilde == -1) {
                    nextTilde = this.currentLine.length();
                }
                final String substring = this.currentLine.substring(0, tildeAt);
                // Text before the first tag is drawn in the line's start colour, and its width
                // becomes the x offset for the tagged segments.
                tag = this.currentLine.charAt(tildeAt + 1);
                offset = textWidth(substring);
                drawText(substring, x, y, graphics);
            }
            // Each pass draws the text after the current tag up to the next tilde or the line end,
            // advancing offset by its width; text after ~p, ~u, ~l or any other unhandled tag is
            // not drawn and does not move offset.
            while (tildeAt != -1) {
                switch (tag) {
                    case 'p': {
                        Integer.parseInt(this.currentLine.substring(tildeAt + 3, tildeAt + 6));
                        break;
                    }
                    case 'b': {
                        final String substring2 = this.currentLine.substring(tildeAt + 2, nextTilde);
                        // A later ~c segment in the line is drawn with bold still set, since
                        // within a line only ~d sets font back.
                        this.bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                        graphics.setFont(this.bold);
                        drawText(substring2, x + offset, y, graphics);
                        offset += textWidth(substring2);
                        break;
                    }
                    case 'd': {
                        final String substring3 = this.currentLine.substring(tildeAt + 2, nextTilde);
                        graphics.setColor(color);
                        graphics.setFont(this.font);
                        drawText(substring3, x + offset, y, graphics);
                        offset += textWidth(substring3);
                        this.currentColor = color;
                        break;
                    }
                    case 'c': {
                        // Six hex digits are read from the 2nd to 7th characters after ~c, and
                        // drawing starts ten characters after the tilde; a tag at index 0 reads
                        // indexes 3 to 8 and draws from index 10.
                        final int parseInt = Integer.parseInt(this.currentLine.substring(tildeAt + 2, nextTilde).substring(1, 7), 16);
                        final String substring4 = this.currentLine.substring(tildeAt + 10, nextTilde);
                        graphics.setColor(parseInt);
                        drawText(substring4, x + offset, y, graphics);
                        offset += textWidth(substring4);
                        this.currentColor = parseInt;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // With no further tilde, tildeAt is -1 and charAt(0) reads the first character,
                // which does not throw because s is not empty here; the loop then stops.
                tildeAt = this.currentLine.indexOf("~", tildeAt + 1);
                tag = this.currentLine.charAt(tildeAt + 1);
                nextTilde = this.currentLine.indexOf("~", tildeAt + 1);
                if (nextTilde == -1) {
                    nextTilde = this.currentLine.length();
                }
            }
            // The caller's colour is restored after each line, but the bold font stays set until
            // drawLines resets it.
            graphics.setColor(color);
        }
        // An empty line also gets a start-colour entry, so lineColors indexes keep matching line
        // numbers.
        if (this.lineColors.size() == lineIndex) {
            this.lineColors.addElement(Integer.toString(this.currentColor));
        }
    }
    
    // Draws as many of the wrapped lines as fit into the given height.
    public final void drawLines(final Vector vector, final int reserved, final int x, int y, final int width, final int height, final Graphics graphics) {
        // rows is how many whole lines fit, e.g. height 100 and lineHeight 14 give 7.
        final int lineHeight = MainMidlet.screenSize.textFont.lineHeight();
        this.rows = height / lineHeight;
        // The last two elements are the space-count and markup-width strings from wrap, so they
        // are left out of the line count.
        final int size = vector.size() - 2;
        final String markupWidths = vector.elementAt(vector.size() - 1).toString();
        // Both branches draw min(size, rows) lines, always starting at element 0 and stepping down
        // one lineHeight at a time.
        if (size >= this.rows) {
            for (int j = 0; j < this.rows; ++j) {
                if (j >= size) {
                    break;
                }
                int shift = 0;
                if (this.centered) {
                    // Adding the markup width back leaves only the visible text in the
                    // measurement, and half the remainder becomes the left margin; width 120 and a
                    // line measuring 80, 20 of it tags, give shift 60 and x + 30.
                    shift = width - textWidth(vector.elementAt(j).toString()) + numberAt(markupWidths, j);
                }
                if (this.formatted) {
                    this.drawFormattedLine(vector.elementAt(j).toString(), x + shift / 2, y, j, j, 0, graphics);
                }
                else {
                    drawText(vector.elementAt(j).toString(), x + shift / 2, y, graphics);
                }
                y += lineHeight;
            }
        }
        else {
            for (int i = 0; i < size; ++i) {
                int shift = 0;
                if (this.centered) {
                    shift = width - textWidth(vector.elementAt(i).toString()) + numberAt(markupWidths, i);
                }
                if (this.formatted) {
                    this.drawFormattedLine(vector.elementAt(i).toString(), x + shift / 2, y, i, i, 0, graphics);
                }
                else {
                    drawText(vector.elementAt(i).toString(), x + shift / 2, y, graphics);
                }
                y += lineHeight;
            }
        }
        graphics.setFont(this.font);
    }
}
