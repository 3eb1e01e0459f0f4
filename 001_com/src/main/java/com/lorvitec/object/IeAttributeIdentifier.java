/*
 * Names one attribute value through a type instance context, an attribute type identifier and an
 * optional instance identifier. The cached external form is the attribute type's form, then "~~",
 * then the instance data form that getInstanceDataExternalForm builds from the context and
 * instance. Re-contexting, trimming and instance replacement build new identifiers rather than
 * changing fields, and initialize is the only method besides readExternal that overwrites them.
 * Equality needs matching definition, context and instance, while hashCode leaves the context out,
 * and externalization writes and reads the fields in one fixed order behind a version string.
 */
package com.lorvitec.object;

import com.lorvitec.util.IEMessage;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.ComparisonImpossibleException;
import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.ElementIdentifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

/**
 * Identifies one attribute of a type instance by its context, its attribute type and an optional
 * instance identifier. The external form and its hash are computed once, when the object is built
 * or initialized, and then held in fields.
 */
public class IeAttributeIdentifier
implements AttributeIdentifier, Externalizable
{
    /**
     * Bundle name passed to IEMessage for the localized text of a version mismatch.
     */
    private static final String RESOURCE = "com.lorvitec.util.IEResource";
    protected TypeInstanceIdentifier context;
    protected DefinitionIdentifier definitionIdentifier;
    protected InstanceIdentifier instanceIdentifier;
    /**
     * Stays null after the no-argument constructor until initialize or readExternal sets it.
     */
    private java.lang.String externalForm = null;
    /**
     * Hash of externalForm; hashCode returns it only while there is no definition identifier.
     */
    private int hashcode = 0;
    /**
     * Written first by writeExternal and compared by readExternal, so changing it makes streams
     * written with the other value unreadable.
     */
    private static final String _serialVersion = "6.0";

    public void readExternal(ObjectInput in)
      throws IOException, ClassNotFoundException
    {
        // Fields come back in exactly the order writeExternal wrote them: version, context,
        // definition, instance, external form, hash.
        String version = (String)in.readObject();
        // Only streams written with the same serial version are accepted
        if (!version.equals(_serialVersion))
        {
            throw new IOException(new IEMessage(RESOURCE, "191", new Object[] { "IeAttributeIdentifier", version, _serialVersion }).getLocalizedMessage());
        }
        this.context = (TypeInstanceIdentifier)in.readObject();
        this.definitionIdentifier = (DefinitionIdentifier)in.readObject();
        this.instanceIdentifier = (InstanceIdentifier)in.readObject();
        this.externalForm = (String)in.readObject();
        this.hashcode = in.readInt();
    }

    public void writeExternal(ObjectOutput out)
      throws IOException
    {
        out.writeObject(_serialVersion);
        out.writeObject(this.context);
        out.writeObject(this.definitionIdentifier);
        out.writeObject(this.instanceIdentifier);
        out.writeObject(this.externalForm);
        out.writeInt(this.hashcode);
    }

    /**
     * Leaves every field unset for externalization; call readExternal or initialize before use,
     * since methods such as getInstanceDataExternalForm and isEquivalentAttributeIdentifier
     * dereference context and definitionIdentifier.
     */
    public IeAttributeIdentifier()
    {
    }

    public IeAttributeIdentifier(TypeInstanceIdentifier contextArg, AttributeTypeIdentifier defIdentifierArg, InstanceIdentifier instanceIdentifierArg)
    {
        this.context = contextArg;
        this.definitionIdentifier = defIdentifierArg;
        this.instanceIdentifier = instanceIdentifierArg;
        // Fields are assigned first because getInstanceDataExternalForm reads context and
        // instanceIdentifier. For a definition form "D", context instance data "C" and instance
        // form "7" the result is "D~~C~7"; with no instance it is "D~~C~". Definition and context
        // must both be non-null here.
        this.externalForm = (this.definitionIdentifier.toExternalForm() + "~~" + getInstanceDataExternalForm());
        this.hashcode = this.externalForm.hashCode();
    }

    public boolean isEquivalentAttributeIdentifier(AttributeIdentifier attrIdentifier)
    {
        if ((attrIdentifier == null) || (!(attrIdentifier instanceof IeAttributeIdentifier)))
        {
            return false;
        }
        // Instance identifiers match when both are null or equal under equals; a null on only one
        // side fails.
        if (this.instanceIdentifier == null)
        {
            if (attrIdentifier.getInstanceIdentifier() != null)
            {
                return false;
            }
        }
        else
        {
            if (attrIdentifier.getInstanceIdentifier() == null)
            {
                return false;
            }
            if (!this.instanceIdentifier.equals(attrIdentifier.getInstanceIdentifier()))
            {
                return false;
            }
        }
        // The casts assume both definition identifiers are attribute type identifiers, as the
        // three-argument constructor ensures; the attribute type and the context are then checked
        // for equivalence, not equals.
        return (((AttributeTypeIdentifier)this.definitionIdentifier).isEquivalentAttributeTypeIdentifier((AttributeTypeIdentifier)attrIdentifier.getDefinitionIdentifier())) && (this.context.isEquivalentTypeInstanceIdentifier(attrIdentifier.getContext()));
    }

    public AttributeIdentifier getWithNewContext(TypeInstanceIdentifier newContext)
    {
        // An equal context returns this same object; otherwise newContext must be non-null and its
        // definition identifier a TypeIdentifier, onto which the attribute type is moved before a
        // new identifier is built with the same instance.
        if (this.context.equals(newContext))
        {
            return this;
        }
        AttributeTypeIdentifier definitionIdentifier2 = ((AttributeTypeIdentifier)this.definitionIdentifier).getWithNewContext((TypeIdentifier)newContext.getDefinitionIdentifier());
        return new IeAttributeIdentifier(newContext, definitionIdentifier2, this.instanceIdentifier);
    }

    public void initialize(ElementIdentifier identifier)
    {
        // Identifiers of any other class leave this object unchanged. The copied fields are shared
        // references, and the external form and hash are rebuilt from them as the constructor
        // does.
        if ((identifier instanceof IeAttributeIdentifier))
        {
            IeAttributeIdentifier ieAttrIdentifier = (IeAttributeIdentifier)identifier;
            this.context = ieAttrIdentifier.context;
            this.definitionIdentifier = ieAttrIdentifier.definitionIdentifier;
            this.instanceIdentifier = ieAttrIdentifier.instanceIdentifier;
            this.externalForm = (this.definitionIdentifier.toExternalForm() + "~~" + getInstanceDataExternalForm());
            this.hashcode = this.externalForm.hashCode();
        }
    }

    public ElementIdentifier getWithNewInstanceIdentifier(InstanceIdentifier newInstance)
    {
        // Always a new object, even when newInstance equals the current instance; context and
        // attribute type are shared.
        return new IeAttributeIdentifier(this.context, (AttributeTypeIdentifier)this.definitionIdentifier, newInstance);
    }

    public TypeInstanceIdentifier getRootContext()
    {
        return null;
    }

    public AttributeIdentifier getWithTailContext()
    {
        return null;
    }

    public AttributeIdentifier getWithTrimmedContext(AssociationIdentifier contextOfRelativeRoot)
    {
        // A null root means nothing to trim. Only an association context is trimmed, through
        // AssociationIdentifier.trim, and the result goes through getWithNewContext, which also
        // re-contexts the attribute type; any other context returns this.
        if (contextOfRelativeRoot == null)
        {
            return this;
        }
        TypeInstanceIdentifier newContext = null;
        if ((this.context instanceof AssociationIdentifier))
        {
            newContext = ((AssociationIdentifier)this.context).trim(contextOfRelativeRoot);
            return getWithNewContext(newContext);
        }
        return this;
    }

    public TypeInstanceIdentifier getContext()
    {
        return this.context;
    }

    public int compareFreshness(ElementIdentifier identifier)
      throws ComparisonImpossibleException
    {
        // Freshness is that of the contexts alone; any other identifier class throws
        // ComparisonImpossibleException.
        if (!(identifier instanceof IeAttributeIdentifier))
        {
            throw new ComparisonImpossibleException("com.lorvitec.util.IEResource", "168", null);
        }
        IeAttributeIdentifier ieAttrIdentifier = (IeAttributeIdentifier)identifier;
        return this.context.compareFreshness(ieAttrIdentifier.context);
    }

    public boolean isInstanceOf(DefinitionIdentifier definitionIdentifier2)
    {
        // Plain equals on the definition, so when it is an IeAttributeTypeIdentifier a name
        // differing only in case also matches.
        return this.definitionIdentifier.equals(definitionIdentifier2);
    }

    public boolean isInitialized()
    {
        // True exactly when an instance identifier is present.
        return this.instanceIdentifier != null;
    }

    public ElementIdentifier replace(TypeInstanceIdentifier oldId, TypeInstanceIdentifier newId)
      throws IllegalFormatException
    {
        return null;
    }

    public ElementIdentifier replace(TypeInstanceIdentifier oldId, TypeInstanceIdentifier newId, HashMap idSubstituteMap)
      throws IllegalFormatException
    {
        // The substitute map is not used; the result is whatever the two-argument form returns.
        return replace(oldId, newId);
    }

    public String getInstanceDataExternalForm()
    {
        // Context instance data, a single "~", then the instance's external form if present: "C~7"
        // for context data "C" and instance "7", "C~" with no instance.
        StringBuffer instStringBuff = new StringBuffer();
        instStringBuff.append(this.context.getInstanceDataExternalForm());
        instStringBuff.append("~");
        if (this.instanceIdentifier != null)
        {
            String externalInstance = this.instanceIdentifier.toExternalForm();
            instStringBuff.append(externalInstance);
        }
        return instStringBuff.toString();
    }

    public DefinitionIdentifier getDefinitionIdentifier()
    {
        return this.definitionIdentifier;
    }

    public InstanceIdentifier getInstanceIdentifier()
    {
        return this.instanceIdentifier;
    }

    public String toExternalForm()
    {
        // Returns the cached form, which is null if neither an argument constructor, initialize
        // nor readExternal has set it.
        return this.externalForm;
    }

    public boolean equals(Object o)
    {
        // Definitions must be both null or both present, and likewise contexts; present ones
        // compare with equals. Instances must then be both null or equal.
        if ((o != null) && ((o instanceof IeAttributeIdentifier)))
        {
            IeAttributeIdentifier objId = (IeAttributeIdentifier)o;
            if (((this.definitionIdentifier == null) && (objId.definitionIdentifier != null)) || ((this.definitionIdentifier != null) && (objId.definitionIdentifier == null)))
            {
                return false;
            }
            if (((this.context == null) && (objId.context != null)) || ((this.context != null) && (objId.context == null)))
            {
                return false;
            }
            if ((this.definitionIdentifier.equals(objId.definitionIdentifier)) && (this.context.equals(objId.context)))
            {
                if (this.instanceIdentifier == null)
                {
                    return objId.instanceIdentifier == null;
                }
                return this.instanceIdentifier.equals(objId.instanceIdentifier);
            }
        }
        return false;
    }

    public int hashCode()
    {
        // Built from the attribute type's hash, which folds case as equals does, and the instance's.
        // The cached value serves only while there is no attribute type.
        if (this.definitionIdentifier == null)
        {
            return this.hashcode;
        }
        // With a definition hash of 2 and an instance hash of 5 this gives 31 * 2 + 5 = 67, and no
        // instance adds 0. Leaving the context out agrees with equals, since equal identifiers
        // have equal definitions and instances.
        return 31 * this.definitionIdentifier.hashCode() + ((this.instanceIdentifier == null) ? 0 : this.instanceIdentifier.hashCode());
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n");
        buffer.append(IeAttributeIdentifier.class.getName());
        buffer.append("%");
        // Object's identity hash tells apart instances that would otherwise print the same; the
        // instance identifier itself is not printed.
        buffer.append(Integer.toHexString(super.hashCode()));
        buffer.append("\n");
        buffer.append("   [DEFINITIONIDENTIFIER=");
        buffer.append(this.definitionIdentifier);
        buffer.append(";");
        buffer.append("\n");
        buffer.append("   CONTEXT=");
        buffer.append(this.context);
        buffer.append(";");
        buffer.append("\n");
        buffer.append("   HASHCODE=");
        buffer.append(Integer.toHexString(hashCode()));
        buffer.append("]");
        return buffer.toString();
    }
}
