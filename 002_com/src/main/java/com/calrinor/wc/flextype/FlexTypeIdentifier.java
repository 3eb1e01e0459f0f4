/*
 * Identifies a flex type by its "$"-separated name path and carries its table class name
 * alongside. Equality, hashing and equivalence use only the name, so two identifiers with
 * different table classes are equal. Descent is a string prefix test, and instance identifiers
 * cannot be made.
 */
package com.calrinor.wc.flextype;

import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

/**
 * The identifier of a flex type definition: its type definition name ("WCTYPE|" + name in
 * external form); the table class is the type's persisted class.
 */
public class FlexTypeIdentifier implements TypeIdentifier
{
	private static final long serialVersionUID = 1L;
	private final String typename;
	private final String tableClassName;

	public FlexTypeIdentifier(String typename, String tableClassName)
	{
		this.typename = typename;
		this.tableClassName = tableClassName;
	}

	public String getTypename() { return typename; }
	public String getTypeInternalName() { return typename; }
	public String getTableClassName() { return tableClassName; }
	public String toExternalForm() { return "WCTYPE|" + typename; }

	/** True for this type or an ancestor ("a$b" is descended from "a"). */
	public boolean isDescendedFrom(DefinitionIdentifier d)
	{
		if (!(d instanceof FlexTypeIdentifier))
		{
			return false;
		}
		String o = ((FlexTypeIdentifier) d).typename;
		// Appending "$" before the prefix test keeps siblings apart: "a$bc" is not descended from
		// "a$b", while "a$b$c" is descended from both "a$b" and "a".
		return typename.equals(o) || typename.startsWith(o + "$");
	}

	public boolean isEquivalentTypeIdentifier(TypeIdentifier that)
	{
		// Unlike equals, any TypeIdentifier implementation with the same typename counts as
		// equivalent; a null argument gives false.
		return that != null && typename.equals(that.getTypename());
	}

	public TypeInstanceIdentifier newTypeInstanceIdentifier()
	{
		// Both overloads always throw, whatever argument is given.
		throw new UnsupportedOperationException("flex type identifiers make no instance identifiers");
	}

	public TypeInstanceIdentifier newTypeInstanceIdentifier(InstanceIdentifier instance)
	{
		throw new UnsupportedOperationException("flex type identifiers make no instance identifiers");
	}

	public boolean equals(Object o)
	{
		return o instanceof FlexTypeIdentifier && ((FlexTypeIdentifier) o).typename.equals(typename);
	}

	public int hashCode()
	{
		return typename.hashCode();
	}

	public String toString()
	{
		return toExternalForm();
	}
}
