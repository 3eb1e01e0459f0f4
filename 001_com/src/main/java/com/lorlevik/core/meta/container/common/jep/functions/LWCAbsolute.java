/*
 * Supplies an absolute-value function for Jep formulas that keeps the operand's kind:
 * FloatingPointWithUnits keeps its precision and units, FloatingPoint keeps its precision, and
 * Long stays Long. Both eval and the public abs delegate to the private abs with the stored
 * locale, which returns null for null input and rejects any type LWCJepHelper does not support.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.common.FloatingPoint;
import com.lorlevik.core.meta.container.common.jep.LWCJepHelper;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.IllegalParameterException;
import com.singularsys.jep.functions.UnaryFunction;

import java.util.Locale;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.units.FloatingPointWithUnits;
import wt.units.Unit;
import wt.units.UnitFormatException;
import wt.util.WTContext;

public final class LWCAbsolute extends UnaryFunction {
  private static final Logger logger = LogR.getLogger(LWCAbsolute.class.getName());
  private static final long serialVersionUID = 1L;
  
  private Locale locale;

  /**
   * A null locale falls back to the locale of the current WTContext.
   */
  public LWCAbsolute(Locale locale) {
    if (locale == null)
      locale = WTContext.getContext().getLocale();

    this.locale = locale;
  }

  
  
  /**
   * Returns the absolute value of a numeric value.
   * 
   * @param obj
   *            a number in some Java primitive or wrapper class (integral or
   *            floating)
   * @return the absolute value of the numeric value.
   * @throws EvaluationException
   *             thrown if obj is not numeric
   */
  @Override
  public Object eval(Object obj) throws EvaluationException {
    return abs(obj, this.locale);
  }
  
  public Object abs(Object obj) throws EvaluationException {
    return abs(obj, this.locale);
  }

  private Object abs(Object obj, Locale locale) throws EvaluationException {


    if (obj == null) return null;

    if (!LWCJepHelper.isSupportedDatatype(obj)) {
      throw new EvaluationException(obj.getClass().getName() + " is not supported datatype");
    }
    
    // Both floating kinds are read as Number doubles for Math.abs; for example -2.5 with precision
    // 3 becomes 2.5 with precision 3.
    if (obj instanceof FloatingPointWithUnits || obj instanceof FloatingPoint) {
      double absVal = Math.abs(((Number) obj).doubleValue());
      if (obj instanceof FloatingPointWithUnits) {
        try {
          // If building the Unit fails, the exception is only logged at debug level, and control
          // falls past the Long test to the IllegalParameterException below.
          return new FloatingPointWithUnits(new Unit(absVal, ((FloatingPointWithUnits) obj).getPrecision(), ((FloatingPointWithUnits) obj).getUnits()));
        } catch (UnitFormatException e) {
          if (logger.isDebugEnabled()) {
              logger.debug(e.getLocalizedMessage(), e);
          }
        }
      } else {
        return new FloatingPoint(absVal, ((FloatingPoint) obj).getPrecision());
      }
    }

    if (obj instanceof Long)
      return Long.valueOf(Math.abs(((Number) obj).longValue()));
    
    // Reached for supported types that are neither a floating kind nor Long, and after a failed
    // unit rebuild; index 0 marks the single argument.
    throw new IllegalParameterException(this, 0, obj);
  }

}
