package com.calrinor.wc.season;

import com.calrinor.wc.foundation.LCSFlexTypedObject;

import wt.fc.WTObject;
import wt.util.WTException;

/**
 * The link of a product (or SKU) to a season, with season-specific attributes.
 */
public class LCSSeasonProductLink extends LCSFlexTypedObject
{
	private static final long serialVersionUID = 1L;
	private WTObject owner;
	private long roleBObjectId;
	private wt.fc.ObjectReference placeholderReference;

	/** The product or SKU the link is of. */
	public WTObject getOwner() { return owner; }
	public void setOwner(WTObject owner) { this.owner = owner; }
	/** The id of the season (master) the link is to. */
	public wt.fc.ObjectIdentifier getRoleBObjectId() { return new wt.fc.ObjectIdentifier(LCSSeasonMaster.class.getName(), roleBObjectId); }
	public void setRoleBObjectId(long id) { roleBObjectId = id; }

	/** The placeholder the link was planned as (null when none). */
	public wt.fc.ObjectReference getPlaceholderReference() { return placeholderReference; }
	public void setPlaceholder(com.calrinor.wc.placeholder.Placeholder p) { placeholderReference = p == null ? null : wt.fc.ObjectReference.newObjectReference(p); }

	/** The value of the attribute key on the link. */
	public Object getLogicalValue(String key) throws WTException { return getValue(key); }
}
