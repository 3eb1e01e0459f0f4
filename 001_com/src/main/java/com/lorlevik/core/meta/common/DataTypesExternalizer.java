package com.lorlevik.core.meta.common;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.vecmath.Matrix4d;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.services.ServiceProviderHelper;
import wt.units.FloatingPointWithUnits;
import wt.units.Unit;
import wt.util.ClassCache;
import wt.util.WTException;

/**
 * Converts datatype values to and from strings of the form "DATA|className|form", e.g. Long 7 as
 * "DATA|java.lang.Long|7". Identifiers use their own form without the prefix, and null is "NULL".
 */
public class DataTypesExternalizer {

    private static final Logger LOGGER = LogR.getLogger(DataTypesExternalizer.class.getName());

    private static final String COMMA = ",";
    /*
     * NULL. Represents null object.
     */
    private static final String NULL_VALUE = "NULL";

    private static final String DATATYPE_PROTOCOL = "DATA";
    public static final String PROTOCOL_SEPARATOR = "|";
    public static final String DATATYPE_PROTOCOL_AND_SEPARATOR = DATATYPE_PROTOCOL + PROTOCOL_SEPARATOR;

    private static final RichTextHelper RICH_TEXT_HELPER;
    private static final BigStringHelper BIG_STRING_HELPER;
    private static final int INITIAL_STRING_WRITER_BUFFER_SIZE = 64;

    static {
        try {
            // Both helpers are loaded by class name during class initialization. Any failure
            // aborts initialization, and every later use of this class then fails with
            // NoClassDefFoundError.
            RICH_TEXT_HELPER = (RichTextHelper) ClassCache.getClass("com.lorlevik.core.lwc.server.RichTextHelperImplementation").newInstance();
            BIG_STRING_HELPER = (BigStringHelper) ClassCache.getClass("com.lorlevik.core.lwc.server.BigStringHelperImplementation").newInstance();
        } catch (Throwable t) {
            final String msg = "Error initializing " + DataTypesExternalizer.class.getName();
            LOGGER.error(msg, t);
            throw new ExceptionInInitializerError(t);
        }
    }

    /*
     * synchronized cache of classes keyed by class name
     */
    protected static final Map cache = Collections.synchronizedMap(new HashMap());

    /**
     * @param obj Dataype object to create external form of.<br><br>
     *<br>
     *@return external form as a String.<br><br>
     *<br>
     *<br>
     * Attention: this method always returns a String!!!  The String returned might be "NULL", for example.
     */
    public static String toExternalForm(final Object obj) {

        // fromExternalForm turns exactly this text back into null.
        String returnValue = NULL_VALUE;
        if (obj == null) {
            return returnValue;
        }

        // Identifiers are written without the "DATA|" prefix, and fromExternalForm relies on that
        // missing prefix to send the string to the IdentifierFactory.
        if (obj instanceof Identifier) {
            returnValue = ((Identifier) obj).toExternalForm();

        } else {

            try {
                final StringWriter sw = new StringWriter(INITIAL_STRING_WRITER_BUFFER_SIZE);
                sw.write(DATATYPE_PROTOCOL_AND_SEPARATOR);
                // The runtime class name is written and resolved again on reading. For values
                // written by the toString() fallback below, only Boolean, Integer, Long, Double,
                // String and AttributeTypeIdentifierSet parse back; for any other class
                // fromExternalForm returns the whole external string. E.g. Integer 42 becomes
                // "DATA|java.lang.Integer|42" and reads back as 42.
                sw.write(obj.getClass().getName());
                sw.write(PROTOCOL_SEPARATOR);

                if (obj instanceof DataType) {
                    DataType dataTypeObject = (DataType) obj;
                    // Read back by creating the class through its no-arg constructor and passing
                    // the text after the class name to its fromExternalForm.
                    dataTypeObject.writeExternalForm(sw);

                } else if (obj instanceof FloatingPoint) {
                    toExternalFloatingPointForm((FloatingPoint) obj, sw);

                } else if (obj instanceof FloatingPointWithUnits) {
                    toExternalFloatingPointWithUnitsForm((FloatingPointWithUnits) obj, sw);

                } else if (obj instanceof Hyperlink) {
                    Hyperlink linkObject = (Hyperlink) obj;
                    toExternalHyperlinkForm(linkObject, sw);

                } else if (obj instanceof Ratio) {
                    Ratio ratio = (Ratio) obj;
                    toExternalRatioForm(ratio, sw);

                } else if (obj instanceof NumberRange) {
                    NumberRange numberRange = (NumberRange) obj;
                    toExternalNumberRangeForm(numberRange, sw);

                } else if (obj instanceof Timestamp) {
                    Timestamp timeStamp = (Timestamp) obj;
                    toExternalTimestampForm(timeStamp, sw);

                } else if (obj instanceof Date) {
                    Date date = (Date) obj;
                    toExternalDateForm(date, sw);
                } else if (RICH_TEXT_HELPER.isRichTextObject(obj)) {
                    String richTextString = RICH_TEXT_HELPER.getRichTextString(obj);
                    sw.write(richTextString);
                } else if (BIG_STRING_HELPER.isBigStringObject(obj)) {
                    String bigString = BIG_STRING_HELPER.getBigStringString(obj);
                    sw.write(bigString);
                } else if (obj instanceof LocalizedString) {
                    LocalizedString lString = (LocalizedString) obj;
                    toExternalLocalizedStringForm(lString, sw);

                } else if (obj instanceof Matrix4d) {
                    Matrix4d matrix4dObject = (Matrix4d) obj;
                    toExternalMatrix4dForm(matrix4dObject, sw);
                    /*
                     * shouldn't throw exception for custom calculatable datatype
                     */
                } else if (obj instanceof CalculatableDatatype) {
                    CalculatableDatatype calculatableDatatype = (CalculatableDatatype) obj;
                    // Read back by passing the whole string, prefix included, to a new instance's
                    // fromExternalForm.
                    sw.write(calculatableDatatype.toExternalForm());
                } else {
                    /*
                     * some custom datatype classes will just override toString() method
                     */
                    sw.write(obj.toString());
                }

                // If writeExternalForm throws IOException, the result stays "NULL", the same as
                // for a null argument.
                returnValue = sw.toString();
            } catch (IOException e) {
                /*
                 * in theory: not possible as we are writing to String
                 */
            }
        }

        /*
         * Attention: this method always returns a String!!!  The String returned might be "NULL", for example.
         */
        return returnValue;
    }

