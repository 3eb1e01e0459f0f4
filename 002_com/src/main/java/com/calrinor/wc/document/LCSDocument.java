/*
 * Holds a revision-controlled document's name, thumbnail location and flex-typed attribute values;
 * the values live in one FlexTypedValues object made with the document and returned by reference.
 */
package com.calrinor.wc.document;

import com.calrinor.wc.flextype.FlexTypedValues;

import wt.content.ContentHolder;
import wt.enterprise.RevisionControlled;
import wt.util.WTPropertyVetoException;

/**
 * A document (image page, file) with a name and a thumbnail.
 */
public class LCSDocument extends RevisionControlled implements FlexTypedValues.Owner, ContentHolder
{
	private static final long serialVersionUID = 1L;
	/**
	 * Final and created eagerly, so getFlexTypedValues never returns null and callers always
	 * change this same instance.
	 */
	private final FlexTypedValues flexTypedValues = new FlexTypedValues();
	private String name;
	private String thumbnailLocation;

	public FlexTypedValues getFlexTypedValues() { return flexTypedValues; }
	public String getName() { return name; }
	public void setName(String name) throws WTPropertyVetoException { this.name = name; }
	public String getThumbnailLocation() { return thumbnailLocation; }
	public void setThumbnailLocation(String v) throws WTPropertyVetoException { thumbnailLocation = v; }
}
