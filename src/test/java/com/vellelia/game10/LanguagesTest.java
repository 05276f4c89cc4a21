/*
 * Each of the six language tables is loaded in turn, and all 96 of its texts are checked. Every
 * text must exist, and only table 1 may contain Cyrillic. Every format specifier must be d, s, f,
 * % or n, and String.format must accept the text when it gets one sample argument for each
 * specifier.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.text.LocalizedStrings;

/** G15: every text of the six languages formats without error, in its own language. */
public class LanguagesTest {
    /**
     * Matches one Java format specifier: an optional argument index such as "1$", then flags,
     * width, an optional precision, and the conversion character, which is captured as group 3.
     * "%%" gives '%' and "%n" gives 'n'.
     */
    private static final Pattern SPEC = Pattern.compile("%(\\d+\\$)?[-#+ 0,(]*\\d*(\\.\\d+)?([a-zA-Z%])");

    @Test
    public void everyTextFormats() {
        for (int language = 0; language < 6; language++) {
            LocalizedStrings.loadLanguage(language);
            for (int i = 0; i < 96; i++) {
                String text = LocalizedStrings.getText(i);
                assertNotNull(language + "/" + i, text);
                // only the Russian table (1) is written in Cyrillic
                assertTrue(language + "/" + i + " is Russian: " + text,
                        language == 1 || !text.matches("(?s).*\\p{IsCyrillic}.*"));
                // one argument per specifier, of the kind the game passes for it
                Matcher m = SPEC.matcher(text);
                java.util.List<Object> args = new java.util.ArrayList<>();
                while (m.find()) {
                    char conversion = m.group(3).charAt(0);
                    assertTrue(language + "/" + i + " uses %" + conversion + ": " + text,
                            "dsf%n".indexOf(conversion) >= 0);
                    // % and n take no argument, so only d, f and s add one. For example, "%d of
                    // %s" gets [12, "[]"]. Surplus arguments are ignored by String.format.
                    if (conversion == 'd') args.add(12);
                    else if (conversion == 'f') args.add(12.5f);
                    else if (conversion == 's') args.add("[]");
                }
                // Locale.US fixes the number format. An argument of the wrong kind makes format
                // throw an IllegalFormatException, which fails the test.
                String.format(Locale.US, text, args.toArray());
            }
        }
    }
}