    /**
     *@param objFloatingPointWithUnits Floating point with units object to create external form of.
     *@param writer The string writer where the external form should be written to.
     */
    public static void toExternalFloatingPointWithUnitsForm(final FloatingPointWithUnits objFloatingPointWithUnits, final StringWriter writer) {

        // Written as value|precision|units, e.g. 2.5 with precision 3 in mm is "2.5|3|mm". The
        // reader splits at the first and last "|", so the units must not contain one.
        writer.write(Double.toString(objFloatingPointWithUnits.getValue()));
        writer.write(PROTOCOL_SEPARATOR);
        writer.write(Integer.toString(objFloatingPointWithUnits.getPrecision()));
        writer.write(PROTOCOL_SEPARATOR);
        writer.write(objFloatingPointWithUnits.getUnits());
    }

    /**
     *@param objFloatingPoint Floating point object to create external form of.
     *@param writer The string writer where the external form should be written to.
     */
    public static void toExternalFloatingPointForm(final FloatingPoint objFloatingPoint, final StringWriter writer) {
        writer.write(Double.toString(objFloatingPoint.getValue()));
        writer.write(PROTOCOL_SEPARATOR);
        writer.write(Integer.toString(objFloatingPoint.getPrecision()));
    }

    /**
     *@param objLink hyperlink object to create external form of.
     *@param writer The string writer where the external form should be written to.
     */
    public static void toExternalHyperlinkForm(final Hyperlink objLink, final StringWriter writer) {

        // The reader splits at the first "|", so the link must not contain one, while the label
        // may.
        writer.write(objLink.getLink());
        writer.write(PROTOCOL_SEPARATOR);
        writer.write(objLink.getLabel());

    }

    /**
     * @param objRatio ratio object to create external form of.
     * @param writer The string writer where the external form should be written to.
     */
    public static void toExternalRatioForm(final Ratio objRatio, final StringWriter writer) {
        // E.g. 1 over 2 is written "1.0|2.0".
        writer.write(Double.toString(objRatio.getNumerator()));
        writer.write(PROTOCOL_SEPARATOR);
        writer.write(Double.toString(objRatio.getDenominator()));
    }

    /**
     * @param numberRange number range object to create external form of.
     * @param writer The string writer where the external form should be written to.
     */
    public static void toExternalNumberRangeForm(final NumberRange numberRange, final StringWriter writer) {
        // Written as rangeText|numberClassName. The reader splits at the first "|" and uses Long
        // if the class cannot be loaded.
        final Class numberClass = numberRange.getNumberClass();

        writer.write(numberRange.toString());

        /*
         * Append the number class name so the range can be parsed with the right type.
         */
        writer.write(PROTOCOL_SEPARATOR);
        writer.write(numberClass.getName());

    }

