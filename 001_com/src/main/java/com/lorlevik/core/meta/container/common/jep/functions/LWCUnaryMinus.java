package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.common.FloatingPoint;
import com.lorlevik.core.meta.container.common.ConstraintDisplayNamesRB;
import com.lorlevik.core.meta.container.common.jep.LWCInvalidDatatypeEvaluationException;
import com.lorlevik.core.meta.container.common.jep.LWCJepHelper;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.UnaryFunction;

import java.util.Locale;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.units.FloatingPointWithUnits;
import wt.units.Unit;
import wt.units.UnitFormatException;
import wt.util.WTContext;
import wt.util.WTMessage;

/**
 * Unary minus for formula evaluation. It accepts only FloatingPoint, FloatingPointWithUnits and
 * Long operands and rejects every other type.
 */
public final class LWCUnaryMinus extends UnaryFunction {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogR.getLogger(LWCUnaryMinus.class.getName());

	private Locale locale;


	public LWCUnaryMinus(Locale locale) {
		// A null locale falls back to the context locale at construction only. setLocale can still
		// store null later.
		if(locale==null) {
			locale = WTContext.getContext().getLocale();
		}
		this.locale = locale;
	}
	
	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Evaluates the unary minus of the operand using this function's locale.
	 */
	public Object eval(Object node) throws EvaluationException {
		return umin(node, locale);
	}

	/**
	 * This is the default behavior of unary minus. The set of datatypes is limited to
	 * those supported in this implementation of LWCUnaryMinus.
	 *
	 * @param node Object
	 * @return Object
	 * @throws EvaluationException
	 */
	public Object umin(Object node) throws EvaluationException {
		return umin(node, locale);
	}

	/**
	 * This is the default behavior of unary minus. The set of datatypes is limited to
	 * those supported in this implementation of LWCUnaryMinus.
	 *
	 * @param node Object
	 * @param contextLocale Locale
	 * @return Object
	 * @throws EvaluationException
	 */
	private Object umin(Object node, Locale contextLocale) throws EvaluationException {
		// A null operand yields null instead of an error, so a missing value passes through the
		// formula unchanged.
		if(node==null) {
			return null;
		}
		else if(LWCJepHelper.isSupportedDatatype(node)) {
			/* FloatingPoint and FloatingPointWithUnits */
			if(node instanceof FloatingPointWithUnits || node instanceof FloatingPoint) {
				double neg = -((Number)node).doubleValue();
				// The result keeps the operand's precision and, for the units type, its units. For
				// example, 2.5 becomes -2.5 at the same precision.
				if(!(node instanceof FloatingPointWithUnits)) {
					return new FloatingPoint(neg,((FloatingPoint)node).getPrecision());
				} else {
					try {
						return new FloatingPointWithUnits(new Unit(neg,((FloatingPointWithUnits)node).getPrecision(),((FloatingPointWithUnits)node).getUnits()));
					} catch (UnitFormatException e) {
						// If the unit cannot be built, the exception is logged only at debug
						// level. Evaluation then falls through to the unsupported-datatype error
						// below.
						if (logger.isDebugEnabled()) {
							logger.debug(e.getLocalizedMessage(), e);
						}
					}
				}
			}

			/* Long */
			if(node instanceof Long) {
				// Negating Long.MIN_VALUE overflows and returns Long.MIN_VALUE unchanged.
				long neg = -((Number)node).longValue();
				return neg;
			}
		}

		/* any other datatypes will be treated as erroneous operand */
		logger.error(node.getClass().getName() + " is not a supported datatype for LWCUnaryMinus.");
		// The message is localized with the locale passed in, or the current context locale if none was given.
		throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class.getName(), "INVALID_FORMULA_BAD_OPERAND", null, contextLocale != null ? contextLocale : WTContext.getContext().getLocale()));
	}

}
