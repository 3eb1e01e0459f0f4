/*
 * Turns literal text and Java values into the objects the Jep expression engine computes with:
 * Boolean, Long integers, FloatingPoint reals, FloatingPoint values with units, or the unchanged
 * text when nothing else fits. createNumber(String) tries its parsers in order: strict numeric,
 * then lenient numeric, then units. Each step falls back to the next on java.text.ParseException.
 * The typed overloads map Java values directly without parsing. All parsing reads the locale
 * field, and the constant getters hand back shared FloatingPoint instances.
 */
package com.lorlevik.core.meta.container.common.jep;

import com.lorlevik.core.meta.common.DataTypesUtility;
import com.lorlevik.core.meta.common.FloatingPoint;
import com.lorlevik.core.meta.common.NumericToolkit;
import com.singularsys.jep.Jep;
import com.singularsys.jep.JepComponent;
import com.singularsys.jep.NumberFactory;
import com.singularsys.jep.ParseException;
import com.singularsys.jep.standard.Complex;

import java.util.Locale;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.units.UnitFormatException;

public class LWCNumberFactory implements NumberFactory {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogR.getLogger(LWCNumberFactory.class.getName());
    /**
     * Read by every parse in createNumber(String); the constructor leaves it at US, so another
     * locale takes effect only through setLocale.
     */
    private Locale locale = Locale.US;

    /**
     * Shared constants returned by the getZero, getOne, getTwo and getMinusOne getters and by
     * createNumber(boolean); unlike the values made elsewhere here, they pass 0 rather than
     * UNKNOWN_SIG_FIGS as the second FloatingPoint argument.
     */
    public static final FloatingPoint ZERO = new FloatingPoint(0.0, 0);
    public static final FloatingPoint ONE = new FloatingPoint(1.0, 0);
    public static final FloatingPoint TWO = new FloatingPoint(2.0, 0);
    public static final FloatingPoint MINUSONE = new FloatingPoint(-1.0, 0);

    public LWCNumberFactory(Locale aLoc) {
    }

    /* 
     * Determines the type of the result based on the given value:
     * Boolean, Long, FloatingPoint (optionally with units) or the string itself.
     * @see com.singularsys.jep.NumberFactory#createNumber(java.lang.String)
     */
    @Override
    public Object createNumber(String value) throws ParseException {
        if(logger.isDebugEnabled()) {
            logger.debug("Entering createNumber(String value) in LWCNumberFactory - value = " + value);
        }

        Object result = null;

        try {

            if (value != null) {
                // Only the exact lowercase texts "true" and "false" become Boolean; "True" goes on
                // to numeric parsing and, if that fails, may come back as the string itself.
                if (value.equals(Boolean.TRUE.toString()) || value.equals(Boolean.FALSE.toString())) {
                    result = Boolean.valueOf(value);
                } else {
                    Object nbr = null;
                    Number num = null;

                    try {
                        // Strict parse first; on failure a lenient parse is tried and its result
                        // is forced to Double, so it takes the FloatingPoint branch below. If the
                        // lenient parse also fails, its exception goes to the outer catch.
                        num = NumericToolkit.toNumber(value, true, locale);
                    } catch (java.text.ParseException e) {
                        Number n = NumericToolkit.toNumber(value, false, locale);
                        num = Double.valueOf(n.doubleValue());
                    }

                    if (num instanceof Long) {
                        result = num;
                    } else if (num instanceof Short || num instanceof Integer) {
                        result = Long.valueOf(num.longValue());
                    } else if (num instanceof Float || num instanceof Double) {
                        // Parses the original text again rather than converting num, so the
                        // FloatingPoint is built from the string as written.
                        result = DataTypesUtility.toFloatingPoint(value, locale);
                    } else {
                        if(logger.isDebugEnabled()) {
                            logger.debug("The value is of a non-supported type : " + value.getClass());
                        }
                        // Any other Number subtype is rejected with Jep's own ParseException
                        // rather than a java.text one.
                        throw new ParseException("Cannot create a number from a this value.  Only Short, Integer, Long, Float and Double is supported.");
                    }
                }
            }
        } catch (java.text.ParseException e) {
            // Reached when a java.text.ParseException escapes the numeric attempts. The text is
            // tried as a value with units, and if that fails with either exception type, the raw
            // string becomes the result, so unparsable text is returned instead of raised.
            try {
                result = DataTypesUtility.toFloatingPointWithUnits(value, locale);
            } catch (UnitFormatException ee) {

                if(logger.isDebugEnabled()) {
                    logger.debug("The value:" + value + " contains invalid Unit format.");
                }

                result = value;
            } catch (java.text.ParseException eee) {
                if(logger.isDebugEnabled()) {
                    logger.debug("The value:" + value + " is invalid string");
                }

                result = value;
            }
        }

        if(logger.isDebugEnabled()) {
            logger.debug("Exiting createNumber(String value) in LWCNumberFactory - result = " + result + " class : " + result.getClass().getName());
        }

        return result;
    }