    /**
     * @param timeStamp time stamp object to create external form of.
     * @param writer The string writer where the external form should be written to.
     */
    public static void toExternalTimestampForm(final Timestamp timeStamp, final StringWriter writer) {
        // A new formatter is made per call because SimpleDateFormat instances must not be shared
        // between threads. Only milliseconds are written, so nanoseconds below that are lost. "S"
        // does not pad, e.g. 5 ms is written ".5" and parsed back as 5 ms.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        /*
         * We will always externalize/internalize this timestamp/date/calendar values in GMT. Non lwc clients should
         * convert this data using gmt timezone.
         */
        formatter.getCalendar().setTimeZone(TimeZone.getTimeZone("GMT"));
        writer.write(formatter.format(timeStamp));
    }

    /**
     * @param date date object to create external form of.
     * @param writer The string writer where the external form should be written to.
     */
    public static void toExternalDateForm(final Date date, final StringWriter writer) {
        // Written in the default time zone, as fromExternalForm reads it with Date.valueOf in the
        // default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        /*
         * A date value is a calendar day, so it is externalized in the default time zone, the same zone that
         * java.sql.Date uses for its day.
         */
        formatter.getCalendar().setTimeZone(TimeZone.getDefault());
        writer.write(formatter.format(date));
    }

    /**
     * @param lString localized string object to create external form of.
     * @param writer The string writer where the external form should be written to.
     */
    public static void toExternalLocalizedStringForm(final LocalizedString lString, final StringWriter writer) {
        /*
         * Iterate through all the locale mappings to values
         */
        final Map map = lString.getValues();
        // Only the language is written, so country and variant are dropped, and two locales with
        // the same language collapse to one entry when read back. Pairs follow the map's key
        // order, e.g. "en|Hello|de|Hallo", and values must not contain "|". An empty map writes
        // nothing.
        final Set set = map.keySet();
        final int size = set.size();
        int i = 0;
        for (final Iterator iter = set.iterator(); iter.hasNext(); i++) {
            final Locale locale = (Locale) iter.next();
            final String language = locale.getLanguage();

            /*
             * Write locale first
             */
            writer.write(language);
            writer.write(PROTOCOL_SEPARATOR);
            /*
             * Write value for indicated locale
             */
            writer.write((String) map.get(locale));

            // i counts the pairs written, so the separator goes only between pairs.
            if ((i + 1) != size) {
                /*
                 * Add separator as long as not last iteration
                 */
                writer.write(PROTOCOL_SEPARATOR);
            }
        }
    }

    /**
     * @param matrix4dObject matrix4d object to create external form of.
     * @param writer The string writer where the external form should be written to.
     */
    public static void toExternalMatrix4dForm(final Matrix4d matrix4dObject, final StringWriter writer) {
        /*
         * externalize matrix values row by row, one value by one delimited by comma
         */
        for (int row = 0; row <= 3; row++) {
            // Written row by row as 16 values with 15 commas, e.g. the identity begins
            // "1.0,0.0,0.0,0.0,0.0,1.0".
            for (int column = 0; column <= 3; column++) {
                /*
                 * Comma as delimeter is necessary for iternalizing on the server.
                 */
                writer.write(Double.toString(matrix4dObject.getElement(row, column)));
                /*
                 * No delimiter after the last element of the matrix
                 */
                if ((row != 3) || (column != 3)) {
                    writer.write(COMMA);
                }
            }
        }

    }

    /**
     * @param validStringExternalForm external form to internalize.<br><br>
     * Design notes:<br><br>
     * Formatter classes are applied on following datatypes to externalize and internalize<br>
     * Timestamp. SimpleDateFormat pattern is "yyyy-MM-dd HH:mm:ss.S"<br>
     * Date. Format is "yyyy-MM-dd"<br>
     *<br>
     *<br>
     *@return internalized object.<br><br>
     *<br>
     *<br>
     * The String representation of externaliing datatype should always have following syntax "DATA|dataTypeClass|dataTypeExternalForm".<br>
     * Where dataTypeClass - datatype class which acts as protocol for datatype representation and is used to<br>
     * internalize from that form properly. dataTypeExternalForm - datatype external form, which is a string.<br>
     * Strings without the "DATA|" prefix are treated as identifier external forms.<br>
     * If the string cannot be internalized, the string itself is returned.<br>
     */

