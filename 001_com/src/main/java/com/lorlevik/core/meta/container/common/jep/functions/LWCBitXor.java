/*
 * Provides a two-argument bitwise exclusive OR on Long operands for Jep formulas, working directly
 * on the evaluation stack.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.PostfixMathCommand;

import java.util.Locale;
import java.util.Stack;

import wt.util.WTContext;

public class LWCBitXor extends PostfixMathCommand {

	private static final long serialVersionUID = 1L;
	private Locale locale;


	public Locale getLocale() {
		return this.locale;
	}
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	public LWCBitXor(Locale locale) {
		super(2);
		
		if(locale == null) locale = WTContext.getContext().getLocale();
		
		this.locale = locale;
	}
	
	public void run(Stack stack) throws EvaluationException {
		
		// The right operand sits on top of the stack, so it is popped first; a null on either side
		// pushes null instead of a number.
		Object obj1 = stack.pop();
		Object obj0 = stack.pop();
		
		if(obj1 == null || obj0 == null) {
			stack.push(null);
			return;
		}
		
		if (!(obj1 instanceof Long)) {
			throw new EvaluationException(obj1.getClass().getName()+" is not supported datatype");
		}
		if (!(obj0 instanceof Long)) {
			 throw new EvaluationException(obj0.getClass().getName()+" is not supported datatype");	
		}
		long l1 = ((Number)obj1).longValue();
		// The result is pushed as an autoboxed Long; for example 6 ^ 3 gives 5.
		stack.push(((Number)obj0).longValue() ^ l1);
		
	}
}
