/*
 * Adds an image location to a document, stored exactly as given with no check.
 */
package com.calrinor.wc.document;

/**
 * An image document.
 */
public class LCSImage extends LCSDocument
{
	private static final long serialVersionUID = 1L;
	private String imageLocation;

	public String getImageLocation() { return imageLocation; }
	public void setImageLocation(String v) { imageLocation = v; }
}