    @SuppressWarnings("unchecked")
    public static Object fromExternalForm(final String validStringExternalForm) {

        Object returnObject = validStringExternalForm;
        try {
            /*
             * For null values
             */
            if (validStringExternalForm.equals(NULL_VALUE)) {
                // This is an exact, case-sensitive match on "NULL".
                return null;
            }

            int endIndex = 0;
            /*
             * Temp variable to store the beginning of the substring
             */
            int beginIndex = 0;

            /*
             * if string is external form of ObjectIdentifier
             */
            if (!validStringExternalForm.startsWith(DATATYPE_PROTOCOL_AND_SEPARATOR)) {

                // If the factory returns null, the input string is returned as it is.
                final Identifier objectIdentified = ((IdentifierFactory) ServiceProviderHelper.getService(IdentifierFactory.class, "default"))
                        .get(validStringExternalForm);
                if (objectIdentified != null) {
                    returnObject = objectIdentified;
                }
                return returnObject;
            }

            // The class name is the text between "DATA|" and the next "|". E.g.
            // "DATA|java.lang.String|a|b" gives the class "java.lang.String" and the form "a|b",
            // since later separators stay in the form. If no "|" follows the class name, indexOf
            // returns -1, substring throws, and the outer handler returns the input.
            beginIndex = DATATYPE_PROTOCOL_AND_SEPARATOR.length();

            /*
             * Setup the endIndex to point to the separator following dataTypeClass
             */
            endIndex = validStringExternalForm.indexOf(PROTOCOL_SEPARATOR, beginIndex);

            /*
             * obtain the string that contains class name of data type as well as protocol for its external form
             */
            final String dataTypeClass = validStringExternalForm.substring(beginIndex, endIndex);

            /*
             * Obtain the datatype class
             */
            Class dataClass = getClass(dataTypeClass);
            // An unknown class name returns the input string. getClass caches only successes, so
            // the lookup is retried on every call.
            if (dataClass == null) {
                return returnObject;
            }

            /*
             * obtain the external form of datatype
             */
            String dataTypeExternalForm = validStringExternalForm.substring(endIndex + PROTOCOL_SEPARATOR.length());

            /*
             * If it implements DataType - at least let's give one chance
             */
            if (DataType.class.isAssignableFrom(dataClass)) {
                try {
                    // The class is created through its no-arg constructor and gets only the text
                    // after the class name. Any failure is logged and control falls to the final
                    // return, which yields the input string unchanged.
                    return ((DataType) dataClass.newInstance()).fromExternalForm(dataTypeExternalForm);
                } catch (Throwable ex) {
                    LOGGER.error(ex.getLocalizedMessage(), ex);
                }

            } else if (Boolean.class.isAssignableFrom(dataClass)) {
                // Any text other than "true", ignoring case, becomes Boolean.FALSE.
                return Boolean.valueOf(dataTypeExternalForm);
            } else if (Integer.class.isAssignableFrom(dataClass)) {
                return fromExternalIntegerForm(dataTypeExternalForm);
            } else if (Long.class.isAssignableFrom(dataClass)) {
                return fromExternalLongForm(dataTypeExternalForm);
            } else if (Double.class.isAssignableFrom(dataClass)) {
                return fromExternalDoubleForm(dataTypeExternalForm);
            } else if (String.class.isAssignableFrom(dataClass)) {
                // Everything after the class name is returned, so "|" characters inside a String
                // survive a round trip.
                return dataTypeExternalForm;
            } else if (Timestamp.class.isAssignableFrom(dataClass)) {
                return fromExternalTimestampForm(dataTypeExternalForm);
            } else if (Date.class.isAssignableFrom(dataClass)) {
                // Date.valueOf reads the day in the JVM default time zone, as
                // toExternalDateForm writes it. Malformed text throws
                // IllegalArgumentException, which the outer handler catches.
                return Date.valueOf(dataTypeExternalForm);
            } else if (RICH_TEXT_HELPER.isAssignableFromRichText(dataClass)) {
                return RICH_TEXT_HELPER.createRichTextObject(dataTypeExternalForm);
            } else if (BIG_STRING_HELPER.isAssignableFromBigString(dataClass)) {
                return BIG_STRING_HELPER.createBigStringObject(dataTypeExternalForm);

            } else if (FloatingPoint.class.isAssignableFrom(dataClass)) {
                return fromExternalFloatingPointForm(dataTypeExternalForm);
            } else if (FloatingPointWithUnits.class.isAssignableFrom(dataClass)) {
                return fromExternalFloatingPointWithUnitsForm(dataTypeExternalForm);
            } else if (Hyperlink.class.isAssignableFrom(dataClass)) {
                return fromExternalHyperlinkForm(dataTypeExternalForm);
            } else if (Ratio.class.isAssignableFrom(dataClass)) {
                return fromExternalRatioForm(dataTypeExternalForm);
                /*
                 * if it is not data type and does not implement CalculatableDatatype we cannot do anything to the data
                 */
            } else if (!CalculatableDatatype.class.isAssignableFrom(dataClass)) {
                if (NumberRange.class.isAssignableFrom(dataClass)) {
                    /*
                     * Retrieve class from string representtion and than retrieve objects.
                     */
                    Class numberClass = Long.class;

                    // The form is split at its first "|", so the range text must not contain one.
                    // With no "|", startIndex is -1, the substring below throws, and the input
                    // string comes back.
                    int startIndex = dataTypeExternalForm.indexOf(PROTOCOL_SEPARATOR);
                    String clazz = dataTypeExternalForm.substring(startIndex + PROTOCOL_SEPARATOR.length());
                    try {
                        // Only ClassNotFoundException falls back to Long here. Other failures
                        // reach the outer handler.
                        numberClass = ClassCache.getClass(clazz);
                    } catch (ClassNotFoundException e) {
                        /*
                         * if exception throws simply use default number class and parse.
                         */
                        LOGGER.trace(e.getLocalizedMessage(), e);
                    }
                    return NumberRange.parseNumberRange(dataTypeExternalForm.substring(0, startIndex), numberClass);
                } else if (AttributeTypeIdentifierSet.class.isAssignableFrom(dataClass)) {
                    final AttributeTypeIdentifierSet attributeTypeIdentifierSet = new AttributeTypeIdentifierSet();

                    /*
                     * Attribute type identidier set class has toString() method which returns elements in square bracets, internalization from string
                     * should convert them since first token will have "[" leading and last "]", which are invalid tokens to parse from.
                     */
                    if (dataTypeExternalForm.startsWith("[")) {
                        // Removes the brackets from AttributeTypeIdentifierSet.toString(), e.g.
                        // "[a, b]" becomes "a, b". The tokens are trimmed below.
                        dataTypeExternalForm = dataTypeExternalForm.substring(1);
                    }
                    if (dataTypeExternalForm.endsWith("]")) {
                        dataTypeExternalForm = dataTypeExternalForm.substring(0, dataTypeExternalForm.length() - 1);
                    }

                    /*
                     * Elements of string delimted by comma
                     */
                    final StringTokenizer tokenizer = new StringTokenizer(dataTypeExternalForm, COMMA, false);

                    /*
                     * Create each identifier object from each token and add to set
                     */
                    while (tokenizer.hasMoreTokens()) {
                        final String token = tokenizer.nextToken().trim();
                        // Each element must itself be an external form. An element that cannot be
                        // parsed is added as its String, and a comma inside an element splits it.
                        final Object tokenParsed = fromExternalForm(token);
                        attributeTypeIdentifierSet.add(tokenParsed);
                    }
                    return attributeTypeIdentifierSet;
                } else if (Matrix4d.class.isAssignableFrom(dataClass)) {
                    return fromExternalMatrix4dForm(dataTypeExternalForm);
                } else {
                    if (LocalizedString.class.isAssignableFrom(dataClass)) {
                        returnObject = fromExternalLocalizedStringForm(dataTypeExternalForm);
                    }
                }

                /*
                 * if data types have implemented CalculatableDatatype
                 */
            } else {
                try {
                    // Unlike the DataType branch, this hands on the whole input, "DATA|" and class
                    // name included, so a CalculatableDatatype's fromExternalForm must strip that
                    // prefix itself. The class needs a no-arg constructor. Any failure is wrapped
                    // and then caught by the outer handler, so the caller only gets the input
                    // string back.
                    return ((CalculatableDatatype) dataClass.newInstance()).fromExternalForm(validStringExternalForm);
                } catch (Exception e) {
                    throw new WTException(e);
                }
            }
        } catch (Exception e) {
            // Every parse failure ends here, logged only at trace level, and the input comes back
            // untouched. A String result may therefore be a String value or input that could not
            // be parsed. A null input also ends here, because equals throws, and null is returned.
            LOGGER.trace(e.getLocalizedMessage(), e);
            return validStringExternalForm;
        }

        return returnObject;
    }

