/*
 * Declares measurements as a revision-controlled object that adds no fields or behaviour.
 */
package com.calrinor.wc.measurements;

import com.calrinor.wc.foundation.LCSRevisionControlled;

/**
 * A flex-typed, revision-controlled object (LCSMeasurements).
 */
public class LCSMeasurements extends LCSRevisionControlled
{
	private static final long serialVersionUID = 1L;
}
