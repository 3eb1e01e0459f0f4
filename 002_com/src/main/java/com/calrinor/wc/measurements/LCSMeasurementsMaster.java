/*
 * Declares the measurements master as a master with no fields.
 */
package com.calrinor.wc.measurements;

import wt.enterprise.Master;

/**
 * A master (LCSMeasurementsMaster).
 */
public class LCSMeasurementsMaster extends Master
{
	private static final long serialVersionUID = 1L;
}
