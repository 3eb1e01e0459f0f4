package com.lorlevik.core.meta.common;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Locale-aware reading and writing of numbers with significant figures.
 */
public class NumericToolkit {

    /**
     * Whether numbers are written with, and may be read with, the locale's grouping separator.
     */
    public static boolean GROUPING_SEPARATOR_ENABLED = false;

    /**
     * Reads the whole text as a number in the locale; an exponent may be written "E" or "e".
     *
     * @param integralOnly when true, text with a decimal separator or exponent is refused
     * @return a Long when the text is a whole number without decimal separator or exponent, else a Double
     * @exception ParseException when the text is not (entirely) a number
     */
    public static Number toNumber(String text, boolean integralOnly, Locale locale) throws ParseException {
        if (text == null) {
            throw new ParseException("null", 0);
        }
        String s = text.trim().replace('e', 'E');
        DecimalFormat df = format(locale);
        df.setParseBigDecimal(true);
        ParsePosition pos = new ParsePosition(0);
        BigDecimal bd = (BigDecimal)df.parse(s, pos);
        if (bd == null || s.length() == 0 || pos.getIndex() != s.length()) {
            throw new ParseException(text, pos.getErrorIndex() < 0 ? pos.getIndex() : pos.getErrorIndex());
        }
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        boolean integral = s.indexOf(dfs.getDecimalSeparator()) < 0 && s.indexOf(dfs.getExponentSeparator()) < 0;
        if (integral) {
            try {
                return Long.valueOf(bd.longValueExact());
            } catch (ArithmeticException e) {
                integral = false;
            }
        }
        if (integralOnly) {
            throw new ParseException(text, 0);
        }
        return Double.valueOf(bd.doubleValue());
    }

    /**
     * @return the number of significant figures written in the text, e.g. 3 for "2.50" and
     *         "0.00250", 1 for "100"; at least 1
     */
    public static int countSigFigs(String text, Locale locale) {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale == null ? Locale.getDefault() : locale);
        String s = text.trim().replace('e', 'E');
        int exp = s.indexOf(dfs.getExponentSeparator());
        if (exp >= 0) {
            s = s.substring(0, exp);
        }
        boolean hasDecimal = s.indexOf(dfs.getDecimalSeparator()) >= 0;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                digits.append(s.charAt(i));
            }
        }
        int start = 0;
        while (start < digits.length() && digits.charAt(start) == '0') {
            start++;
        }
        int end = digits.length();
        if (!hasDecimal) {
            while (end > start && digits.charAt(end - 1) == '0') {
                end--;
            }
        }
        return Math.max(1, end - start);
    }

    /**
     * @return the value rounded to the significant figures and written in the locale; with no
     *         (zero or negative) significant figures as {@link #doubleToString(double, Locale)}
     */
    public static String doubleToString(double value, int sigFigs, Locale locale) {
        if (sigFigs <= 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return doubleToString(value, locale);
        }
        BigDecimal bd = new BigDecimal(value).round(new MathContext(sigFigs));
        // keep the trailing zeros that are significant: 3.0 to 2 figures is "3.0"
        int scale = value == 0 ? sigFigs - 1 : bd.scale() + sigFigs - bd.precision();
        return write(bd, Math.max(0, scale), locale);
    }

    /**
     * @return the value written in the locale with as many digits as it needs
     */
    public static String doubleToString(double value, Locale locale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return format(locale).format(value);
        }
        BigDecimal bd = BigDecimal.valueOf(value).stripTrailingZeros();
        return write(bd, Math.max(0, bd.scale()), locale);
    }

    private static String write(BigDecimal bd, int fractionDigits, Locale locale) {
        DecimalFormat df = format(locale);
        df.setMinimumFractionDigits(fractionDigits);
        df.setMaximumFractionDigits(fractionDigits);
        return df.format(bd);
    }

    private static DecimalFormat format(Locale locale) {
        DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
        df.setGroupingUsed(GROUPING_SEPARATOR_ENABLED);
        return df;
    }
}
