/*
 * Reads each of the five languages' bundles and checks that every listed key has a non-empty text.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each language the menu offers reads its own texts. */
public class LocaleBundleTest
{
    private static final String[] KEYS = {"ENABLE_SOUNDS", "QUIT", "LOADING", "MENU", "BACK", "INST_TXT", "ABOUT_TXT", "LOST_PROGRESS", "GAME_OVER", "WIN_TXT"};

    private static LocaleBundle read(final String language)
    {
        // path is static and read only by the constructor, so it is set before each new bundle.
        LocaleBundle.path = "lang/" + language + "/g.txt";
        return new LocaleBundle();
    }

    @Test
    public void readsEveryTextOfEachLanguage()
    {
        final LocaleBundle english = read("en");
        final String[] languages = {"en", "fr", "de", "es", "pt"};
        for (int i = 0; i < languages.length; i++) {
            final LocaleBundle bundle = read(languages[i]);
            for (int k = 0; k < KEYS.length; k++) {
                final String text = bundle.get(KEYS[k]);
                assertNotNull(languages[i] + " " + KEYS[k], text);
                assertTrue(languages[i] + " " + KEYS[k], text.length() > 0);
                // A text whose key ends in _TXT, in any language but English, must differ from the
                // English one.
                assertFalse(languages[i] + " " + KEYS[k], i > 0 && KEYS[k].endsWith("_TXT") && text.equals(english.get(KEYS[k])));
            }
        }
        // The inverted question mark shows the file was decoded as UTF-8.
        assertTrue(read("es").get("ENABLE_SOUNDS").startsWith("¿"));
    }
}
