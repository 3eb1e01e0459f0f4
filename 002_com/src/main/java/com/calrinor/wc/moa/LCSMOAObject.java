package com.calrinor.wc.moa;

import com.calrinor.wc.foundation.LCSFlexTypedObject;

import wt.fc.ObjectReference;

/**
 * A row of a multi-object attribute: its owner, the attribute (by id) and the row's values.
 */
public class LCSMOAObject extends LCSFlexTypedObject
{
	private static final long serialVersionUID = 1L;
	private ObjectReference ownerReference;
	private long ownerVersion;
	private long flexTypeAttributeId;
	private int sortingNumber;
	private boolean dropped;

	public ObjectReference getOwnerReference() { return ownerReference; }
	public void setOwnerReference(ObjectReference r) { ownerReference = r; }
	/** The owner's branch, for rows of a version-specific (iterated) attribute. */
	public long getOwnerVersion() { return ownerVersion; }
	public void setOwnerVersion(long v) { ownerVersion = v; }
	public long getFlexTypeAttributeId() { return flexTypeAttributeId; }
	public void setFlexTypeAttributeId(long id) { flexTypeAttributeId = id; }
	public int getSortingNumber() { return sortingNumber; }
	public void setSortingNumber(int n) { sortingNumber = n; }
	public boolean isDropped() { return dropped; }
	public void setDropped(boolean b) { dropped = b; }
}
