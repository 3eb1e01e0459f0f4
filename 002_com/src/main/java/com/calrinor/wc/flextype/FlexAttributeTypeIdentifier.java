/*
 * Identifies an attribute by its context type identifier and its name. Equality, hashing and
 * toString all use the external form, which is the context's external form followed by "~IBA|" and
 * the name. The logical checks compare the name alone. Context operations return a new identifier
 * or this same one, and making instance identifiers throws.
 */
package com.calrinor.wc.flextype;

import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

/**
 * The identifier of an attribute of a flex type: the type and the attribute name. External form
 * "WCTYPE|&lt;type&gt;~IBA|&lt;name&gt;", logical form the name.
 */
public class FlexAttributeTypeIdentifier implements AttributeTypeIdentifier
{
	private static final long serialVersionUID = 1L;
	private final TypeIdentifier context;
	private final String attributeName;

	public FlexAttributeTypeIdentifier(TypeIdentifier context, String attributeName)
	{
		this.context = context;
		this.attributeName = attributeName;
	}

	public TypeIdentifier getContext() { return context; }
	public String getAttributeName() { return attributeName; }
	public String toLogicalForm() { return attributeName; }
	/**
	 * For example, a context whose external form is "WCTYPE|Material" and the name "weight" give
	 * "WCTYPE|Material~IBA|weight".
	 */
	public String toExternalForm() { return context.toExternalForm() + "~IBA|" + attributeName; }

	public TypeIdentifier getRootContext()
	{
		String t = context.getTypename();
		// The root type is the name up to the first "$": "Material$Fabric" gives a new identifier
		// for "Material" with the same table class, and a name without "$" returns the context
		// itself.
		return t.indexOf('$') < 0 ? context : new FlexTypeIdentifier(t.substring(0, t.indexOf('$')), context.getTableClassName());
	}

	public AttributeTypeIdentifier getWithNewContext(TypeIdentifier newContext) { return new FlexAttributeTypeIdentifier(newContext, attributeName); }
	/**
	 * The tail and trimmed forms ignore their input and return this identifier unchanged.
	 */
	public AttributeTypeIdentifier getWithTailContext() { return this; }
	public AttributeTypeIdentifier getWithTrimmedContext(AssociationTypeIdentifier contextOfRelativeRoot) { return this; }

	public boolean isEquivalentAttributeTypeIdentifier(AttributeTypeIdentifier a)
	{
		// Requires both the same name and an equivalent context, unlike the logical checks below.
		return a != null && attributeName.equals(a.getAttributeName()) && context.isEquivalentTypeIdentifier(a.getContext());
	}

	public boolean isLogicallyEquivalentAttributeTypeIdentifier(AttributeTypeIdentifier a)
	{
		// Compares only the other identifier's logical form, so any identifier whose logical form
		// equals this name matches, whatever its context.
		return a != null && isLogicallyEquivalent(a.toLogicalForm());
	}

	public boolean isLogicallyEquivalent(String logicalForm)
	{
		return attributeName.equals(logicalForm);
	}

	public boolean isDescendedFrom(DefinitionIdentifier d)
	{
		// Requires the same attribute name; whether the contexts descend from each other decides
		// the rest.
		return d instanceof AttributeTypeIdentifier && attributeName.equals(((AttributeTypeIdentifier) d).getAttributeName())
				&& context.isDescendedFrom(((AttributeTypeIdentifier) d).getContext());
	}

	public AttributeIdentifier newAttributeIdentifier(TypeInstanceIdentifier c)
	{
		throw new UnsupportedOperationException("flex attribute identifiers make no instance identifiers");
	}

	public AttributeIdentifier newAttributeIdentifier(TypeInstanceIdentifier c, InstanceIdentifier instance)
	{
		throw new UnsupportedOperationException("flex attribute identifiers make no instance identifiers");
	}

	public boolean equals(Object o)
	{
		// Identifiers with equal external forms are equal even when their context objects are
		// distinct instances.
		return o instanceof FlexAttributeTypeIdentifier && toExternalForm().equals(((FlexAttributeTypeIdentifier) o).toExternalForm());
	}

	public int hashCode()
	{
		return toExternalForm().hashCode();
	}

	public String toString()
	{
		return toExternalForm();
	}
}
