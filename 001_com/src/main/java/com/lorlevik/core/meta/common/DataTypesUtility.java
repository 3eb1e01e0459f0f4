/*
 * Converts typed attribute values (booleans, floating-point numbers with and without units, longs,
 * timestamps, ratios, hyperlinks, data sets and localized strings) to and from localized text.
 * Parsers return null on null or blank input, formatters return an empty string on null, and both
 * fill a missing locale (and, for timestamps, time zone) from the current WTContext. Numbers go
 * through NumericToolkit, except values whose units resolve to "USD", which take a currency
 * NumberFormat path; parsing and formatting both patch that format the same way, so what getValue
 * prints, toFloatingPointWithUnits reads back. The Object overloads of toString dispatch on
 * runtime type through _toString and retry without display units when unit conversion fails.
 * combine and split pack a string array into one escaped string and back, and the class keeps no
 * state beyond constants and its logger.
 */
package com.lorlevik.core.meta.common;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.units.FloatingPointWithUnits;
import wt.units.IncompatibleUnitsException;
import wt.units.Unit;
import wt.units.UnitFormatException;
import wt.util.WTContext;
import wt.util.WTMessage;
import wt.util.WTStandardDateFormat;
import wt.util.WrappedTimestamp;

public class DataTypesUtility {

  /**
   * Receives the unit errors that the non-throwing formatters swallow before returning "" or null,
   * and trace output from the generic toString fallbacks.
   */
  private static final Logger logger = LogR.getLogger(DataTypesUtility.class.getName());

  /**
   * Bundle read by toBoolean, toString(Boolean) and toDisplayDataType; its keys "0" and "1" hold
   * the text written for true and for false.
   */
  private static final String RESOURCE = "com.lorlevik.core.meta.common.commonResource";

  /**
   * Separator between number and units in toFloatingPointWithUnits; a tab is also looked for when
   * the input has no space.
   */
  private static final String UNITS_SEPARATOR = " ";

  /**
   * Compares the trimmed text, ignoring case, with the localized true text (key "0"), the
   * localized "True" and the literal "True", then the matching false texts. Anything else gives
   * null, not false, so callers can tell unknown text from false. True is tested first, so text
   * matching both sets gives true. A missing key makes getString throw MissingResourceException.
   */
  public static Boolean toBoolean(String value, Locale locale) {
    if (value == null || value.trim().equals("")) {
      return null;
    }
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    ResourceBundle rb = ResourceBundle.getBundle(RESOURCE, locale);
    String trimmed = value.trim();
    if (trimmed.equalsIgnoreCase(rb.getString("0")) || trimmed.equalsIgnoreCase(rb.getString("True")) || trimmed.equalsIgnoreCase("True")) {
      return true;
    } else if (trimmed.equalsIgnoreCase(rb.getString("1")) || trimmed.equalsIgnoreCase(rb.getString("False")) || trimmed.equalsIgnoreCase("False")) {
      return false;
    }
    return null;
  }

  /**
   * Writes the same key "0" or "1" text that toBoolean tests first, so the output parses back in
   * the same locale.
   */
  public static String toString(Boolean bool, Locale locale) {
    if (bool == null)
      return "";
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    ResourceBundle rb = ResourceBundle.getBundle(RESOURCE, locale);
    if (bool.equals(Boolean.TRUE)) {
      return rb.getString("0");
    }
    return rb.getString("1");
  }

  /**
   * NumericToolkit parses the text with its flag false, as ratios do, while toLong passes true.
   * The stored precision is whatever countSigFigs counts in the same input text.
   */
  public static FloatingPoint toFloatingPoint(String value, Locale locale) throws ParseException {
    if (value == null || value.trim().equals(""))
      return null;
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    return new FloatingPoint(NumericToolkit.toNumber(value, false, locale).doubleValue(), NumericToolkit.countSigFigs(value, locale));
  }

  /**
   * Takes the display precision from the value itself, so the value must be non-null here:
   * getPrecision runs before the null check in the delegate.
   */
  public static String toString(FloatingPoint value, Locale locale) {
    return toString(value, value.getPrecision(), locale);
  }

  /**
   * The display precision goes to doubleToString as given; the value's own precision is not
   * consulted here.
   */
  public static String toString(FloatingPoint value, int displayPrecision, Locale locale) {
    if (value == null)
      return "";
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    return NumericToolkit.doubleToString(value.getValue(), displayPrecision, locale);
  }

  /**
   * A bare number such as "12.5" has displayUnits appended, so it becomes "12.5 mm" and is read in
   * those units. Input with its own units is parsed as written and is then formatted into
   * displayUnits only as a test, so units that cannot convert raise IncompatibleUnitsException.
   * The returned value keeps its parsed units and is not converted.
   */
  public static FloatingPointWithUnits toFloatingPointWithUnits(String floatingPointWithUnitsString, String displayUnits, Locale locale) throws ParseException, UnitFormatException, IncompatibleUnitsException {
    if (floatingPointWithUnitsString == null)
      return null;
    String trimmed = floatingPointWithUnitsString.trim();
    if (trimmed.length() == 0)
      return null;
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    // Cleared only when displayUnits were appended; in that case the parsed units already equal
    // the display units and the conversion test is skipped.
    boolean modelUnitsIsNotSep = true;

    // Only whether a separator exists matters here; a third token is rejected by the two-argument
    // overload.
    int indexOf = trimmed.indexOf(UNITS_SEPARATOR);
    if (indexOf < 0) {
      indexOf = trimmed.indexOf("\t");
    }

    /*
     * If no units separator can be found then this may just be a floating point value; append the display units to it.
     */
    if (indexOf < 0) {
      // A value counts as a bare number only if it starts with a digit, optionally after the
      // locale minus sign, or starts with the decimal separator. "-5" gives signInt 1 and a digit
      // at index 1, so units are appended. "$5" or "-.5" are left as they are for the symbol
      // handling below. A lone "-" fails the length test.
      char sign = new DecimalFormatSymbols(locale).getMinusSign();
      char pnt = new DecimalFormatSymbols(locale).getDecimalSeparator();
      int signInt = (trimmed.charAt(0) == sign) ? 1 : 0;
      if ((trimmed.length() > signInt && Character.isDigit(trimmed.charAt(0 + signInt))) || trimmed.charAt(0) == pnt) {
        trimmed = trimmed + UNITS_SEPARATOR + displayUnits;
        modelUnitsIsNotSep = false;
      }

    }
    // Delegates to the two-argument parser, which throws ParseException for malformed text.
    FloatingPointWithUnits fpwu = toFloatingPointWithUnits(trimmed, locale);
    // checks that the parsed units can be shown in the display units
    if (modelUnitsIsNotSep)
      toString(fpwu, displayUnits, locale);
    return fpwu;
  }

