package wt.util;

import java.util.Locale;

/**
 * Locale helpers.
 */
public class LocaleUtilities {

    /**
     * @param localeString e.g. "en", "en_US", "de_DE_EURO", or the "-" form "en-US"; null or blank gives null
     */
    public static Locale makeLocale(String localeString) {
        if (localeString == null || localeString.trim().length() == 0) {
            return null;
        }
        String[] parts = localeString.trim().split("[_-]", 3);
        return parts.length == 1 ? new Locale(parts[0]) : parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
    }
}
