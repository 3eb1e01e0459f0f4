/*
 * Implements binary division for Jep formulas over numbers with or without units and over Long
 * integers. eval logs the operands and passes them, with the instance locale, to the static
 * divide. That method returns null for a null operand, rejects String and Boolean operands,
 * converts the pair through LWCJepHelper.convertParams and dispatches on the first operand's
 * converted type. Floating values and values with units are divided through wt.units.Unit, so
 * precision carries into the result.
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

public class LWCDivision extends BinaryFunction {
	
	private static final Logger logger = LogR.getLogger(LWCDivision.class.getName());
	
	private static final long serialVersionUID = 1L;
	
	private Locale locale;
	
	public Locale getLocale() {
		return this.locale;
	}
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	/**
	 * The locale is stored exactly as given, with no WTContext fallback as in the addition
	 * function.
	 */
	public LWCDivision(Locale locale) {
		this.locale = locale;
	}

	public Object eval(Object obj0, Object obj1) throws EvaluationException {
		
		logger.debug("IN: LWCDivision.eval() - obj0: " + obj0 + " ::: obj1: " + obj1);
		
		return divide(obj0, obj1, this.locale);
	}
	
	/**
	 * Routes through eval, so direct calls get the same logging as formula evaluation.
	 */
	public Object divide(Object obj0, Object obj1) throws EvaluationException{
		
		return this.eval(obj0, obj1);
	}
	
	private static Object divide(Object obj0, Object obj1, Locale locale) throws EvaluationException {
		
		if(logger.isDebugEnabled()) {
			
			logger.debug("IN: LWCDivision.divide() - obj0 : " + obj0 + " and obj1 : " + obj1 + " locale: " + locale);
		}
		
		// A null on either side makes the quotient null before any type check runs.
		if(obj0 == null || obj1 == null) {
			return null;
		}
		
		if(logger.isDebugEnabled()) {
			logger.debug("obj0 class: " + obj0.getClass().getName() + " and obj1 class: " + obj1.getClass().getName());
		}
		
			
		
		// Text is rejected outright here, whereas addition uses it to trigger concatenation.
		if(obj0 instanceof String || obj1 instanceof String ) {
			logger.error("Dividing a string is illegal");
			throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class.getName(), 
    				"INVALID_FORMULA_BAD_OPERAND", null, WTContext.getContext().getLocale()));
			
		}
		
		if((obj0 instanceof Boolean || obj1 instanceof Boolean)) {
			logger.error("Dividing a boolean is illegal");
			throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class.getName(), 
    				"INVALID_FORMULA_BAD_OPERAND", null, WTContext.getContext().getLocale()));
			
		}
		
		// Bring both operands to a common type.
		Object params[] = new Object[]{obj0, obj1};
		LWCJepHelper.convertParams(params, locale);

	    obj0 = params[0];
	    obj1 = params[1];

		
		// Incompatible units here yield a logged error and a null result rather than an exception,
		// which differs from addition.
		if(obj0 instanceof FloatingPointWithUnits) {
			try {
				return divide((FloatingPointWithUnits)obj0, (FloatingPointWithUnits)obj1);
			} catch (IncompatibleUnitsException e) {
				logger.error(e, e);
				return null;
			}
		} else if(obj0 instanceof FloatingPoint) {
			return divide((FloatingPoint)obj0, (FloatingPoint)obj1);
		} else if(obj0 instanceof Long) {
			// Long division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3; a zero
			// divisor raises ArithmeticException.
			return ((Long)obj0) / ((Long)obj1);
		} else {
			logger.error(obj0.getClass().getName() + " is not a supported datatype for LWCDivision.");
			throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class.getName(), 
    				"INVALID_FORMULA_BAD_OPERAND", null, WTContext.getContext().getLocale()));
		}
	}
	
	/**
	 * Divides through Unit so the quotient keeps unit and precision information;
	 * IncompatibleUnitsException is left to the caller, while a UnitFormatException is logged and
	 * yields null.
	 */
	private static FloatingPointWithUnits divide(FloatingPointWithUnits f, FloatingPointWithUnits f2) throws IncompatibleUnitsException {

		Unit unit = null;
		try {
			Unit unit1 = new Unit(f.getValue(), f.getPrecision(), f.getUnits());
			Unit unit2 = new Unit(f2.getValue(), f2.getPrecision(), f2.getUnits());
			unit1.divide(unit2);
			unit = unit1;
		} catch (UnitFormatException e) {
			logger.error(e, e);
		}

		if(unit == null) {
			return null;
		}

		return new FloatingPointWithUnits(unit);
	}

	/**
	 * Empty unit strings let plain values use Unit's precision-aware division; the result's
	 * significant figures become the FloatingPoint precision, and a UnitFormatException yields
	 * null.
	 */
	private static FloatingPoint divide(FloatingPoint f, FloatingPoint f2) {

		Unit unit = null;

		try {
			Unit unit1 = new Unit(f.getValue(), f.getPrecision(), "");
			Unit unit2 = new Unit(f2.getValue(), f2.getPrecision(), "");
			unit1.divide(unit2);
			unit = unit1;
		} catch (UnitFormatException e) {
			logger.error(e, e);
		}

		if(unit == null) {
			return null;
		}

		return new FloatingPoint(unit.getValue(), unit.getSigFigs());
	}
}