  /**
   * Create a new FloatingPointWithUnits based on it's localized presentation.
   * 
   * @throws ParseException
   * @throws UnitFormatException
   */

  public static FloatingPointWithUnits toFloatingPointWithUnits(String floatingPointWithUnitsString, Locale locale) throws ParseException, UnitFormatException {
    // Accepts one or two whitespace-separated tokens, number then units, and throws ParseException
    // at the third token's text if there are more. Leading non-digit characters on the number
    // token are split off as a symbol: "$12.50" gives symbol "$" and value "12.50", and "-$5"
    // gives symbol "$" and value "-5".
    if (floatingPointWithUnitsString == null || floatingPointWithUnitsString.trim().equals(""))
      return null;
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    String input = floatingPointWithUnitsString;
    // The default StringTokenizer delimiters are space, tab, newline, carriage return and form
    // feed, so runs of whitespace count as one separator.
    StringTokenizer st = new StringTokenizer(input);
    String tokenOne = st.nextToken();
    String units = "";
    if (st.hasMoreTokens()) {
      units = st.nextToken();
      if (st.hasMoreTokens()) {
        throw new ParseException(input, input.indexOf(st.nextToken()));
      }
    }
    String unitSymbol = units;

    DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
    char sign = dfs.getMinusSign();
    char pnt = dfs.getDecimalSeparator();
    boolean neg = tokenOne.charAt(0) == sign;
    String sgn = neg ? String.valueOf(sign) : "";
    // A minus sign with nothing after it cannot hold digits, so it fails at position 1.
    if (neg && tokenOne.length() == 1) {

      throw new ParseException(input, 1);
    }

    int idx = neg ? 1 : 0;
    int i;
    // Stops at the first digit or decimal separator. The bound leaves the last character untested,
    // so i never passes length - 1.
    for (i = idx; i < tokenOne.length() - 1; ++i) {
      if (Character.isDigit(tokenOne.charAt(i)) || tokenOne.charAt(i) == pnt) {
        break;
      }
    }

    // Set when leading non-numeric text was split off. If that text then does not resolve to
    // currency, the input is rejected in the else branch instead of being read as a plain number.
    boolean isCurrence = false;

    // With two tokens and a non-numeric first one, the tokens swap: "USD 12" gives symbol "USD"
    // and value "12". With one token, the prefix is cut: "$12" gives symbol "$" and value "12".
    // The minus sign stays with the value.
    if (i - idx > 0) {
      isCurrence = true;
      if (units.length() > 0) {
        unitSymbol = tokenOne.substring(idx);// symbol/units
        tokenOne = sgn + units;// the value
      } else {
        unitSymbol = tokenOne.substring(idx, i);// symbol/units
        tokenOne = sgn + tokenOne.substring(i);// the value

      }
    }

    // Map localized currency symbols to their currency codes.
    if(unitSymbol.equals(Currency.getInstance("USD").getSymbol(locale)))
    {
      unitSymbol = "USD";
    }
    else if(unitSymbol.equals(Currency.getInstance("EUR").getSymbol(locale)))
    {
      unitSymbol = "EUR";
    }
    else if(unitSymbol.equals(Currency.getInstance("GBP").getSymbol(locale)))
    {
      unitSymbol = "GBP";
    }
    else if(unitSymbol.equals(Currency.getInstance("JPY").getSymbol(locale)))
    {
      unitSymbol = "JPY";
    }
    else if (unitSymbol.equals(Currency.getInstance("CNY").getSymbol(locale)))
    {
      unitSymbol = "CNY";
    }
    else if (unitSymbol.equals(Currency.getInstance("CHF").getSymbol(locale)))
    {
      unitSymbol = "CHF";
    }
    else if (unitSymbol.equals(Currency.getInstance("KRW").getSymbol(locale)))
    {
      unitSymbol = "KRW";
    }
    // The currency path runs only when a Unit built from the resolved symbol reports its units as
    // "USD". Every other symbol takes the plain-number branch, or is rejected when it came from
    // leading characters.
    if ("USD".equals(new Unit(1.0d, unitSymbol).getUnits())) {

      // test localized data. check for number parse exceptions.
      // this should be ok as an incorrect currency symbol might
      // simply mean it's not a currency,
      // but an incorrect number is a true parse error.
      NumericToolkit.toNumber(tokenOne, false, locale);

      // Significant figures come from the bare number text, so the currency symbol does not count
      // toward the precision.
      int sig = NumericToolkit.countSigFigs(tokenOne, locale);

      NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
      // When NumericToolkit disables grouping, any grouping separator in the raw input is a parse
      // error at its index. For example, "1,000" in an English locale fails at index 1 instead of
      // being accepted by the currency format.
      if (!NumericToolkit.GROUPING_SEPARATOR_ENABLED) {
        DecimalFormatSymbols dfs2 = new DecimalFormatSymbols(locale);
        String sym = "" + dfs2.getGroupingSeparator();
        if (sym.length() > 0) {
          int index = input.indexOf(sym);
          if (index >= 0) {
            throw new ParseException(input, index);
          }
        }
      }

      // The format's symbol and fraction digits then follow the resolved code; a code that is not
      // ISO 4217 makes getInstance throw IllegalArgumentException.
      Currency c = Currency.getInstance(unitSymbol);
      nf.setCurrency(c);
      // A negative pattern in parentheses is rewritten to a leading minus with no closing
      // parenthesis, so "-" plus symbol plus number parses. getValue applies the same rewrite,
      // which keeps printed values readable.
      if (nf instanceof DecimalFormat) {
        plainSpaces((DecimalFormat) nf);
        String nPrefix = ((DecimalFormat) nf).getNegativePrefix();
        if (nPrefix.startsWith("(")) {
          ((DecimalFormat) nf).setNegativePrefix(String.valueOf(new DecimalFormatSymbols(locale).getMinusSign()) + nPrefix.substring(1));
        }
        String nPostfix = ((DecimalFormat) nf).getNegativeSuffix();
        if (nPostfix.endsWith(")")) {
          ((DecimalFormat) nf).setNegativeSuffix(nPostfix.substring(0, nPostfix.length() - 1));
        }
      }
      // Try several forms of the value, with and without the currency symbol, until one of them parses.
      try {
        // First tries the whole input as typed. NumberFormat.parse(String) accepts a match at the
        // start of the text and ignores anything trailing, so only a failure at the start moves
        // on.
        return new FloatingPointWithUnits(new Unit(nf.parse(input).doubleValue(), sig, unitSymbol));
      } catch (Exception e) {
        // try the value without the symbol next
      }
      try {
        // Tries the bare number next, then three decorated forms in turn: number, space and
        // symbol; symbol then number; symbol, space and number.
        return new FloatingPointWithUnits(new Unit(nf.parse(tokenOne).doubleValue(), sig, unitSymbol));
      } catch (Exception e) {
        // The space here is a plain space, which matches because plainSpaces has already replaced
        // no-break spaces in the format's affixes.
        try {
          // value followed by a space and the currency symbol
          return new FloatingPointWithUnits(new Unit(nf.parse(tokenOne + " " + c.getSymbol(locale)).doubleValue(), sig, unitSymbol));
        } catch (Exception e2) {
          // try the currency symbol as prefix next
        }
        // The minus sign moves in front of the symbol: value "-5" becomes minus, symbol, "5".
        try {
          String pre = c.getSymbol(locale);
          String tokenOneTmp = tokenOne;
          if (neg) {
            pre = String.valueOf(sign) + pre;
            tokenOneTmp = tokenOneTmp.substring(1);
          }
          String str = pre + tokenOneTmp;
          return new FloatingPointWithUnits(new Unit(nf.parse(str).doubleValue(), sig, unitSymbol));
        } catch (Exception e3) {
          // finally try the currency symbol and a space as prefix; its failure is thrown
        }
        // Last attempt; its ParseException, or any other exception from parse or Unit, reaches the
        // caller.
        String pre = c.getSymbol(locale) + " ";
        String tkonOneTmp = tokenOne;
        if (neg) {
          pre = String.valueOf(sign) + pre;
          tkonOneTmp = tkonOneTmp.substring(1);
        }
        String str = pre + tkonOneTmp;
        return new FloatingPointWithUnits(new Unit(nf.parse(str).doubleValue(), sig, unitSymbol));
      }
    } else {
      // For example, "abc12" splits into symbol "abc", which is not currency, and fails at index
      // 0, or at index 1 when a minus sign came first.
      if (isCurrence) {
        // leading non-numeric characters that are not a currency symbol
        throw new ParseException(input, neg ? 1 : 0);
      }
      // Plain numbers keep their unit token as given: "12.5 mm" gives value 12.5 in "mm", and a
      // single token gives empty units.
      return new FloatingPointWithUnits(new Unit(NumericToolkit.toNumber(tokenOne, false, locale).doubleValue(), NumericToolkit.countSigFigs(tokenOne, locale), units));
    }
  }

