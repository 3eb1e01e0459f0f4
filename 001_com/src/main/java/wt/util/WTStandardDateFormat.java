package wt.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats and parses dates with a pattern, or with a standard format given by its number (the
 * pattern is message number of the bundle wt.util.utilResource), in a locale and time zone; by
 * default those of the {@link WTContext}.
 */
public class WTStandardDateFormat {

    private static final String RESOURCE = "wt.util.utilResource";

    public static String format(Date date, String pattern) {
        return format(date, pattern, WTContext.getContext().getLocale(), WTContext.getContext().getTimeZone());
    }

    public static String format(Date date, String pattern, Locale locale, TimeZone timeZone) {
        return getFormat(pattern, locale, timeZone).format(date);
    }

    public static String format(Date date, int formatId, Locale locale, TimeZone timeZone) {
        return format(date, getPattern(formatId, locale), locale, timeZone);
    }

    public static Date parse(String text, String pattern) throws ParseException {
        return getFormat(pattern, WTContext.getContext().getLocale(), WTContext.getContext().getTimeZone()).parse(text);
    }

    private static String getPattern(int formatId, Locale locale) {
        return WTMessage.getLocalizedMessage(RESOURCE, Integer.toString(formatId), null, locale);
    }

    private static SimpleDateFormat getFormat(String pattern, Locale locale, TimeZone timeZone) {
        SimpleDateFormat df = new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale);
        if (timeZone != null) {
            df.setTimeZone(timeZone);
        }
        return df;
    }
}
