package com.calrinor.wc.color;


import com.calrinor.wc.foundation.LCSFlexTypedObject;

import wt.util.WTPropertyVetoException;

/**
 * A color: a flex-typed object with a hexadecimal value and a thumbnail image.
 */
public class LCSColor extends LCSFlexTypedObject
{
	private static final long serialVersionUID = 1L;
	private String colorHexidecimalValue;
	private String thumbnail;

	public String getColorHexidecimalValue() { return colorHexidecimalValue; }
	public void setColorHexidecimalValue(String v) throws WTPropertyVetoException { colorHexidecimalValue = v; }
	public String getThumbnail() { return thumbnail; }
	public void setThumbnail(String v) throws WTPropertyVetoException { thumbnail = v; }
}
