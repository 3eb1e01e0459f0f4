/*
 * Implements a two-argument Jep function that pops two Long operands and pushes their bitwise AND
 * as a Long. A null operand gives a null result, and any other non-Long operand raises an
 * EvaluationException.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.PostfixMathCommand;

import java.util.Locale;
import java.util.Stack;

import wt.util.WTContext;

/**
 * Postfix command that ANDs two Long operands taken from the Jep stack.
 */
public class LWCBitAnd extends PostfixMathCommand {
	
	private static final long serialVersionUID = 1L;
	private Locale locale;

	
	public Locale getLocale() {
		return this.locale;
	}
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	public LWCBitAnd(Locale locale) {
		// Declaring two parameters makes Jep push both arguments onto the stack before it calls
		// run.
		super(2);
		
		// A null locale falls back to the locale of the current WTContext.
		if(locale == null) locale = WTContext.getContext().getLocale();
		
		this.locale = locale;
	}
	
	public void run(Stack stack) throws EvaluationException {
		
		// The second argument is on top of the stack, so it is popped first. For example, 12 AND
		// 10 is binary 1100 & 1010, which gives 8.
		Object obj1 = stack.pop();
		Object obj0 = stack.pop();
		
		// A null on either side makes the result null instead of failing.
		if(obj1 == null || obj0 == null) {
			stack.push(null);
			return;
		}
		
		if (!(obj1 instanceof Long )) {
			throw new EvaluationException(obj1.getClass().getName()+" is not supported datatype");
		}
		if (!(obj0 instanceof Long )) {
			 throw new EvaluationException(obj0.getClass().getName()+" is not supported datatype");	
		}
		long l1 = ((Number)obj1).longValue();
		stack.push(((Number)obj0).longValue() & l1);
		
	}

}
