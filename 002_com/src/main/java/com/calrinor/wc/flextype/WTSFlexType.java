package com.calrinor.wc.flextype;

import wt.util.WTException;

/**
 * A flex type kept as a type definition of the type model (every type of the FlexTypeCache is
 * one): its definition is found by the persisted type string.
 */
public class WTSFlexType extends FlexType
{
	private static final long serialVersionUID = 1L;

	/** The persisted form of the type's definition. */
	public TypeDefinitionPersistedString getTypePersistedString() throws WTException
	{
		return new TypeDefinitionPersistedString(TypeDefinitionHelper.getTypeDefView(this));
	}

	/** The persisted type string: "OR:com.calrinor.wc.flextype.FlexType:&lt;id&gt;". */
	public String getPersistedTypeString() throws WTException
	{
		return getTypePersistedString().getWTTypeDefinitionPersistenceIdentifier();
	}
}
