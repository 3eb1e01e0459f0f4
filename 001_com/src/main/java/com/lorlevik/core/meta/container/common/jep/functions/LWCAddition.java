/*
 * Implements the binary addition used by Jep formulas, adding numbers with or without units and
 * joining text. eval logs the pair and hands it, with the instance locale, to the static add. That
 * method settles null and Boolean operands, brings both operands to one type and dispatches on the
 * first operand's converted type. Sums with units and plain floating sums go through wt.units.Unit
 * so that precision carries into the result. Unsupported types and incompatible units surface as
 * LWCInvalidDatatypeEvaluationException with the bad-operand message.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.common.DataTypesUtility;
import com.lorlevik.core.meta.common.FloatingPoint;
import com.lorlevik.core.meta.container.common.ConstraintDisplayNamesRB;
import com.lorlevik.core.meta.container.common.jep.LWCInvalidDatatypeEvaluationException;
import com.lorlevik.core.meta.container.common.jep.LWCJepHelper;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.NaryBinaryFunction;

import java.util.Locale;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.units.FloatingPointWithUnits;
import wt.units.IncompatibleUnitsException;
import wt.units.Unit;
import wt.units.UnitFormatException;
import wt.util.WTContext;
import wt.util.WTMessage;

public class LWCAddition extends NaryBinaryFunction {
	
	private static final Logger logger = LogR.getLogger(LWCAddition.class.getName());
	
	private static final long serialVersionUID = 1L;
	private Locale locale;

	
	/**
	 * A null locale falls back to the current WTContext locale, and setLocale can later replace it
	 * with any value.
	 */
	public LWCAddition(Locale locale) {
		super();
		
		if(locale == null) locale = WTContext.getContext().getLocale();
		
		this.locale = locale;
	}
	
	public Locale getLocale() {
		return this.locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	@Override
	public Object eval(Object obj0, Object obj1) throws EvaluationException {
		
		if(logger.isDebugEnabled()) {
			logger.debug("IN: LWCAddition.eval() - obj0: " + obj0 + " ::: obj1: " + obj1);
		}
		
		return add(obj0, obj1, this.locale);
	}
	
	/**
	 * Goes through eval rather than the static add, so direct calls get the same debug logging as
	 * formula evaluation.
	 */
	public Object add(Object obj0, Object obj1) throws EvaluationException{
		
		return this.eval(obj0, obj1);
	}
	
	private static Object add(Object obj0, Object obj1, Locale locale) throws EvaluationException {
		
		if(logger.isDebugEnabled()) {
			
			logger.debug("IN: LWCAddition.add() - obj0: " + obj0 + " and obj1 : " + obj1 + " locale: " + locale);
		}
		
		// Two nulls give null, a null beside a String gives that String unchanged, and a null
		// beside anything else gives null; for example (null, "ab") returns "ab" but (null, 5L)
		// returns null.
		if(obj0 == null && obj1 == null) return null;
		if(obj0 == null && obj1 instanceof String) {
			return obj1;
		}
		if(obj0 instanceof String && obj1 == null) {
			return obj0;
		}
		
		if(obj0 == null || obj1 == null) {
			return null;
		}
		
		if(logger.isDebugEnabled()) {
			logger.debug("obj0 class: " + obj0.getClass().getName() + " and obj1 class: " + obj1.getClass().getName());
		}
		
		// A Boolean is accepted only beside a String, where it is turned to text and concatenated
		// below; true + 1L ends here.
		if( (obj0 instanceof Boolean || obj1 instanceof Boolean) && !(obj0 instanceof String) && !(obj1 instanceof String)) {
			logger.error("Boolean addition with any type other than string is not allowed");
			throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class.getName(), 
    				"INVALID_FORMULA_BAD_OPERAND", null, WTContext.getContext().getLocale()));
			
		}
		
		// Bring both operands to a common type.
		Object params[] = new Object[]{obj0, obj1};
		// A single String operand turns both operands into locale-formatted text, so 2L + "x"
		// becomes a concatenation of the two text forms.
		if(obj0 instanceof String || obj1 instanceof String) {
			params[0] = DataTypesUtility.toString(obj0, locale); 
			params[1] = DataTypesUtility.toString(obj1, locale);
		} else {
		  LWCJepHelper.convertParams(params, locale);
		}
		
		obj0 = params[0];
		obj1 = params[1];
		
		// Dispatch looks only at obj0's converted type and casts obj1 to the same type, so both
		// operands must share that type after conversion.
		if(obj0 instanceof FloatingPointWithUnits) {
			try {
				return add((FloatingPointWithUnits)obj0, (FloatingPointWithUnits)obj1);
			} catch (IncompatibleUnitsException e) {
				if(logger.isDebugEnabled()) {
					logger.debug(e.getLocalizedMessage(), e);
				}
				// A unit mismatch is reported with the same bad-operand message as an unsupported
				// type.
				throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class.getName(), 
    				"INVALID_FORMULA_BAD_OPERAND", null, WTContext.getContext().getLocale()));
			}
		} else if(obj0 instanceof FloatingPoint) {
			return add((FloatingPoint)obj0, (FloatingPoint)obj1);
		} else if(obj0 instanceof Long) {
			return ((Long)obj0) + ((Long)obj1);
		} else if(obj0 instanceof String) {
			String string0 = (String) obj0;
			String string1 = (String) obj1;
			return string0 + string1;
		} else {
			logger.error(obj0.getClass().getName() + " is not a supported datatype for LWCAddition.");
			throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class.getName(), 
    				"INVALID_FORMULA_BAD_OPERAND", null, WTContext.getContext().getLocale()));
		}
	}
	

	/**
	 * IncompatibleUnitsException is left to the caller, which maps it to the bad-operand error,
	 * while a UnitFormatException is logged and yields null.
	 */
	private static FloatingPointWithUnits add(FloatingPointWithUnits f,
			FloatingPointWithUnits f2) throws IncompatibleUnitsException {

		Unit unit = null;
		try {
			Unit unit1 = new Unit(f.getValue(), f.getPrecision(), f.getUnits());
			Unit unit2 = new Unit(f2.getValue(), f2.getPrecision(), f2.getUnits());
			unit1.add(unit2);
			unit = unit1;
		} catch (UnitFormatException e) {
			logger.error(e, e);
		}
		
		if(unit == null) {
			return null;
		}
		
		return new FloatingPointWithUnits(unit);
	}
	
	private static FloatingPoint add(FloatingPoint f,
			FloatingPoint f2) {

		Unit unit = null;

		try {
			// Empty unit strings let plain values use Unit's precision-aware addition; the
			// result's significant figures become the FloatingPoint precision, and either Unit
			// exception is logged and yields null.
			Unit unit1 = new Unit(f.getValue(), f.getPrecision(), "");
			Unit unit2 = new Unit(f2.getValue(), f2.getPrecision(), "");
			unit1.add(unit2);
			unit = unit1;
		} catch (UnitFormatException e) {
			logger.error(e, e);
		} catch (IncompatibleUnitsException e) {
			logger.error(e, e);
		}

		if(unit == null) {
			return null;
		}

		return new FloatingPoint(unit.getValue(), unit.getSigFigs());
	}
}