    /*
     * Assuming syntax: value|precision|units
     */
    public static FloatingPointWithUnits fromExternalFloatingPointWithUnitsForm(final String dataTypeExternalForm) throws Exception {

        int endIndex = 0;
        /*
         * Temp variable to store the beginning of the substring
         */
        int beginIndex = 0;
        /*
         * Setup the endIndex to point to the separator after the value, lastEndIndex to the one before the units
         */
        endIndex = dataTypeExternalForm.indexOf(PROTOCOL_SEPARATOR);
        // With "2.5|3|mm", endIndex is 3 and lastEndIndex is 5. With only one "|" both are equal,
        // and the precision substring throws.
        final int lastEndIndex = dataTypeExternalForm.lastIndexOf(PROTOCOL_SEPARATOR);

        /*
         * obtain value, precision and units
         */
        final double floatingPointValue = Double.valueOf(dataTypeExternalForm.substring(beginIndex, endIndex));
        final int precision = Integer.valueOf(dataTypeExternalForm.substring(endIndex + PROTOCOL_SEPARATOR.length(), lastEndIndex)).intValue();
        final String units = dataTypeExternalForm.substring(lastEndIndex + PROTOCOL_SEPARATOR.length());

        final Unit converUnit = new Unit(floatingPointValue, precision, units);
        final FloatingPointWithUnits floatngPointWithUnits = new FloatingPointWithUnits(converUnit);
        return floatngPointWithUnits;
    }