  /**
   * Locale data that join number and currency symbol with a no-break space (as the JDK's CLDR data
   * do, e.g. German "12,50 €") get a plain space, so that the amount typed, and the one shown, parse.
   */
  private static void plainSpaces(DecimalFormat df) {
    // All four affixes are changed because parsing matches both the positive and the negative
    // patterns.
    df.setPositivePrefix(df.getPositivePrefix().replace('\u00a0', ' '));
    df.setPositiveSuffix(df.getPositiveSuffix().replace('\u00a0', ' '));
    df.setNegativePrefix(df.getNegativePrefix().replace('\u00a0', ' '));
    df.setNegativeSuffix(df.getNegativeSuffix().replace('\u00a0', ' '));
  }

  /**
   * Get the localized presentation of the FloatingPointWithUnits.
   */
  public static String toString(FloatingPointWithUnits fpwu, Locale locale) {
    // Formats in the value's own units and precision; unit errors are logged and turned into "" so
    // callers never see them.
    if (fpwu == null)
      return "";
    try {
      return toString(fpwu, (String) null, getDisplayPrecision(fpwu, null), locale);
    } catch (UnitFormatException e) {
      logger.error(e.getLocalizedMessage(), e);
    } catch (IncompatibleUnitsException e) {
      logger.error(e.getLocalizedMessage(), e);
    }
    return "";
  }

