/*
 * Declares a revision-controlled type that adds nothing beyond its superclass.
 */
package com.calrinor.wc.construction;

import com.calrinor.wc.foundation.LCSRevisionControlled;

/**
 * A flex-typed, revision-controlled object (LCSConstructionInfo).
 */
public class LCSConstructionInfo extends LCSRevisionControlled
{
	private static final long serialVersionUID = 1L;
}
