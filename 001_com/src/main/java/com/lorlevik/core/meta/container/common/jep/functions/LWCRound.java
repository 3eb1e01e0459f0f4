/*
 * Rounds a formula value to a whole number. round returns null for a missing argument and refuses
 * types that LWCJepHelper.isSupportedDatatype rejects. It converts only a FloatingPoint into a
 * Long; any other type is rejected with the same localized message key.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.common.FloatingPoint;
import com.lorlevik.core.meta.container.common.ConstraintDisplayNamesRB;
import com.lorlevik.core.meta.container.common.jep.LWCInvalidDatatypeEvaluationException;
import com.lorlevik.core.meta.container.common.jep.LWCJepHelper;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.UnaryFunction;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTContext;
import wt.util.WTMessage;

/**
 * A function to perform round operation in a formula.
 */
public class LWCRound extends UnaryFunction {

  private static final long serialVersionUID = 1L;
  private static final Logger logger = LogR.getLogger(LWCRound.class.getName());

  /**
   * {@code LWCRound}.
   */
  public LWCRound() {
    super();
  }

  @Override
  public Object eval(final Object p0) throws EvaluationException {
    return round(p0);
  }

  private Object round(final Object obj) throws EvaluationException {
    if (logger.isDebugEnabled()) {
      logger.debug("IN: LWCRound.round() - obj = " + obj);
    }
    if (obj == null) {
      return null;
    }

    if (!LWCJepHelper.isSupportedDatatype(obj)) {
      logger.error(obj.getClass().getName() + " is not supported datatype");
      throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class
          .getName(), "INVALID_FORMULA_BAD_PARAM", null,
          WTContext.getContext().getLocale()));
    }
    // StrictMath.rint rounds to the nearest whole value with ties to even: 2.5 gives 2, 3.5 gives
    // 4 and -2.5 gives -2.
    if (obj instanceof FloatingPoint) {
      double val = ((Number) obj).doubleValue();
      double res = StrictMath.rint(val);
      // Values outside the long range are refused with an EvaluationException instead of being
      // clamped by longValue.
      if (res > Long.MAX_VALUE || res < Long.MIN_VALUE) {
        throw new EvaluationException("Value " + res + " exceeds the maximum or minimum Long value and cannot be rounded to an Integer Number");
      }
      return Double.valueOf(res).longValue();
    }
    else {
      logger.error(obj.getClass().getName() + " is not a supported datatype for LWCRound.");
      throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class
          .getName(), "INVALID_FORMULA_BAD_PARAM", null,
          WTContext.getContext().getLocale()));
    }
  }
}