    /*
     * Assuming syntax: 123.45|1
     */
    public static FloatingPoint fromExternalFloatingPointForm(final String dataTypeExternalForm) {
        int endIndex = 0;
        /*
         * Setup the endIndex to point to the separator between value and precision
         */
        endIndex = dataTypeExternalForm.indexOf(PROTOCOL_SEPARATOR);

        /*
         * obtain value and precision
         */
        final double floatingPointValue = Double.valueOf(dataTypeExternalForm.substring(0, endIndex));
        // E.g. "123.45|1" gives value 123.45 and precision 1. Without "|", endIndex is -1 and
        // substring throws.
        final int precision = Integer.valueOf(dataTypeExternalForm.substring(endIndex + PROTOCOL_SEPARATOR.length())).intValue();

        final FloatingPoint floatngPoint = new FloatingPoint(floatingPointValue, precision);

        return floatngPoint;
    }

    public static Timestamp fromExternalTimestampForm(final String dataTypeExternalForm) throws ParseException {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        /*
         * We will always externalize/internalize this timestamp/date/calendar values in GMT. Non lwc clients should
         * convert this data using gmt timezone.
         */
        formatter.getCalendar().setTimeZone(TimeZone.getTimeZone("GMT"));
        // Parsed in GMT to match toExternalTimestampForm. Text that does not match throws
        // ParseException, which fromExternalForm's handler catches.
        final Timestamp timestamp = new Timestamp(formatter.parse(dataTypeExternalForm).getTime());
        return timestamp;
    }

    /*
     * Assuming syntax link|label
     */
    public static Hyperlink fromExternalHyperlinkForm(final String dataTypeExternalForm) {
        int endIndex = 0;
        /*
         * Setup the endIndex to point to the separator between link and label
         */
        endIndex = dataTypeExternalForm.indexOf(PROTOCOL_SEPARATOR);

        /*
         * obtain link and label
         */
        final String link = dataTypeExternalForm.substring(0, endIndex);
        final String description = dataTypeExternalForm.substring(endIndex + PROTOCOL_SEPARATOR.length());
        final Hyperlink objLink = new Hyperlink(link, description);
        return objLink;
    }

    /*
     * Assuming syntax 1.0|2.0
     */
    public static Ratio fromExternalRatioForm(final String dataTypeExternalForm) {
        int endIndex = 0;
        /*
         * Setup the endIndex to point to the separator between numerator and denominator
         */
        endIndex = dataTypeExternalForm.indexOf(PROTOCOL_SEPARATOR);

        /*
         * obtain numerator and denominator
         */
        final double numerator = Double.valueOf(dataTypeExternalForm.substring(0, endIndex));
        final double denominator = Double.valueOf(dataTypeExternalForm.substring(endIndex + PROTOCOL_SEPARATOR.length()));
        final Ratio ratio = new Ratio(numerator, denominator);
        return ratio;
    }