  public static String toString(FloatingPointWithUnits fpwu, int displayPrecision, Locale locale) {
    if (fpwu == null)
      return "";
    try {
      return toString(fpwu, (String) null, displayPrecision, locale);
    } catch (UnitFormatException e) {
      logger.error(e.getLocalizedMessage(), e);
    } catch (IncompatibleUnitsException e) {
      logger.error(e.getLocalizedMessage(), e);
    }
    return "";
  }


  /**
   * Get the localized presentation of the FloatingPointWithUnits in the specified display units.
   * 
   * @throws IncompatibleUnitsException
   * @throws UnitFormatException
   */
  public static String toString(FloatingPointWithUnits fpwu, String displayUnits, Locale locale) throws UnitFormatException, IncompatibleUnitsException {
    if (fpwu == null)
      return "";
    // The precision comes from getDisplayPrecision in the display units, not straight from the
    // value.
    return toString(fpwu, displayUnits, getDisplayPrecision(fpwu, displayUnits), locale);
  }
  /**
   * When displayUnits is null it is set to the model units before getValue. Only "USD" model units
   * omit the unit suffix, since the currency format already shows the symbol. Others print as
   * "12.5 mm", and empty units add no trailing space.
   */
  public static String toString(FloatingPointWithUnits fpwu, String displayUnits, int displayPrecision, Locale locale) throws UnitFormatException, IncompatibleUnitsException {
    if (fpwu == null)
      return "";
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    String modelUnits = fpwu.getUnits();
    if (displayUnits == null) {
      displayUnits = modelUnits;
    }
    StringBuilder sb = new StringBuilder();
    boolean isCurrency = "USD".equals(modelUnits);
    if (isCurrency) {
      sb.append(getValue(fpwu, displayUnits, displayPrecision, locale));
    } else {
      sb.append(getValue(fpwu, displayUnits, displayPrecision, locale));
      if (displayUnits != null && !displayUnits.isEmpty()) {
        sb.append(" ").append(displayUnits);
      }
    }
    return sb.toString();
  }

  /**
   * Get the numeric value from the specified presentation of the FloatingPointWithUnits.
   */
  public static String getValue(FloatingPointWithUnits fpwu, Locale locale) {
    if (fpwu == null)
      return "";
    try {
      return getValue(fpwu, null, getDisplayPrecision(fpwu, null), locale);
    } catch (UnitFormatException e) {
      logger.error(e.getLocalizedMessage(), e);
    } catch (IncompatibleUnitsException e) {
      logger.error(e.getLocalizedMessage(), e);
    }
    return "";
  }
  /**
   * Get the displayPrecision for a FloatingPointWithUnits from its precision, converted to the display units if given.
   */

  public static int getDisplayPrecision(FloatingPointWithUnits fpwu, String displayUnits) throws UnitFormatException, IncompatibleUnitsException {
    // Returns -1 for null. Without display units it returns the value's precision. Otherwise it
    // returns the significant figures of a Unit built from 1.0, that precision and the display
    // units.
    if (fpwu == null)
      return -1;
    else if (displayUnits == null) {
      return fpwu.getPrecision();
    } else {
      Unit unit = new Unit(1.0, fpwu.getPrecision(), displayUnits);
      return unit.getSigFigs();
    }
  }

  /**
   * Get the numeric value from the specified presentation of the FloatingPointWithUnits.
   */
  public static String getValue(FloatingPointWithUnits fpwu, int displayPrecision, Locale locale) {
    if (fpwu == null)
      return "";
    try {
      return getValue(fpwu, null, displayPrecision, locale);
    } catch (UnitFormatException e) {
      logger.error(e.getLocalizedMessage(), e);
    } catch (IncompatibleUnitsException e) {
      logger.error(e.getLocalizedMessage(), e);
    }
    return "";
  }

  /**
   * Get the numeric value from the specified presentation of the FloatingPointWithUnits.
   * 
   * @throws IncompatibleUnitsException
   * @throws UnitFormatException
   */
  public static String getValue(FloatingPointWithUnits fpwu, String displayUnits, Locale locale) throws UnitFormatException, IncompatibleUnitsException {
    // A null fpwu still gives "": getDisplayPrecision returns -1 and the delegate checks for null.
    return getValue(fpwu, displayUnits, getDisplayPrecision(fpwu, displayUnits), locale);
  }

