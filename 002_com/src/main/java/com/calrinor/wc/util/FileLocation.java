package com.calrinor.wc.util;

/**
 * Where the option files of the specification pages are: each a setting, by default a file under
 * the codebase of the product home (read by {@link ClassLoadUtil}).
 */
public class FileLocation
{
	public static final String productSpecProperties = LCSProperties.get("com.calrinor.wc.util.FileLocation.productSpecProperties", "/codebase/productSpec.properties");
	public static final String productSpecBOMProperties2 = LCSProperties.get("com.calrinor.wc.util.FileLocation.productSpecBOMProperties2", "/codebase/productSpecBOM2.properties");
	public static final String productSpecMeasureProperties2 = LCSProperties.get("com.calrinor.wc.util.FileLocation.productSpecMeasureProperties2", "/codebase/productSpecMeasure2.properties");

	private FileLocation()
	{
	}
}
