/*
 * Evaluates subtraction in formulas. eval and the public two-argument subtract both reach the
 * static three-argument subtract with the stored locale. That method returns null for a missing
 * operand and rejects strings and booleans with a localized LWCInvalidDatatypeEvaluationException.
 * It then converts the pair through LWCJepHelper.convertParams and dispatches on the first
 * operand's converted type. Values with units and plain floating point values are subtracted
 * through Unit arithmetic in the two typed overloads, Long values with Java long subtraction.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.common.FloatingPoint;
import com.lorlevik.core.meta.container.common.ConstraintDisplayNamesRB;
import com.lorlevik.core.meta.container.common.jep.LWCInvalidDatatypeEvaluationException;
import com.lorlevik.core.meta.container.common.jep.LWCJepHelper;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.BinaryFunction;

import java.util.Locale;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.units.FloatingPointWithUnits;
import wt.units.IncompatibleUnitsException;
import wt.units.Unit;
import wt.units.UnitFormatException;
import wt.util.WTContext;
import wt.util.WTMessage;

/**
 * A function class that defines subtraction operation.
 *
 */
public class LWCSubtraction extends BinaryFunction {

  private static final long serialVersionUID = 1L;
  private static final Logger logger = LogR.getLogger(LWCSubtraction.class.getName());
  /**
   * encapsulation of the portion of the {@code Locale} definition necessary to assign the correct units to {@code Units}
   * numbers.
   */
  private Locale locale;

  /**
   * {@code LWCSubtraction} that uses the specified {@code Locale}, or the context locale when it is null,
   * to convert the arguments of the {@code eval()} method.
   * @param newLocale {@link Locale}
   */
  public LWCSubtraction(Locale newLocale) {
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
    // Stored as given, without the constructor's null fallback.
    this.locale = locale;
  }

  @Override
  public Object eval(final Object obj0, final Object obj1) throws EvaluationException {
    logger.debug("IN: LWCSubtraction.eval() - obj0: " + obj0 + " ::: obj1: " + obj1);
    return subtract(obj0, obj1, locale);
  }

  /**
   * Public entry that goes through eval, so it uses the stored locale and logs like a formula
   * call.
   */
  public Object subtract(final Object obj0, final Object obj1) throws EvaluationException {
    return eval(obj0, obj1);
  }

  private static Object subtract(final Object obj0, final Object obj1, final Locale newLocale)
      throws EvaluationException {
    if (logger.isDebugEnabled()) {
      logger.debug("IN: LWCSubtraction.subtract() - obj0 : " + obj0 + " and obj1 : " + obj1 + " locale: " + newLocale);
    }
    // A missing operand yields null rather than an error.
    if (obj0 == null || obj1 == null) {
      return null;
    }
    if (logger.isDebugEnabled()) {
      logger.debug("obj0 class: " + obj0.getClass().getName() + " and obj1 class: " + obj1.getClass().getName());
    }
    // Strings and booleans are rejected before conversion.
    if (obj0 instanceof String || obj1 instanceof String) {
      logger.error("Subtracting a string is illegal");
      throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class
          .getName(), "INVALID_FORMULA_BAD_OPERAND", null,
          WTContext.getContext().getLocale()));
    }
    if (obj0 instanceof Boolean || obj1 instanceof Boolean) {
      logger.error("Subtracting a boolean is illegal");
      throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class
          .getName(), "INVALID_FORMULA_BAD_OPERAND", null,
          WTContext.getContext().getLocale()));
    }
    Object[] returnParams = new Object[2];
    returnParams[0] = obj0;
    returnParams[1] = obj1;
    // Conversion rewrites the array in place; p0 and p1 are the converted values.
    LWCJepHelper.convertParams(returnParams, newLocale);
    Object p0 = returnParams[0];
    Object p1 = returnParams[1];
    // Dispatch looks only at p0, and p1 is cast to the same type, so mismatched converted operands
    // throw ClassCastException.
    if (p0 instanceof FloatingPointWithUnits) {
      try {
        return subtract((FloatingPointWithUnits) p0, (FloatingPointWithUnits) p1);
      }
      catch (IncompatibleUnitsException e) {
        logger.error(e, e);
        throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class
            .getName(), "INVALID_FORMULA_BAD_OPERAND", null,
            WTContext.getContext().getLocale()));
      }
    }
    else if (p0 instanceof FloatingPoint) {
      return subtract((FloatingPoint) p0, (FloatingPoint) p1);
    }
    else if (p0 instanceof Long) {
      // Long differences wrap on overflow, for example Long.MIN_VALUE - 1 gives Long.MAX_VALUE.
      return (((Long) p0).longValue() - ((Long) p1).longValue());
    }
    else {
      logger.error(p0.getClass().getName() + " is not a supported datatype for LWCSubtraction.");
      throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class
          .getName(), "INVALID_FORMULA_BAD_OPERAND", null,
          WTContext.getContext().getLocale()));
    }
  }

  /**
   * Copies value, precision and units of both operands into Unit objects and subtracts the second
   * from the first in place. A UnitFormatException is logged and returns null;
   * IncompatibleUnitsException propagates to the caller, which turns it into the localized error.
   */
  private static FloatingPointWithUnits subtract(final FloatingPointWithUnits p0, final FloatingPointWithUnits p1)
      throws IncompatibleUnitsException {
    Unit res = null;
    try {
      Unit unit0 = new Unit(p0.getValue(), p0.getPrecision(), p0.getUnits());
      Unit unit1 = new Unit(p1.getValue(), p1.getPrecision(), p1.getUnits());
      unit0.subtract(unit1);
      res = unit0;
    }
    catch (UnitFormatException e) {
      logger.error(e, e);
    }
    if (res == null) {
      return null;
    }
    return new FloatingPointWithUnits(res);
  }

  /**
   * Subtracts through Unit without units and rebuilds a FloatingPoint from the difference's value
   * and significant figures. Here both UnitFormatException and IncompatibleUnitsException are only
   * logged, and either makes the method return null.
   */
  private static FloatingPoint subtract(final FloatingPoint p0, final FloatingPoint p1) {
    Unit res = null;
    try {
      Unit unit0 = new Unit(p0.getValue(), p0.getPrecision(), "");
      Unit unit1 = new Unit(p1.getValue(), p1.getPrecision(), "");
      unit0.subtract(unit1);
      res = unit0;
    }
    catch (UnitFormatException e) {
      logger.error(e, e);
    }
    catch (IncompatibleUnitsException e) {
      logger.error(e, e);
    }
    if (res == null) {
      return null;
    }
    return new FloatingPoint(res.getValue(), res.getSigFigs());
  }
}