    @Override
    public JepComponent getLightWeightInstance() {
        // Returns this same instance, so every holder of the light-weight copy shares one locale.
        return this;
    }

    @Override
    public void init(Jep aj) {
    }

    @Override
    public Object createNumber(double arg0) throws ParseException {
        if(logger.isDebugEnabled()) {
            logger.debug("Entering createNumber(double arg0) in LWCNumberFactory. Value : " + arg0);
        }
        // Every double becomes a FloatingPoint tagged UNKNOWN_SIG_FIGS, as the float and Number
        // overloads also do.
        return new FloatingPoint(arg0, FloatingPoint.UNKNOWN_SIG_FIGS);
    }

    @Override
    public Object createNumber(int arg0) throws ParseException {
        if(logger.isDebugEnabled()) {
            logger.debug("Entering createNumber(int arg0) in LWCNumberFactory. Value : " + arg0);
        }
        return Long.valueOf(arg0);
    }

    @Override
    public Object createNumber(short arg0) throws ParseException {
        if(logger.isDebugEnabled()) {
            logger.debug("Entering createNumber(short arg0) in LWCNumberFactory. Value : " + arg0);
        }
        return Long.valueOf(arg0);
    }

    @Override
    public Object createNumber(long arg0) throws ParseException {
        if(logger.isDebugEnabled()) {
            logger.debug("Entering createNumber(long arg0) in LWCNumberFactory. Value : " + arg0);
        }
        return Long.valueOf(arg0);
    }

    @Override
    public Object createNumber(float arg0) throws ParseException {
        if(logger.isDebugEnabled()) {
            logger.debug("Entering createNumber(float arg0) in LWCNumberFactory. Value : " + arg0);
        }
        return new FloatingPoint(arg0, FloatingPoint.UNKNOWN_SIG_FIGS);
    }

    @Override
    public Object createNumber(boolean arg0) throws ParseException {
        if(logger.isDebugEnabled()) {
            logger.debug("Entering createNumber(boolean arg0) in LWCNumberFactory. Value : " + arg0);
        }
        // A boolean becomes the shared numeric ONE or ZERO, whereas the text "true" given to
        // createNumber(String) yields a Boolean.
        return arg0 ? ONE : ZERO;
    }

    @Override
    public Object createNumber(Number arg0) throws ParseException {
        if(logger.isDebugEnabled()) {
            logger.debug("Entering createNumber(Number arg0) in LWCNumberFactory. Value : " + arg0);
        }
        // Every Number subtype, Long included, goes through doubleValue, so a Long above 2^53 such
        // as 9007199254740993 loses precision here, unlike the long overload, which keeps a Long.
        return new FloatingPoint(arg0.doubleValue(), FloatingPoint.UNKNOWN_SIG_FIGS);
    }

    @Override
    public Object createNumber(Complex arg0) throws ParseException {
        throw new ParseException("Cannot create a number from a Complex value");
    }

    @Override
    public Object getMinusOne() {
        if(logger.isDebugEnabled()) {
            logger.debug("Entering getMinusOne in LWCNumberFactory");
        }
        return MINUSONE;
    }

    @Override
    public Object getOne() {
        if(logger.isDebugEnabled()) {
            logger.debug("Entering getOne in LWCNumberFactory");
        }
        return ONE;
    }

    @Override
    public Object getTwo() {
        if(logger.isDebugEnabled()) {
            logger.debug("Entering getTwo in LWCNumberFactory");
        }
        return TWO;
    }

    @Override
    public Object getZero() {
        if(logger.isDebugEnabled()) {
            logger.debug("Entering getZero in LWCNumberFactory");
        }
        return ZERO;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        // Affects later createNumber(String) calls only; values already built keep whatever they
        // were parsed with.
        this.locale = locale;
    }
}
