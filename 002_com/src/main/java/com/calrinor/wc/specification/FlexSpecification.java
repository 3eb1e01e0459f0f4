/*
 * Holds its owner as an object reference and resolves it only when asked, returning the typed
 * master.
 */
package com.calrinor.wc.specification;

import com.calrinor.wc.foundation.LCSRevisionControlled;

import wt.fc.ObjectReference;
import wt.util.WTException;

/**
 * A specification (tech pack) of a product's master.
 */
public class FlexSpecification extends LCSRevisionControlled
{
	private static final long serialVersionUID = 1L;
	/**
	 * Stored as a reference, so the owner is loaded only by getSpecOwner.
	 */
	private ObjectReference specOwnerReference;

	public FlexSpecMaster getMaster() { return (FlexSpecMaster) super.getMaster(); }

	public ObjectReference getSpecOwnerReference() { return specOwnerReference; }

	public SpecOwner getSpecOwner() throws WTException
	{
		// Returns null when no owner has been set; otherwise it resolves the reference and casts
		// the result.
		return specOwnerReference == null ? null : (SpecOwner) specOwnerReference.getObject();
	}

	public void setSpecOwner(SpecOwner owner) { specOwnerReference = ObjectReference.newObjectReference(owner); }
}
