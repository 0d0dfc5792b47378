/*
 * Reads one language's texts into a key-to-text table when a bundle is constructed, from the
 * resource named by the static path, so path must be set before each construction. get then looks
 * a text up by its exact key.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The texts of the chosen language, read from the resource at path: UTF-8, one KEY=text a line.
 */
public final class LocaleBundle
{
    public static String path;
    private Hashtable texts = new Hashtable();

    public LocaleBundle()
    {
        try {
            final InputStream in = LocaleBundle.class.getResourceAsStream("/" + path);
            final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            final StringBuffer line = new StringBuffer();
            int c;
            do {
                c = reader.read();
                // End of stream also flushes the line buffer, so a last line with no closing
                // newline still yields its pair.
                if (c == '\n' || c == -1) {
                    final String s = line.toString();
                    // Splits at the first '=' only, so "A=b=c" stores key "A" with text "b=c"; a
                    // line without '=' adds nothing.
                    final int eq = s.indexOf('=');
                    if (eq != -1) {
                        this.texts.put(s.substring(0, eq), s.substring(eq + 1));
                    }
                    line.setLength(0);
                }
                else if (c != '\r') {
                    // A carriage return never reaches the buffer, so files with CRLF line ends
                    // give texts without a trailing return.
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
        }
        catch (Exception e) {
        }
    }

    public String get(final String key)
    {
        return (String) this.texts.get(key);
    }
}