  /**
   * Converts to displayUnits through Unit.convert when they are given. The currency decision rests
   * only on the model units being "USD".
   */
  public static String getValue(FloatingPointWithUnits fpwu, String displayUnits, int displayPrecision, Locale locale) throws UnitFormatException, IncompatibleUnitsException {
    if (fpwu == null)
      return "";
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    double value = displayUnits == null ? fpwu.getValue() : new Unit(fpwu.getValue(), fpwu.getPrecision(), fpwu.getUnits()).convert(displayUnits);
    String modelUnits = fpwu.getUnits();
    boolean isCurrency = "USD".equals(modelUnits);
    if (isCurrency) {
      if (displayUnits == null) {
        displayUnits = modelUnits;
      }
      NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
      // Grouping follows the same NumericToolkit flag under which parsing rejects grouping
      // separators, so printed amounts parse back.
      nf.setGroupingUsed(NumericToolkit.GROUPING_SEPARATOR_ENABLED);
      // Here displayUnits must be an ISO 4217 code, or getInstance throws
      // IllegalArgumentException.
      Currency c = Currency.getInstance(displayUnits);
      boolean usePresetDecimalPrecision = false;
      // A precision of zero or less uses MAX_SIG_FIGS as the ceiling but keeps the currency's
      // default minimum fraction digits, so no trailing zeros are forced. Larger precisions are
      // capped at MAX_SIG_FIGS.
      if (displayPrecision <= 0) {
        displayPrecision = FloatingPoint.MAX_SIG_FIGS;
        usePresetDecimalPrecision = true;
      } else if (displayPrecision > FloatingPoint.MAX_SIG_FIGS) {
        displayPrecision = FloatingPoint.MAX_SIG_FIGS;
      }
      int defaultCurrencyDecimalPrecision = c.getDefaultFractionDigits();
      // Fraction digits are the precision minus the integer digit count from ceil(log10(value)),
      // but never fewer than the currency default. At precision 3 with two default digits, 1234.5
      // gives 3 - 4 = -1, so 2 digits and 1,234.50. The value 0.0123 gives 3 - (-1) = 4 digits and
      // 0.0123.
      int currentlyNeededDecimalPrecision = displayPrecision - (int) (Math.round(Math.ceil(Math.log(value) / Math.log(10.0))));
      int decimalDigits = Math.max(defaultCurrencyDecimalPrecision, currentlyNeededDecimalPrecision);
      nf.setCurrency(c);
      nf.setMinimumFractionDigits(usePresetDecimalPrecision ? defaultCurrencyDecimalPrecision : decimalDigits);
      nf.setMaximumFractionDigits(decimalDigits);

      // Same no-break space and parenthesis changes as in parsing, so formatted negatives use a
      // leading minus that the parser accepts.
      if (nf instanceof DecimalFormat) {
        plainSpaces((DecimalFormat) nf);
        String nPrefix = ((DecimalFormat) nf).getNegativePrefix();
        if (nPrefix.startsWith("(")) {
          ((DecimalFormat) nf).setNegativePrefix(String.valueOf(new DecimalFormatSymbols(locale).getMinusSign()) + nPrefix.substring(1));
        }
        String nPostfix = ((DecimalFormat) nf).getNegativeSuffix();
        if (nPostfix.endsWith(")")) {
          ((DecimalFormat) nf).setNegativeSuffix(nPostfix.substring(0, nPostfix.length() - 1));
        }
      }
      return nf.format(value);
    } else {
      // Non-currency values go to doubleToString with the precision unchanged, including zero or
      // negative values.
      return NumericToolkit.doubleToString(value, displayPrecision, locale);
    }

  }

  /**
   * Passes true to toNumber, and the cast requires toNumber to return a Long for that flag.
   */
  public static Long toLong(String value, Locale locale) throws ParseException {
    if (value == null || value.trim().equals(""))
      return null;
    if (locale == null) {
      locale = WTContext.getContext().getLocale();
    }
    return (Long) NumericToolkit.toNumber(value, true, locale);
  }

  /**
   * Uses the locale's number format with grouping, so 1234567 prints as "1,234,567" in an English
   * locale.
   */
  public static String toString(Long value, Locale locale) {
    if (value == null)
      return "";
    if (locale == null) {
      locale = WTContext.getContext().getLocale();
    }

    NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
    return numberFormat.format(value.longValue());
  }

  /**
   * java.sql.Date.valueOf accepts only the yyyy-[m]m-[d]d form and throws IllegalArgumentException
   * otherwise; the locale plays no part in parsing.
   */
  public static Date toDate(String value, Locale locale) {
    if (value == null || value.trim().equals(""))
      return null;
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    return java.sql.Date.valueOf(value);
  }

  public static Object toRichText(String value, Locale locale) {
    if (value == null || value.trim().equals(""))
      return null;
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    return null;
  }

  public static Timestamp toTimestamp(String value, Locale locale) {
    return toTimestamp(value, (String) null, locale);
  }

  /**
   * Returns null instead of throwing on any failure. Parsing is strict: lenient mode is off, so
   * out-of-range fields fail, and the ParsePosition check rejects text left over after a complete
   * match. The text is read as wall-clock time in the given or context time zone.
   */
  public static Timestamp toTimestamp(String value, String format, Locale locale, TimeZone timeZone) {
    if (value == null || value.trim().equals(""))
      return null;
    if (locale == null)
      locale = WTContext.getContext().getLocale();

    if (timeZone == null) {
      timeZone = WTContext.getContext().getTimeZone();
    }

    // With no format, the pattern comes from message key "25" of wt.util.utilResource in the given
    // locale.
    if (format == null || format.trim().equals("")) {
      format = WTMessage.getLocalizedMessage("wt.util.utilResource", "25", null, locale);
    }

    SimpleDateFormat df = new SimpleDateFormat(format, locale);
    df.setTimeZone(timeZone);
    df.setLenient(false);
    String trimmed = value.trim();
    ParsePosition pos = new ParsePosition(0);
    java.util.Date truncatedDate = df.parse(trimmed, pos);
    if (truncatedDate == null || pos.getIndex() != trimmed.length()) {
      return null;
    } else {
      return new Timestamp(truncatedDate.getTime());
    }
  }

  public static Timestamp toTimestamp(String value, String format, Locale locale) {
    return toTimestamp(value, format, locale, null);
  }

  public static String toString(Timestamp value, Locale locale) {
    return toString(value, null, locale);
  }

  public static String toString(Timestamp value, String format, Locale locale) {
    return toString(value, format, locale, null);
  }

