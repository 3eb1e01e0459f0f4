/*
 * A revision-controlled bill of materials that adds one free-text BOM type, set and read without
 * validation.
 */
package com.calrinor.wc.flexbom;

import com.calrinor.wc.foundation.LCSRevisionControlled;

/**
 * A bill of materials.
 */
public class FlexBOMPart extends LCSRevisionControlled
{
	private static final long serialVersionUID = 1L;
	private String bomType;

	public String getBomType() { return bomType; }
	public void setBomType(String bomType) { this.bomType = bomType; }
}
