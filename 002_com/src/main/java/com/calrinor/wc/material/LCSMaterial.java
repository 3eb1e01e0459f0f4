/*
 * Adds nothing to the inherited flex-typed values and primary image URL.
 */
package com.calrinor.wc.material;


import com.calrinor.wc.foundation.LCSRevisionControlled;

/**
 * A material.
 */
public class LCSMaterial extends LCSRevisionControlled
{
	private static final long serialVersionUID = 1L;
}
