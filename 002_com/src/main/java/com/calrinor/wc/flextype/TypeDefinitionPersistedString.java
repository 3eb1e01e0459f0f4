package com.calrinor.wc.flextype;

import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;

import wt.util.WTException;

/**
 * How a type definition is kept on objects: the flex type's id (its "branch id") and name.
 */
public class TypeDefinitionPersistedString
{
	private final TypeDefinitionReadView typeDefinition;

	public TypeDefinitionPersistedString(TypeDefinitionReadView typeDefinition)
	{
		this.typeDefinition = typeDefinition;
	}

	/** The definition of the flex type of the id. */
	public TypeDefinitionPersistedString(Long branchId) throws WTException
	{
		this(TypeDefinitionHelper.getTypeDefView(FlexTypeCache.getFlexType(branchId)));
	}

	/** The definition of the persisted type string, "OR:com.calrinor.wc.flextype.FlexType:&lt;id&gt;" (or the type's id or path). */
	public TypeDefinitionPersistedString(String persistedType) throws WTException
	{
		this(FlexTypeCache.getFlexType(persistedType) == null ? null : TypeDefinitionHelper.getTypeDefView(FlexTypeCache.getFlexType(persistedType)));
		if (typeDefinition == null)
		{
			throw new FlexTypeException("No type definition " + persistedType);
		}
	}

	public TypeDefinitionReadView getTypeDefinition() { return typeDefinition; }

	/** The flex type; null when the definition is no flex type. */
	public FlexType getFlexType() throws WTException
	{
		return TypeDefinitionHelper.isFlexType(typeDefinition) ? TypeDefinitionHelper.flexType(typeDefinition) : null;
	}

	public String getFlexTypeName() throws WTException
	{
		return getFlexType() == null ? null : getFlexType().getFullName(true);
	}

	public Long getTypeDefinitionBranchId() throws WTException
	{
		return Long.valueOf(TypeDefinitionHelper.flexType(typeDefinition).getIdNumber());
	}

	public String getTypeInternalName() { return typeDefinition.getName(); }

	/** "OR:com.calrinor.wc.flextype.FlexType:&lt;id&gt;" */
	public String getWTTypeDefinitionPersistenceIdentifier() throws WTException
	{
		return "OR:" + FlexType.class.getName() + ":" + getTypeDefinitionBranchId();
	}
}
