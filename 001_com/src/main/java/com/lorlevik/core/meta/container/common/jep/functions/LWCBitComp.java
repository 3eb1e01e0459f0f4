/*
 * Implements a unary Jep bitwise complement on Long values, so 5 gives -6. A null operand yields
 * null, and any other type raises an EvaluationException.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.PostfixMathCommand;

import java.util.Locale;
import java.util.Stack;

import wt.util.WTContext;

/**
 * Postfix command that complements the bits of a Long operand taken from the Jep stack.
 */
public class LWCBitComp extends PostfixMathCommand {

	private static final long serialVersionUID = 1L;
	private Locale locale;

	public Locale getLocale() {
		return this.locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public LWCBitComp(Locale locale) {
		super(1);

		// A null locale falls back to the locale of the current context.
		if(locale == null) locale = WTContext.getContext().getLocale();

		this.locale = locale;
	}

	public void run(Stack stack) throws EvaluationException {

		Object obj = stack.pop();

		if(obj == null) {
			// Pushing null leaves one result in place of the popped operand, so the stack stays
			// balanced.
			stack.push(null);
			return;
		}

		if (!(obj instanceof Long)) {
			throw new EvaluationException(obj.getClass().getName()+" is not supported datatype");
		}
		stack.push(~((Long)obj).longValue());
	}
}
