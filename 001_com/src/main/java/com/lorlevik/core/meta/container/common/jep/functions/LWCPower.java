/*
 * Evaluates the power operator in formulas. eval and the two-argument power use the stored locale
 * and reach the three-argument power, which returns null for a missing operand. It requires a
 * Long, FloatingPoint or FloatingPointWithUnits base and a Long, Integer or Short exponent within
 * the short range. Any other input throws IllegalParameterException naming the failing position. A
 * Long base with a nonnegative exponent is computed with Math.pow; every other case goes through
 * Unit.pow in one of the two private overloads.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.common.FloatingPoint;
import com.lorlevik.core.meta.container.common.jep.LWCJepHelper;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.BinaryFunction;
import com.singularsys.jep.functions.IllegalParameterException;

import java.util.Locale;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.units.FloatingPointWithUnits;
import wt.units.Unit;
import wt.units.UnitFormatException;
import wt.util.WTContext;

/**
 * A function to perform 'power' operation in a formula.
 */
public final class LWCPower extends BinaryFunction {

  private static final long serialVersionUID = 1L;
  private static final Logger logger = LogR.getLogger(LWCPower.class.getName());
  /**
   * encapsulation of the portion of the {@code Locale} definition necessary to assign the correct units to
   * {@code Units} numbers.
   */
  private Locale locale;

  /**
   * {@code LWCPower} that uses the specified {@code Locale}, or the context locale when it is null.
   * @param newLocale {@link Locale}
   */
  public LWCPower(Locale newLocale) {
    super();
    if (newLocale == null) {
      newLocale = WTContext.getContext().getLocale();
    }
    locale = newLocale;
  }

  /**
   * @return the locale
   */
  public Locale getLocale() {
    return locale;
  }

  /**
   * @param locale the locale to set
   */
  public void setLocale(final Locale locale) {
    this.locale = locale;
  }

  /**
   * supports {@code Long}, {@code FloatingPoint} or {@code FloatingPointWithUnits} for obj0 and
   * {@code Long}, {@code Integer} or {@code Short} within the {@code short} range for obj1
   * @param obj0
   * @param obj1
   */
  @Override
  public Object eval(final Object obj0, final Object obj1) throws EvaluationException {
    return power(obj0, obj1);
  }

  public Object power(final Object obj0, final Object obj1) throws EvaluationException {
    return power(obj0, obj1, locale);
  }

  public Object power(final Object obj0, final Object obj1, final Locale newLocale) throws EvaluationException {
    if (logger.isDebugEnabled()) {
      logger.debug("IN: LWCPower.power() - obj0 : " + obj0 + " and obj1 : " + obj1 + " locale: " + newLocale);
    }
    if (obj0 == null || obj1 == null) {
      return null;
    }
    if (logger.isDebugEnabled()) {
      logger.debug("obj0 class: " + obj0.getClass().getName() + " and obj1 class: " + obj1.getClass().getName());
    }
    // Only the three listed base types fall through; anything else is reported as illegal
    // parameter 0.
    if (obj0 instanceof Long || obj0 instanceof FloatingPoint || obj0 instanceof FloatingPointWithUnits) {
    }
    else {
      throw new IllegalParameterException(this, 0, obj0);
    }
    // Exponents must be whole numbers of these three boxed types; a FloatingPoint exponent is
    // refused as parameter 1.
    if (obj1 instanceof Long || obj1 instanceof Integer || obj1 instanceof Short) {
    }
    else {
      throw new IllegalParameterException(this, 1, obj1);
    }

    // The range check runs before narrowing because shortValue wraps silently: an exponent of
    // 70000 would otherwise become 4464.
    if (((Number) obj1).doubleValue() > Short.MAX_VALUE || ((Number) obj1).doubleValue() < Short.MIN_VALUE) {
      throw new IllegalParameterException(this, 1, obj1);
    }
    else {
      short expLong = ((Number) obj1).shortValue();

      if (obj0 instanceof Long && expLong >= 0) {
        // The power is computed in double and truncated to long, so 2 to the 10th gives 1024; a
        // result beyond the long range saturates to Long.MAX_VALUE or Long.MIN_VALUE before
        // LWCJepHelper.toFloatingPoint converts it.
        Long result = Double.valueOf(Math.pow(((Long) obj0).doubleValue(), new Double(expLong).doubleValue())).longValue();
        return LWCJepHelper.toFloatingPoint(result.longValue());
      }
      else if (obj0 instanceof Long) {
        FloatingPoint fp = LWCJepHelper.toFloatingPoint(obj0);
        return power(fp, expLong, newLocale);
      }
      else if (obj0 instanceof FloatingPointWithUnits) {
        return power((FloatingPointWithUnits) obj0, expLong, newLocale);
      }
      else if (obj0 instanceof FloatingPoint) {
        return power((FloatingPoint) obj0, expLong, newLocale);
      }
      else {
        throw new EvaluationException("Invalid parameters for LWCPower operation.");
      }
    }
  }

  /**
   * Copies value, precision and units into a Unit and raises it in place; a UnitFormatException is
   * logged only at debug level and makes the method return null.
   */
  private static FloatingPointWithUnits power(final FloatingPointWithUnits p0,
      final int p1, final Locale newLocale) {
    Unit res = null;
    try {
      Unit unit0 = new Unit(p0.getValue(), p0.getPrecision(), p0.getUnits());
      unit0.pow(p1);
      res = unit0;
    }
    catch (UnitFormatException e) {
      if (logger.isDebugEnabled()) {
        logger.debug(e.getLocalizedMessage(), e);
      }
    }
    if (res == null) {
      return null;
    }
    return new FloatingPointWithUnits(res);
  }

  /**
   * Works like the overload with units, but builds the Unit without units and rebuilds the result
   * from its value and significant figures.
   */
  private static FloatingPoint power(final FloatingPoint p0, final int p1, final Locale newLocale) {
    Unit res = null;
    try {
      Unit unit0 = new Unit(p0.getValue(), p0.getPrecision(), "");
      unit0.pow(p1);
      res = unit0;
    }
    catch (UnitFormatException e) {
      if (logger.isDebugEnabled()) {
        logger.debug(e.getLocalizedMessage(), e);
      }
    }
    if (res == null) {
      return null;
    }
    return new FloatingPoint(res.getValue(), res.getSigFigs());
  }
}