  /**
   * Formats a fresh WrappedTimestamp, so the caller's Timestamp is left as it was. Setting the
   * nanos to zero drops every fraction of a second, milliseconds included.
   */
  public static String toString(Timestamp value, String format, Locale locale, TimeZone timeZone) {
    if (value == null)
      return "";
     if (locale == null)
      locale = WTContext.getContext().getLocale();

    if (timeZone == null) {
      timeZone = WTContext.getContext().getTimeZone();
    }
    WrappedTimestamp timestamp = new WrappedTimestamp();
    timestamp.setTime(value.getTime());
    timestamp.setNanos(0);

    // With no format, WTStandardDateFormat gets the number 25, the same number toTimestamp uses as
    // its default message key.
    if (format == null || format.equals("")) {
      return WTStandardDateFormat.format(timestamp, 25, locale, timeZone);
    } else {
      return WTStandardDateFormat.format(timestamp, format, locale, timeZone);
    }
  }

  /**
   * Needs exactly two tokens. Every character of the Ratio separator and all whitespace act as
   * delimiters, so "3 4" is accepted like the separated form. One token or more than two give
   * null, and a parse failure is logged at trace level and also gives null.
   */
  public static Ratio toRatio(String value, Locale locale) {
    if (value == null || value.trim().equals(""))
      return null;
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    String numerator = null;
    String denominator = null;

    StringTokenizer st = new StringTokenizer(value, "\t\n\r " + Ratio.getSeparator());
    numerator = st.nextToken();
    if (st.hasMoreTokens()) {
      denominator = st.nextToken();

      if (st.hasMoreTokens()) {
        return null;
      }
    } else {
      return null;
    }

    try {
      return toRatio(numerator, denominator, locale);
    } catch (ParseException e) {
      logger.trace(e.getLocalizedMessage(), e);
    }
    return null;
  }

  /**
   * Both parts are required, or the result is null. Each is parsed like a floating-point value,
   * and a ParseException reaches the caller.
   */
  public static Ratio toRatio(String numerator, String denominator, Locale locale) throws ParseException {
    if ((numerator == null || numerator.trim().equals("")) || (denominator == null || denominator.trim().equals("")))
      return null;
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    return new Ratio(NumericToolkit.toNumber(numerator, false, locale).doubleValue(), NumericToolkit.toNumber(denominator, false, locale).doubleValue());
  }

  public static String getNumerator(Ratio value, Locale locale) {
    if (value == null)
      return "";
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    return NumericToolkit.doubleToString(value.getNumerator(), locale);
  }

  public static String getDenominator(Ratio value, Locale locale) {
    if (value == null)
      return "";
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    return NumericToolkit.doubleToString(value.getDenominator(), locale);
  }

  /**
   * Joins both parts with the same separator that toRatio(String) splits on.
   */
  public static String toString(Ratio value, Locale locale) {
    if (value == null)
      return "";
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    String num = NumericToolkit.doubleToString(value.getNumerator(), locale);
    String den = NumericToolkit.doubleToString(value.getDenominator(), locale);
    return new String(num + Ratio.getSeparator() + den);
  }

  /**
   * The href is required and trimmed; the label is trimmed but may stay null, and the locale is
   * not used.
   */
  public static Hyperlink toHyperlink(String label, String href, Locale locale) {

    if (href == null || href.trim().equals(""))
      return null;

    String trimmedLabel = (label != null) ? label.trim() : null;
    return new Hyperlink(href.trim(), trimmedLabel);
  }

  public static Hyperlink toHyperlink(String value, Locale locale) {
    if (value == null || value.trim().equals(""))
      return null;
    return Hyperlink.valueOf(value.trim());
  }

  public static String toString(Hyperlink value, Locale locale) {
    if (value == null)
      return "";
    return value.toString();
  }

  public static String getLabel(Hyperlink value, Locale locale) {
    if (value == null)
      return "";
    return value.getLabel();
  }

  public static String getLink(Hyperlink value, Locale locale) {
    if (value == null)
      return "";
    return value.getLink();
  }

  /**
   * FloatingPoint and FloatingPointWithUnits keep their own precision. Float is rounded to 6
   * digits first. Double and BigDecimal get unknown precision. Every other Number becomes a Long
   * through longValue, so any fraction is truncated.
   */
  public static String toString(Number value, Locale locale) {
    if (value == null)
      return "";
    if (locale == null) {
      locale = WTContext.getContext().getLocale();
    }

    if (value instanceof FloatingPoint) {
      return toString((FloatingPoint) value, locale);
    } else if (value instanceof FloatingPointWithUnits) {
      return toString((FloatingPointWithUnits) value, locale);
    } else if (value instanceof Float) {
      FloatingPoint fpValue = toFloatingPoint((Float) value, FloatingPoint.UNKNOWN_SIG_FIGS);
      return toString(fpValue, locale);
    } else if (value instanceof Double || value instanceof BigDecimal) {
      FloatingPoint fpValue = new FloatingPoint(value.doubleValue(), FloatingPoint.UNKNOWN_SIG_FIGS);
      return toString(fpValue, locale);
    } else {
      return toString(Long.valueOf(value.longValue()), locale);
    }

  }

  /**
   * An unknown precision becomes 6. The result always carries unknown precision, whatever
   * precision was requested.
   */
  public static FloatingPoint toFloatingPoint(Float value, int precision) {
    if (precision == FloatingPoint.UNKNOWN_SIG_FIGS)
      precision = 6;

    // Widening keeps float error: 0.1f becomes 0.10000000149011612 as a double, which the round
    // trip at 6 digits turns into 0.1.
    FloatingPoint fpValue = new FloatingPoint(value.doubleValue(), FloatingPoint.UNKNOWN_SIG_FIGS);
    try {
      // Round the float's double value to the given number of digits by formatting and parsing it again.
      Number val = NumericToolkit.toNumber(toString(fpValue, precision, (Locale) null), false, (Locale) null);
      fpValue = new FloatingPoint(val.doubleValue(), FloatingPoint.UNKNOWN_SIG_FIGS);
    } catch (Exception e) {
      // On failure the unrounded widened value is returned.
      logger.error(e.getLocalizedMessage(), e);
    }

    return fpValue;
  }


