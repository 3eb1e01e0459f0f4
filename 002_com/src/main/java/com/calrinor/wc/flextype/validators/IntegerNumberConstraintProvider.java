package com.calrinor.wc.flextype.validators;

/**
 * Provides the whole-number constraint of integer flex attributes: a value must have no fraction.
 */
public class IntegerNumberConstraintProvider
{
	public static IntegerNumberConstraintProvider newIntegerNumberConstraintProvider()
	{
		return new IntegerNumberConstraintProvider();
	}

	/** True when the value satisfies the constraint (null does). */
	public boolean isValid(Object value)
	{
		return !(value instanceof Number) || ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue());
	}
}