    /**
     * Asumming syntax is sixteen numbers, row by row, delimited by commas or new lines.
     */
    public static Matrix4d fromExternalMatrix4dForm(final String dataTypeExternalForm) {

        final Matrix4d objMatrix4d = new Matrix4d();

        /*
         * Replace external form's possible line delimiter
         */
        final String replacedExternal = dataTypeExternalForm.replace('\n', ',');

        /*
         * Each number is delimited by comma
         */
        final StringTokenizer tokenizer = new StringTokenizer(replacedExternal, COMMA, false);

        /*
         * Update matrix
         */
        for (int row = 0; row <= 3; row++) {
            for (int column = 0; column <= 3; column++) {
                // StringTokenizer treats consecutive delimiters as one, so a newline next to a
                // comma adds no empty token. Fewer than 16 numbers throws NoSuchElementException,
                // and numbers past 16 are ignored.
                objMatrix4d.setElement(row, column, Double.valueOf(tokenizer.nextToken()).doubleValue());
            }
        }

        return objMatrix4d;
    }

    public static LocalizedString fromExternalLocalizedStringForm(String dataTypeExternalForm) {
        /*
         * Localized string is common case of datatype which has more than one field and those fields should be separated by | token
         * 
         * e.g. lang|value|lang|value
         */
        final Map map = new HashMap();

        /*
         * Internalize
         */
        int startInd = dataTypeExternalForm.indexOf(PROTOCOL_SEPARATOR);
        // Reads language|value pairs, e.g. "en|Hello|de|Hallo" gives {en=Hello, de=Hallo}. A
        // trailing language without a value is dropped, text without "|" gives an empty map, and a
        // repeated language keeps its last value.
        while (startInd != -1) {
            Locale locale = new Locale(dataTypeExternalForm.substring(0, startInd));
            /*
             * STRIP language
             */

            dataTypeExternalForm = dataTypeExternalForm.substring(startInd + PROTOCOL_SEPARATOR.length());
            startInd = dataTypeExternalForm.indexOf(PROTOCOL_SEPARATOR);
            String value = dataTypeExternalForm;
            /*
             * Value is also striped and there might be possibility this is last iteration
             */
            if (startInd != -1) {
                value = dataTypeExternalForm.substring(0, startInd);
                dataTypeExternalForm = dataTypeExternalForm.substring(startInd + PROTOCOL_SEPARATOR.length());
                startInd = dataTypeExternalForm.indexOf(PROTOCOL_SEPARATOR);
            }
            map.put(locale, value);
        }

        final LocalizedString localizedString = new LocalizedString(map);
        return localizedString;
    }

    public static Integer fromExternalIntegerForm(final String dataTypeExternalForm) {

        return Integer.valueOf(dataTypeExternalForm);
    }

    public static Long fromExternalLongForm(final String dataTypeExternalForm) {
        return Long.valueOf(dataTypeExternalForm);
    }

    public static Double fromExternalDoubleForm(final String dataTypeExternalForm) {

        return Double.valueOf(dataTypeExternalForm);
    }

    /**
     * @param string represented in user friendly format. The string should not contain protocol information about datatype<br><br>
     * @param dataTypeClass is class name of datatype.
     * @param locale locale used to parse the string.
     *<br>
     *<br>
     *@return datatype value from string.<br><br>
     * 
     */
    public static Object fromString(final String string, final String dataTypeClass, final Locale locale) throws ParseException, WTException {

        // Unlike fromExternalForm, failures propagate to the caller, except for the identifier
        // lookup. Integer, Double and String are not converted and come back as the input string,
        // as does an unknown class name.
        Object returnObject = string;
        /*
         * Obtain the datatype class
         */
        Class dataClass = getClass(dataTypeClass);
        if (dataClass == null) {
            return returnObject;
        }

        if (Boolean.class.isAssignableFrom(dataClass)) {
            returnObject = DataTypesUtility.toBoolean(string, locale);
        } else if (Long.class.isAssignableFrom(dataClass)) {
            returnObject = DataTypesUtility.toLong(string, locale);
        } else if (Timestamp.class.isAssignableFrom(dataClass)) {
            returnObject = DataTypesUtility.toTimestamp(string, locale);
        } else if (java.sql.Date.class.isAssignableFrom(dataClass)) {
            returnObject = DataTypesUtility.toDate(string, locale);
        } else if (RICH_TEXT_HELPER.isAssignableFromRichText(dataClass)) {
            /*
             * Without locale, dependency
             */
            returnObject = RICH_TEXT_HELPER.createRichTextObject(string);
        } else if (BIG_STRING_HELPER.isAssignableFromBigString(dataClass)) {
            /*
             * Without locale, dependency
             */
            returnObject = BIG_STRING_HELPER.createBigStringObject(string);
        } else if (FloatingPoint.class.isAssignableFrom(dataClass)) {
            returnObject = DataTypesUtility.toFloatingPoint(string, locale);
        } else if (FloatingPointWithUnits.class.isAssignableFrom(dataClass)) {
            returnObject = DataTypesUtility.toFloatingPointWithUnits(string, locale);
        } else if (Hyperlink.class.isAssignableFrom(dataClass)) {
            returnObject = DataTypesUtility.toHyperlink(string, locale);
        } else if (Identifier.class.isAssignableFrom(dataClass)) {

            try {
                // Assigned directly, so a null from the factory is returned as null, while
                // fromExternalForm keeps the string in that case.
                returnObject = ((IdentifierFactory) ServiceProviderHelper.getService(IdentifierFactory.class, "default")).get(string);
            } catch (Exception e) {
                LOGGER.trace(e.getLocalizedMessage(), e);
            }
        } else if (CalculatableDatatype.class.isAssignableFrom(dataClass)) {
            try {
                returnObject = ((CalculatableDatatype) dataClass.newInstance()).valueOf(string);
            } catch (Exception ex) {
                LOGGER.error("Could  not create a new instance of this datatype " + dataClass, ex);
                throw new WTException(ex);
            }
        } else if (LocalizedString.class.isAssignableFrom(dataClass)) {
            // Uses the external language|value form rather than a locale-specific format.
            returnObject = fromExternalLocalizedStringForm(string);
        }
        return returnObject;
    }

