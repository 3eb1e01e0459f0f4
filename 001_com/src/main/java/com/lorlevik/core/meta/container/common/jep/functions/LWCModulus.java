/*
 * Evaluates the modulus operator for formulas. eval hands both operands and the stored locale to
 * mod. mod returns null when either operand is missing. It rejects strings, booleans and both
 * floating point kinds with a localized LWCInvalidDatatypeEvaluationException, and only then lets
 * LWCJepHelper.convertParams rewrite the pair. After conversion only a Long first operand yields a
 * result, the Java long remainder; every other type gets the same message key. The locale is the
 * only instance state and is read on each call.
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
import wt.util.WTContext;
import wt.util.WTMessage;

/**
 * A function to perform 'modulus' operation in a formula.
 *
 */
public class LWCModulus extends BinaryFunction {

  private static final long serialVersionUID = 1L;
  private static final Logger logger = LogR.getLogger(LWCModulus.class.getName());
  /**
   * encapsulation of the portion of the {@code Locale} definition necessary to assign the correct units to
   * {@code Units} numbers.
   */
  private Locale locale;

  /**
   * {@code LWCModulus} that uses the specified {@code Locale}, or the context locale when it is null,
   * to convert the arguments of the {@code eval()} method.
   * @param newLocale {@link Locale}
   */
  public LWCModulus(Locale newLocale) {
    super();
    if (newLocale == null) {
      newLocale = WTContext.getContext().getLocale();
    }
    locale = newLocale;
    // Fixes the inherited argument count at two, the number eval takes.
    numberOfParameters = 2;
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
    // Stores the value as given; unlike the constructor it does not fall back to the context
    // locale for null.
    this.locale = locale;
  }

  /**
   * supports only {@code Long}
   * @param obj0
   * @param obj1
   */
  @Override
  public Object eval(final Object obj0, final Object obj1) throws EvaluationException {
    if (logger.isDebugEnabled()) {
      logger.debug("IN: LWCModulus.eval() - obj0: " + obj0 + " ::: obj1: " + obj1);
    }
    return mod(obj0, obj1, locale);
  }

  /**
   *
   * @param obj0 {@code Long}
   * @param obj1 {@code Long}
   */
  private static Object mod(Object obj0, Object obj1, final Locale newLocale)
      throws EvaluationException {

    if (logger.isDebugEnabled()) {
      logger.debug("IN: LWCModulus.multiply() - obj0 : " + obj0 + " and obj1 : " + obj1 + " locale: " + newLocale);
    }
    // A missing operand makes the whole result null rather than an error, so nulls pass through
    // the formula.
    if (obj0 == null || obj1 == null) {
      return null;
    }
    if (logger.isDebugEnabled()) {
      logger.debug("obj0 class: " + obj0.getClass().getName() + " and obj1 class: " + obj1.getClass().getName());
    }
    // These type checks run before conversion, so strings, booleans and both floating point kinds
    // are refused whatever convertParams would make of them.
    if (obj0 instanceof String || obj1 instanceof String) {
      logger.error("Applying Modulus to a string is illegal");
      throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class
          .getName(), "INVALID_MODULUS_OPERAND_OR_PARAM", null,
          WTContext.getContext().getLocale()));
    }
    if (obj0 instanceof Boolean || obj1 instanceof Boolean) {
      logger.error("Applying Modulus to a boolean is illegal");
      throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class
          .getName(), "INVALID_MODULUS_OPERAND_OR_PARAM", null,
          WTContext.getContext().getLocale()));
    }
    if (obj0 instanceof FloatingPoint || obj1 instanceof FloatingPoint) {
      logger.error("Applying Modulus to a Floating Point is not supported");
      throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class
          .getName(), "INVALID_MODULUS_OPERAND_OR_PARAM", null,
          WTContext.getContext().getLocale()));
    }
    if (obj0 instanceof FloatingPointWithUnits || obj1 instanceof FloatingPointWithUnits) {
      logger.error("Applying Modulus to a floating point with units is not supported");
      throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class
          .getName(), "INVALID_MODULUS_OPERAND_OR_PARAM", null,
          WTContext.getContext().getLocale()));
    }
    // convertParams works in place on an array, so the operands are packed into one and read back
    // afterwards.
    Object[] returnParams = new Object[2];
    returnParams[0] = obj0;
    returnParams[1] = obj1;
    LWCJepHelper.convertParams(returnParams, newLocale);
    obj0 = returnParams[0];
    obj1 = returnParams[1];

    // Only the first operand's type is tested; obj1 must then also be a Long, or the cast throws
    // ClassCastException. A zero divisor makes the long remainder throw ArithmeticException.
    if (obj0 instanceof Long) {
      // The result keeps the sign of the dividend: 7 % 3 is 1, -7 % 3 is -1 and 7 % -3 is 1.
      return (((Long) obj0).longValue() % ((Long) obj1).longValue());
    }
    else {
      logger.error(obj0.getClass().getName() + " is not a supported datatype for LWCModulus.");
      throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class
          .getName(), "INVALID_MODULUS_OPERAND_OR_PARAM", null,
          WTContext.getContext().getLocale()));
    }
  }

}