  /**
   * Looks up the trimmed value itself as a bundle key; a missing key throws
   * MissingResourceException.
   */
  public static String toDisplayDataType(String value, Locale locale) {
    if (value == null)
      return null;
    if (locale == null)
      locale = WTContext.getContext().getLocale();
    ResourceBundle rb = ResourceBundle.getBundle(RESOURCE, locale);
    return rb.getString(value.trim());
  }

  /**
   * Convert DataSet to String format
   */
  public static String toString(DataSet dataSet, Locale locale) {
    // Unit errors are logged and give null here, while a null dataSet gives "".
    try {
      return toString(dataSet, null, null, locale);
    } catch (UnitFormatException e) {
      logger.error(e.getLocalizedMessage(), e);
    } catch (IncompatibleUnitsException e) {
      logger.error(e.getLocalizedMessage(), e);
    }
    return null;
  }

  /**
   * Convert DataSet to String format
   */
  public static String toString(DataSet dataSet, String displayUnits, Locale locale) throws UnitFormatException, IncompatibleUnitsException {
    return toString(dataSet, displayUnits, null, locale);
  }

  /**
   * Convert DataSet to String format
   */
  public static String toString(DataSet dataSet, Integer precision, Locale locale) {
    try {
      return toString(dataSet, null, precision, locale);
    } catch (UnitFormatException e) {
      logger.error(e.getLocalizedMessage(), e);
    } catch (IncompatibleUnitsException e) {
      logger.error(e.getLocalizedMessage(), e);
    }
    return null;
  }

  /**
   * Convert DataSet to String format
   */
  public static String toString(DataSet dataSet, String displayUnits, Integer precision, Locale locale) throws UnitFormatException, IncompatibleUnitsException {

    if (dataSet == null)
      return "";

    // Boundaries are read in pairs, each pair one interval: the even index opens with "[" or "("
    // by its inclusive flag and is followed by a comma, and the odd index closes with "]" or ")".
    // Intervals are joined by " OR ", so bounds 1, 5, 7 and 9 with flags true, false, false and
    // true give "[1,5) OR (7,9]".
    if (dataSet instanceof AnalogSet) {
      AnalogSet as = (AnalogSet) dataSet;

      StringBuilder sb = new StringBuilder();
      Comparable[] boundaries = as.getBoundaries();
      boolean[] isInclusives = as.getIsInclusive();

      for (int i = 0; i < boundaries.length; i++) {
        if (i % 2 == 0) {
          sb.append(isInclusives[i] ? "[" : "(");
        }

        sb.append(_toString(boundaries[i], displayUnits, precision, locale));

        if (i % 2 == 0) {
          sb.append(",");
        }

        if (i % 2 == 1) {
          sb.append(isInclusives[i] ? "]" : ")");
          if (i < boundaries.length - 1) {
            sb.append(" OR ");
          }
        }
      }

      return sb.toString();
    } else if (dataSet instanceof DiscreteSet) {
      // Written as "NOT[a,b]" with no space when negated; null elements give "[]". Elements are
      // formatted through _toString, so unit errors propagate.
      DiscreteSet ds = (DiscreteSet) dataSet;

      StringBuilder sb = new StringBuilder();
      if (ds.isNegated()) {
        sb.append("NOT");
      }

      sb.append("[");

      Object[] elements = ds.getElements();
      if (elements != null) {
        for (int i = 0; i < elements.length; i++) {
          sb.append(_toString(elements[i], displayUnits, precision, locale));
          if ((i + 1) < elements.length) {
            sb.append(",");
          }
        }
      }

      sb.append("]");

      return sb.toString();
    } else if (dataSet instanceof CompositeSet) {
      CompositeSet cs = (CompositeSet) dataSet;

      StringBuilder sb = new StringBuilder();
      // Recurses into both member sets with the same units and precision, for example "Union:
      // [[1,5],NOT[3]]".
      sb.append(cs.isIsUnion() ? "Union: " : "Intersection: ");

      sb.append("[");

      DataSet setA = cs.getSetA();
      sb.append(toString(setA, displayUnits, precision, locale));

      sb.append(",");

      DataSet setB = cs.getSetB();
      sb.append(toString(setB, displayUnits, precision, locale));

      sb.append("]");
      return sb.toString();

    } else {
      // Any other DataSet uses its own toString.
      return dataSet.toString();
    }
  }

  public static String toString(Object dataType, Locale locale) {
    return toString(dataType, null, null, locale);
  }
  public static String toString(Object dataType, String displayUnits, Locale locale) {
    return toString(dataType, displayUnits, null, locale);
  }
  /**
   * Tries the requested display units first. On a unit error it formats again in the model's own
   * units, and both retry branches keep the caller's precision (null in the first). A second
   * failure is logged at trace level and gives null.
   */
  public static String toString(Object dataType, String displayUnits, Integer precision, Locale locale) {
    try {
      return _toString(dataType, displayUnits, precision, locale);
    } catch (UnitFormatException e) {
      logger.trace(e.getLocalizedMessage(), e);
    } catch (IncompatibleUnitsException e) {
      logger.trace(e.getLocalizedMessage(), e);
    }
    if (precision == null) {
      try {
        return _toString(dataType, (String) null, null, locale);
      } catch (UnitFormatException ex) {
        logger.trace(ex.getLocalizedMessage(), ex);
        return null;
      } catch (IncompatibleUnitsException ex) {
        logger.trace(ex.getLocalizedMessage(), ex);
        return null;
      }
    } else {
      try {
        return _toString(dataType, (String) null, precision, locale);
      } catch (UnitFormatException ex) {
        logger.trace(ex.getLocalizedMessage(), ex);
        return null;
      } catch (IncompatibleUnitsException ex) {
        logger.trace(ex.getLocalizedMessage(), ex);
        return null;
      }
    }
  }

