/*
 * A revision-controlled sourcing object that adds no fields of its own.
 */
package com.calrinor.wc.sourcing;

import com.calrinor.wc.foundation.LCSRevisionControlled;

/**
 * A sourcing object (LCSSourceToSeasonLink).
 */
public class LCSSourceToSeasonLink extends LCSRevisionControlled
{
	private static final long serialVersionUID = 1L;
}
