/*
 * Names an attribute within an optional type context and encodes it as "<context
 * form>~IEA|<name>", or "~IEA|<name>" with no context, a form the string constructor parses back.
 * Names are matched in three ways: equals and hashCode ignore case,
 * isEquivalentAttributeTypeIdentifier and isDescendedFrom compare them exactly, and the logical
 * form is the name compared ignoring case. Contexts are swapped through getWithNewContext, which
 * trimming and attribute identifier creation both rely on, and newAttributeIdentifier builds
 * IeAttributeIdentifier objects under a parent type instance, deriving a parent when none is
 * given.
 */
package com.lorvitec.object;

import com.lorvitec.util.IEMessage;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class IeAttributeTypeIdentifier
implements AttributeTypeIdentifier, Externalizable
{
    protected static String RESOURCE = "com.lorvitec.util.IEResource";
    /**
     * Protocol tag that sits between the last "~" and the last "|" of the external form.
     */
    public static final String PROTOCOL = "IEA";
    protected String name;
    protected TypeIdentifier context;
    /**
     * Interned, so identifiers with the same form share one String instance.
     */
    private java.lang.String externalForm = null;
    private int hashcode = 0;
    private static final String _serialVersion = "6.0";

    public void readExternal(ObjectInput in)
      throws IOException, ClassNotFoundException
    {
        String version = (String)in.readObject();
        // Only streams written with the same serial version are accepted
        if (!version.equals(_serialVersion))
        {
            throw new IOException(new IEMessage(RESOURCE, "191", new Object[] { "IeAttributeTypeIdentifier", version, _serialVersion }).getLocalizedMessage());
        }
        // Read in writeExternal's order: version, name, context, external form, hash; the form is
        // interned again because reading yields a new String.
        this.name = (String)in.readObject();
        this.context = (TypeIdentifier)in.readObject();
        this.externalForm = (String)in.readObject();
        this.externalForm = this.externalForm.intern();
        this.hashcode = in.readInt();
    }

    public void writeExternal(ObjectOutput out)
      throws IOException
    {
        out.writeObject(_serialVersion);
        out.writeObject(this.name);
        out.writeObject(this.context);
        out.writeObject(this.externalForm);
        out.writeInt(this.hashcode);
    }

    public IeAttributeTypeIdentifier()
    {
    }

    public IeAttributeTypeIdentifier(String name, TypeIdentifier context)
    {
        this.name = name;
        this.context = context;
        if (context != null)
        {
            // For context form "T" and name "size" this gives "T~IEA|size".
            this.externalForm = (context.toExternalForm() + "~" + "IEA" + "|" + name);
        }
        else
        {
            this.externalForm = ("~" + "IEA" + "|" + name);
        }
        this.externalForm = this.externalForm.intern();
        this.hashcode = this.externalForm.hashCode();
    }

    public IeAttributeTypeIdentifier(String externalForm)
    {
        int bar = externalForm.lastIndexOf("|");
        int tilde = externalForm.lastIndexOf("~");
        // Parsing uses the last "|" and the last "~": "T~IEA|size" gives bar 5 and tilde 1, so
        // name "size" and context form "T". A form with no "~", or whose last "|" is not after it,
        // is rejected; the text between them is not checked.
        if ((bar <= tilde) || (tilde == -1))
        {
            throw new IllegalArgumentException("Bad external form: " + externalForm);
        }
        this.name = externalForm.substring(bar + 1).trim();
        String contextForm = externalForm.substring(0, tilde);
        // A leading "~", as in "~IEA|size", means no context; otherwise the prefix is parsed as an
        // IeTypeIdentifier.
        this.context = (tilde == 0) ? null : new IeTypeIdentifier(contextForm);

        this.externalForm = externalForm.intern();
        this.hashcode = externalForm.hashCode();
    }

    public TypeIdentifier getContext()
    {
        return this.context;
    }

    public String getAttributeName()
    {
        return this.name;
    }

    public TypeIdentifier getRootContext()
    {
        return null;
    }

    public AttributeTypeIdentifier getWithTailContext()
    {
        return null;
    }

    /**
     * A null root or a non-association context returns this; otherwise the trimmed association
     * becomes the new context through getWithNewContext.
     */
    public AttributeTypeIdentifier getWithTrimmedContext(AssociationTypeIdentifier contextOfRelativeRoot)
    {
        if (contextOfRelativeRoot == null)
        {
            return this;
        }
        TypeIdentifier context = null;
        if ((this.context instanceof AssociationTypeIdentifier))
        {
            context = ((AssociationTypeIdentifier)this.context).trim(contextOfRelativeRoot);
            return getWithNewContext(context);
        }
        return this;
    }

    public boolean isEquivalentAttributeTypeIdentifier(AttributeTypeIdentifier otherAttrIdentifier)
    {
        if (!(otherAttrIdentifier instanceof IeAttributeTypeIdentifier))
        {
            return false;
        }
        // Names must match exactly here, unlike equals; contexts must be both null or equivalent
        // by the context's own test.
        if (!this.name.equals(otherAttrIdentifier.getAttributeName()))
        {
            return false;
        }
        if (getContext() == null)
        {
            return otherAttrIdentifier.getContext() == null;
        }
        return getContext().isEquivalentTypeIdentifier(otherAttrIdentifier.getContext());
    }

    public boolean isLogicallyEquivalentAttributeTypeIdentifier(AttributeTypeIdentifier attrT)
    {
        // Only names are compared, ignoring case, because the logical form is the attribute name:
        // "Size" matches "size" whatever their contexts.
        return isLogicallyEquivalent(attrT.toLogicalForm());
    }

    public boolean isLogicallyEquivalent(String logicalForm)
    {
        return toLogicalForm().equalsIgnoreCase(logicalForm);
    }

    public AttributeIdentifier newAttributeIdentifier(TypeInstanceIdentifier parentIdentifier)
    {
        return newAttributeIdentifier(parentIdentifier, null);
    }

    public AttributeIdentifier newAttributeIdentifier(TypeInstanceIdentifier parentIdentifierArg, InstanceIdentifier instanceIdentifier)
    {
        TypeInstanceIdentifier parentIdentifier = parentIdentifierArg;
        // With no parent, one is built from this type's context. An association context supplies
        // it through its own newAttributeIdentifier; any other context makes a fresh type instance
        // identifier, of no type when there is no context.
        if (parentIdentifier == null)
        {
            if ((this.context instanceof AssociationTypeIdentifier))
            {
                parentIdentifier = (TypeInstanceIdentifier)((AssociationTypeIdentifier)this.context).newAttributeIdentifier(null);
            }
            else
            {
                parentIdentifier = (this.context == null) ? new IeTypeInstanceIdentifier(null, null) : this.context.newTypeInstanceIdentifier();
            }
        }
        else
        {
            // A parent whose definition equals this context can hold the attribute as it is.
            // Otherwise an association context wraps the parent through its own
            // newAttributeIdentifier, whose result must be a TypeInstanceIdentifier.
            if ((this.context != null) && (this.context.equals(parentIdentifier.getDefinitionIdentifier())))
            {
                return new IeAttributeIdentifier(parentIdentifier, this, instanceIdentifier);
            }
            if ((this.context instanceof AssociationTypeIdentifier))
            {
                parentIdentifier = (TypeInstanceIdentifier)((AssociationTypeIdentifier)this.context).newAttributeIdentifier(parentIdentifier);
            }
        }
        AttributeTypeIdentifier identifier = this;

        // Moves this type onto the parent's definition, which must be a TypeIdentifier;
        // getWithNewContext returns this unchanged when that equals the current context.
        identifier = identifier.getWithNewContext((TypeIdentifier)parentIdentifier.getDefinitionIdentifier());

        return new IeAttributeIdentifier(parentIdentifier, identifier, instanceIdentifier);
    }

    public String toLogicalForm()
    {
        return getAttributeName();
    }

    public AttributeTypeIdentifier getWithNewContext(TypeIdentifier newContext)
    {
        // Equal contexts, both null included, keep this object; otherwise a new identifier with
        // the same name, whose external form the constructor rebuilds.
        if ((this.context == null) ? (newContext == null) : this.context.equals(newContext))
        {
            return this;
        }
        return new IeAttributeTypeIdentifier(this.name, newContext);
    }

    public boolean isDescendedFrom(DefinitionIdentifier definitionIdentifier)
    {
        if (definitionIdentifier == null)
        {
            return false;
        }
        if ((this == definitionIdentifier) || (equals(definitionIdentifier)))
        {
            return true;
        }
        if (!(definitionIdentifier instanceof IeAttributeTypeIdentifier))
        {
            return false;
        }
        IeAttributeTypeIdentifier de = (IeAttributeTypeIdentifier)definitionIdentifier;
        // Past equality, names must match exactly, both null included, and descent is decided by
        // the contexts: both null gives true, a null own context against a non-null one gives
        // false, and otherwise the context's own isDescendedFrom answers.
        if ((this.name != null) && (!this.name.equals(de.getAttributeName())))
        {
            return false;
        }
        if ((this.name == null) && (de.getAttributeName() != null))
        {
            return false;
        }
        TypeIdentifier tid = getContext();
        if ((tid == null) && (de.getContext() == null))
        {
            return true;
        }
        if (tid != null)
        {
            return tid.isDescendedFrom(de.getContext());
        }
        return false;
    }

    public String toExternalForm()
    {
        return this.externalForm;
    }

    public boolean equals(Object o)
    {
        if ((o != null) && ((o instanceof IeAttributeTypeIdentifier)))
        {
            IeAttributeTypeIdentifier other = (IeAttributeTypeIdentifier)o;
            TypeIdentifier tid = other.getContext();
            if ((this.context == null) && (tid == null))
            {
                // Names compare ignoring case, so "Size" and "SIZE" under equal contexts are
                // equal; a context on only one side is never equal.
                return this.name.equalsIgnoreCase(other.getAttributeName());
            }
            if ((this.context != null) && (tid != null))
            {
                return (this.name.equalsIgnoreCase(other.getAttributeName())) && (this.context.equals(tid));
            }
        }
        return false;
    }

    public int hashCode()
    {
        // Built from the name with case folded, so that identifiers equal under equals share it.
        int h = 0;
        if (this.name != null)
        {
            for (int i = 0; i < this.name.length(); i++)
            {
                // Folding each character through upper and then lower case matches how
                // equalsIgnoreCase compares characters. For "ab" or "AB", h is 97 and then 31 * 97
                // + 98 = 3105; contexts are not hashed, which equals allows.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.name.charAt(i)));
            }
        }
        return h;
    }

}