  /**
   * Convert DataType to String format
   * 
   * @throws IncompatibleUnitsException
   * @throws UnitFormatException 
   */
  private static String _toString(Object dataType, String displayUnits, Integer precision, Locale locale) throws UnitFormatException, IncompatibleUnitsException {
    // Checks types in a fixed order. Ratio, Hyperlink, Long and Timestamp ignore units and
    // precision. A CalculatableDatatype is unwrapped and dispatched again with the same arguments,
    // and any other object uses its own toString.
    if (dataType == null) {
      return "";
    }

    if (locale == null) {
      locale = WTContext.getContext().getLocale();
    }

    if (dataType instanceof Boolean) {
      return toString((Boolean) dataType, locale);
    } else if (dataType instanceof FloatingPoint) {
      if (precision == null) {
        return toString((FloatingPoint) dataType, locale);
      } else {
        return toString((FloatingPoint) dataType, precision.intValue(), locale);
      }
    } else if (dataType instanceof FloatingPointWithUnits) {
      if (precision == null) {
        return toString((FloatingPointWithUnits) dataType, displayUnits, locale);
      } else {
        return toString((FloatingPointWithUnits) dataType, displayUnits, precision.intValue(), locale);
      }
    } else if (dataType instanceof Long) {
      return toString((Long) dataType, locale);
    } else if (dataType instanceof Timestamp) {
      return toString((Timestamp) dataType, locale);
    } else if (dataType instanceof Ratio) {
      return toString((Ratio) dataType, locale);
    } else if (dataType instanceof Hyperlink) {
      return toString((Hyperlink) dataType, locale);
    } else if (dataType instanceof CalculatableDatatype) {
      return _toString(((CalculatableDatatype) dataType).getCalculatableValue(), displayUnits, precision, locale);
    } else {
      return dataType.toString();
    }

  }

  /**
   * Doubles every backslash first and then puts a backslash before every comma, in that order so
   * the backslashes added before commas are not doubled. For example, a\b,c becomes a\\b\,c. The
   * -1 limit keeps empty trailing parts, so a trailing backslash or comma survives.
   */
  private static String escape(String value) {

    String splits[] = value.split("\\\\", -1);
    if (splits.length > 1) {
      StringBuilder s = new StringBuilder(value.length() * 2);
      for (int i = 0; i < splits.length; i++) {
        if (i != 0) {
          s.append('\\').append('\\');
        }
        s.append(splits[i]);
      }
      value = s.toString();
    }

    splits = value.split(",", -1);
    if (splits.length == 1) {
      return value;
    }

    StringBuilder s = new StringBuilder(value.length() * 2);
    for (int i = 0; i < splits.length; i++) {
      if (i != 0) {
        s.append('\\').append(',');
      }
      s.append(splits[i]);
    }

    return s.toString();

  }

  /**
   * Undoes escape in the opposite order: each backslash-comma becomes a comma, then each double
   * backslash becomes one. For example, a\\b\,c becomes a\b,c.
   */
  private static String unescape(String value) {

    String splits[] = value.split("\\\\,", -1);
    if (splits.length > 1) {
      StringBuilder s = new StringBuilder(value.length());
      for (int i = 0; i < splits.length; i++) {
        if (i != 0) {
          s.append(',');
        }
        s.append(splits[i]);
      }
      value = s.toString();
    }

    splits = value.split("\\\\\\\\", -1);
    if (splits.length == 1) {
      return value;
    }

    StringBuilder s = new StringBuilder(value.length());
    for (int i = 0; i < splits.length; i++) {
      if (i != 0) {
        s.append('\\');
      }
      s.append(splits[i]);
    }
    return s.toString();
  }

  /**
   * Joins the escaped values with " , ".
   */
  public static String combine(final String[] values) {
    // Values are joined by " , " with the spaces, and escape touches only commas and backslashes.
    // So {"a,b","c"} gives "a\,b , c", and a value containing " , " keeps an escaped comma that
    // split does not cut at.
    if (values == null || values.length == 0) {
      return "";
    }
    // The buffer size is only estimated from the first value's length.
    int length = values[0] == null ? 0 : values[0].length();
    StringBuilder sb = new StringBuilder(values.length * length * 2);
    for (int i = 0; i < values.length; ++i) {
      if (i != 0) {
        sb.append(" , ");
      }
      sb.append(escape(values[i]));
    }
    return sb.toString();
  }

  /**
   * Splits a string made by combine back into its unescaped values.
   */
  public static String[] split(final String value) {
    // Empty input gives no elements, so combine of {""} returns "" and splits back to an empty
    // array, not to {""}.
    if (value == null || value.length() == 0) {
      return new String[0];
    }
    // The -1 limit keeps empty trailing values, so "a , " splits into "a" and "".
    String[] l = value.split(" , ", -1);
    for (int i = 0; i < l.length; i++) {
      l[i] = unescape(l[i]);
    }
    return l;
  }

  /**
   * Convert LocalizedString to String format
   */
  public static String toString(LocalizedString localizedString, Locale locale) {
    if (localizedString == null) {
      return "";
    }

    if (locale == null) {
      locale = WTContext.getContext().getLocale();
    }

    // The text returned is whatever the LocalizedString holds for the given or context locale.
    return localizedString.getValue(locale);
  }


}
