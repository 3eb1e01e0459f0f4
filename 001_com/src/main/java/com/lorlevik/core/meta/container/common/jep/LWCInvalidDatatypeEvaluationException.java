package com.lorlevik.core.meta.container.common.jep;

import com.singularsys.jep.EvaluationException;

/**
 * This class is an exception class that extends
 * EvaluationException to handle invalid datatype
 * exceptions
 */
public final class LWCInvalidDatatypeEvaluationException extends EvaluationException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Thrown by LWCJepHelper.convertParams when an operand is missing, null or of an unsupported
	 * type.
	 */
	public LWCInvalidDatatypeEvaluationException(String message) {
		super(message);
	}
	
	public LWCInvalidDatatypeEvaluationException(String message, Throwable t) {
		super(message, t);
	}
}
