package com.calrinor.wc.measurements;

/**
 * Queries on measurements.
 */
public class LCSMeasurementsQuery
{
	/** The text a grid cell holds for "no value". */
	public static final String NULL_VALUE_PLACEHOLDER = "-";
}