    /**
     * @param datatype Dataype  which should be represented in user friendly string formate using Locale specific.<br><br>
     * @param locale locale used to format the value.
     *<br>
     *<br>
     *@return datatype string in user friendly formate, or "NULL" for null.<br><br>
     * 
     */
    public static String toString(final Object datatype, final Locale locale) {
        // Also returned when a CalculatableDatatype's value is null, through the recursion below.
        if (datatype == null) {
            return NULL_VALUE;
        }

        // Used only by the LocalizedString branch.
        final StringWriter sw = new StringWriter(INITIAL_STRING_WRITER_BUFFER_SIZE);

        String returnValue = null;

        /*
         * Obtain the datatype class
         */
        final Class dataClass = datatype.getClass();

        if (Boolean.class.isAssignableFrom(dataClass)) {
            returnValue = DataTypesUtility.toString((Boolean) datatype, locale);
        } else if (Long.class.isAssignableFrom(dataClass)) {
            returnValue = DataTypesUtility.toString((Long) datatype, locale);
        } else if (Timestamp.class.isAssignableFrom(dataClass)) {
            returnValue = DataTypesUtility.toString((Timestamp) datatype, locale);
        } else if (RICH_TEXT_HELPER.isRichTextObject(datatype)) {
            returnValue = RICH_TEXT_HELPER.getRichTextString(datatype);
        } else if (BIG_STRING_HELPER.isBigStringObject(datatype)) {
            returnValue = BIG_STRING_HELPER.getBigStringString(datatype);
        } else if (FloatingPoint.class.isAssignableFrom(dataClass)) {
            returnValue = DataTypesUtility.toString((FloatingPoint) datatype, locale);
        } else if (FloatingPointWithUnits.class.isAssignableFrom(dataClass)) {
            returnValue = DataTypesUtility.toString((FloatingPointWithUnits) datatype, locale);
        } else if (Hyperlink.class.isAssignableFrom(dataClass)) {
            returnValue = DataTypesUtility.toString((Hyperlink) datatype, locale);
        } else if (LocalizedString.class.isAssignableFrom(dataClass)) {
            toExternalLocalizedStringForm((LocalizedString) datatype, sw);
            returnValue = sw.toString();
        } else if (CalculatableDatatype.class.isAssignableFrom(dataClass)) {
            final CalculatableDatatype datatypeCalc = (CalculatableDatatype) datatype;
            // Formats the wrapped value recursively with the same locale.
            returnValue = toString(datatypeCalc.getCalculatableValue(), locale);
        } else {
            // java.sql.Date, Integer, Double and other types have no locale-specific handling and
            // use toString().
            returnValue = datatype.toString();
        }

        return returnValue;
    }

    /**
     * a cache of Classes keyed by string name
     */
    private static Class getClass(String name) {

        /*
         * use synchronized cache map
         */
        Class result = (Class) cache.get(name);

        if (result != null) {
            return result;
        }

        // Any Throwable from loading is logged at debug and swallowed, so null is returned. Only
        // successful lookups are stored in the cache.
        try {
            result = ClassCache.getClass(name);
        } catch (Throwable ignore) {
            LOGGER.debug(ignore, ignore);

        } finally {
            if (result != null) {
                cache.put(name, result);
            }
        }
        return result;
    }
}
