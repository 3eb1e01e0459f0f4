package com.lorvitec.object;

import com.lorvitec.log.LogWriter;
import com.lorvitec.util.IEMessage;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.ComparisonImpossibleException;
import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.ElementIdentifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.util.HashMap;

import wt.util.ThrowableUtils;

/**
 * Identifies an association by its type, the target instance and the context it was reached from.
 * The external form and hash code are cached when the identity is set and depend only on type and
 * instance, never on context.
 */
public class IeAssociationIdentifier
   implements Externalizable, AssociationIdentifier {


    // resource bundle for messages
    private static final String RESOURCE = "com.lorvitec.util.IEResource";


    protected AssociationTypeIdentifier associationTypeId;
    protected TypeInstanceIdentifier contextId;
    protected InstanceIdentifier instanceId;
    /**
     * Both are set in the constructor and in initialize and are written to the serial form. The
     * no-argument constructor leaves them null and 0.
     */
    private String externalForm = null;
    private int hashcode = 0;


    // version tag written ahead of the externalized fields
    private static final String _serialVersion = "6.0";

    /**
     * Read serialized form of object
     *
     * @param in ObjectInput A stream from which to read the serialiazed object
     *
     * @exception IOException Thrown if an I/O error occurred while reading the serialized
     *      form
     *
     * @exception ClassNotFoundException Thrown if one of the data types read is not found in
     *      the current Java VM
     *
     */
    public void readExternal(ObjectInput in)
        throws java.io.IOException, ClassNotFoundException {

        // Fields are read in exactly the order writeExternal writes them, after the version
        // string. Any version other than _serialVersion is refused.
        String version = (String)in.readObject();

        // Make sure I understand how to read what they write.
        if (! version.equals(_serialVersion))
            throw new IOException(
                new IEMessage(RESOURCE, 
                              "191", 
                              new Object[]{"IeAssociationIdentifier",
                                           version,
                                           _serialVersion})
		.getLocalizedMessage());

        associationTypeId = (AssociationTypeIdentifier)in.readObject();
        contextId = (TypeInstanceIdentifier)in.readObject();
        instanceId = (InstanceIdentifier)in.readObject();
        externalForm=(String)in.readObject();
        // The stored hash is kept rather than recomputed, so it matches the stored externalForm.
        hashcode=in.readInt();
    }

    /**
     * Write serialized form of object
     *
     * @param out ObjectOutput A stream to which to write the serialiazed object
     *
     * @exception IOException Thrown if an I/O error occurred while writing the serialized
     *      form
     *
     */
    public void writeExternal(ObjectOutput out)
        throws java.io.IOException {


        // Write out the serialVersion
        out.writeObject(_serialVersion);

        out.writeObject(associationTypeId);

        out.writeObject(contextId);

        out.writeObject(instanceId);

        out.writeObject(externalForm);

        out.writeInt(hashcode);


    }


    /**
     * Needed by Externalizable. readExternal or initialize must set the state before use,
     * otherwise toExternalForm returns null and hashCode 0.
     */
    public IeAssociationIdentifier() {
    }


    /**
     * The argument order puts instance before context, unlike the fields. The external form is
     * type + "~~" + instance, leaving out an absent part: type "T" and instance "I" give "T~~I",
     * an instance alone gives "~~I".
     */
    public IeAssociationIdentifier(AssociationTypeIdentifier associationTypeId,
                           InstanceIdentifier instanceId,
                           TypeInstanceIdentifier contextId) {
        this.associationTypeId = associationTypeId;
        this.contextId = contextId;
        this.instanceId = instanceId;
        externalForm = "";
        if (associationTypeId != null)
            externalForm = externalForm
                    + associationTypeId.toExternalForm();
        if (instanceId != null)
            externalForm = externalForm + "~~"
                    + instanceId.toExternalForm();
        hashcode = externalForm.hashCode();
    }




    /**
     * Compares this Element's freshness with the freshness of the Element identified
     * by the specified ObjectIdentifier. Returns a negative integer, zero, or a positive
     * integer as this ObjectIdentifier is less fresh than, equally fresh as, or more
     * fresh than the specified ObjectIdentifier.
     *
     * @param anotherObjectIdentifier ObjectIdentifier to which compare. anotherObjectIdentifier
     *      may not be the same the same as this ObjectIdentifier.
     *
     * @exception ComparisonImpossibleException If either or both of the ObjectIdentifiers
     *      have not been resolved using the resolveStub() method, if the anotherObjectIdentifier
     *      is not comparable to this ObjectIdentifier, or de-referenceObjectStub has
     *      not yet been performed on the referenced object
     *
     * @return int A negative integer, zero, or a positive integer as this ObjectIdentifier
     *      is less fresh than, equally fresh as, or more fresh than the specified ObjectIdentifier.
     *
     */
    public int compareFreshness(ElementIdentifier anotherObjectIdentifier)
        throws com.lorlevik.core.meta.common.ComparisonImpossibleException {
        // Only IeAssociationIdentifier is comparable. If either side has no instance identifier,
        // the two count as equally fresh.
        if (!(anotherObjectIdentifier instanceof IeAssociationIdentifier))
            throw new com.lorlevik.core.meta.common.ComparisonImpossibleException(
                    RESOURCE, "168", null);

        InstanceIdentifier thats = anotherObjectIdentifier.getInstanceIdentifier();
        InstanceIdentifier thiss = getInstanceIdentifier();

        if ((thiss == null) || (thats == null))
            return 0;
        return thiss.compareFreshness(thats);
    }

    /**
     * Returns an new <code>IeAssociationIdentifier</code> with context of the
     * <code>AssociationIdentifier</code> appended to the current context.
     *
     * @param gi_id AttributeIdentifier of the field.
     * @exception IllegalFormatException Invalid gi_id format.
     * @return AttributeIdentifier
     */
    public AttributeIdentifier concatenate(AttributeIdentifier gi_id)
    throws com.lorlevik.core.meta.common.IllegalFormatException {
        TypeInstanceIdentifier myContext = gi_id.getContext();
        TypeInstanceIdentifier newContext;
        // A nested association context is concatenated first, recursively. Otherwise gi_id must
        // already hang off an identifier with this instance, and its context is replaced by this.
        if (myContext instanceof AssociationIdentifier)
            newContext = (AssociationIdentifier)concatenate((AssociationIdentifier)myContext);
        else if (myContext.isEquivalentTypeInstanceIdentifier(this))
            newContext = this;
        else
            throw new com.lorlevik.core.meta.common.IllegalFormatException();
        return gi_id.getWithNewContext(newContext);
    }

    /**
     * Returns the inverse of the AssociationIdentifier.
     *
     * @return AssociationIndentifier
     */
    public AssociationIdentifier getInverse() {
        // With no context or target, the inverse is built from the pure inverse type, recursing
        // through any association context. Its innermost context is a plain type instance of this
        // association's data type with this instance.
        return getInverse(null, null, 0);
    }

    /**
     * Returns the inverse of the <code>AssociationIdentifier</code>.
     *
     * @param context AssociationIdentifier of the context for the inverse.
     * @param target AssociationTypeIdentifier used to accumulate recursion state.
     * @param distance int used to accumulate recursion distance.
     *
     * @return AssociationIndentifier
     */
    public AssociationIdentifier getInverse(AssociationIdentifier context,
                                            AssociationTypeIdentifier target, int distance)
    {
        // find out the inverse context of this
        TypeInstanceIdentifier newContext = getInverseContext(context);

        // if target was not defined... then I asked to compute
        // the pure inverse
        if (target == null)
        {
            // get the inverse focusIdentifier
            target = ((AssociationTypeIdentifier)getDefinitionIdentifier()).getInverse();

            // get the distance to the target
            distance = 0;
            // distance counts the association types nested above the inverse target. A target
            // whose context chain is association, association, plain type gives 2.
            TypeIdentifier candidate = target.getContext();
            while (candidate instanceof AssociationTypeIdentifier)
            {
                distance++;
                candidate = ((AssociationTypeIdentifier)candidate).getContext();
            }
        }

        // a context of this that is an AssociationIdentifier means the inverse
        // has to be built recursively through the context of this,
        // scaling back the inverse path on each step
        if (contextId instanceof AssociationIdentifier)
        {
            // get the context of this as an association to recurse with
            AssociationIdentifier trueContextAsAssociation = (AssociationIdentifier)contextId;
            // I need to make newContext of the recursive call this focusIdentifier
            AssociationTypeIdentifier subTarget = target;
            // Walks distance steps up the target's type chain so this level of the inverse uses
            // the matching type. The recursive call gets distance-1, so each level is one step
            // shorter.
            for (int lcv = 0; lcv < distance; lcv++)
                subTarget = (AssociationTypeIdentifier)subTarget.getContext();

            // This identifier becomes the context passed to the next level of the recursion.
            AssociationIdentifier subContext = new IeAssociationIdentifier(
                                         subTarget,
                                         contextId.getInstanceIdentifier(),
                                         newContext);
            AssociationIdentifier inverse = trueContextAsAssociation.getInverse(
                                                    subContext,
                                                    target,
                                                    distance-1);
            return inverse;
        }
        else
        {
            // if there is no way to recurse then I just return the new
            // inverse
            AssociationIdentifier inverse = new IeAssociationIdentifier(
                                                    target,
                                                    contextId.getInstanceIdentifier(),
                                                    newContext);
            return inverse;
        }
    }

    /**
     * Get true context of <code>AssociationIdentifier</code>.
     *
     * @return TypeInstanceIdentifier
     */
    public TypeInstanceIdentifier getTrueContext() {
        // A navigable association type reports its stored context; otherwise the association
        // itself is the context.
        return (((AssociationTypeIdentifier)getDefinitionIdentifier()).isNavigable())
                     ? contextId : (TypeInstanceIdentifier)this;
    }

    /**
     * Creates new AttributeIdentifier with new context, merging the old tail (first <code>
     * AttributeIdentifier</code> in a chain or list of <code>AttributeIdentifier</code>s
     * into the new head (context).
     *
     * @param newContext TypeInstanceIdentifier of the context for this.
     * @return AttributeIdentifier
     */
    public AttributeIdentifier getWithNewContext(TypeInstanceIdentifier newContext) {
        // An equal context returns this instance, not a copy. contextId must be non-null here.
        if (contextId.equals(newContext))
            return this;
        AssociationTypeIdentifier focus =
               (AssociationTypeIdentifier)getDefinitionIdentifier();
        TypeIdentifier contextTypeId =
                       (TypeIdentifier)newContext.getDefinitionIdentifier();
        // The association type is rebased on the new context's type so type and context stay in
        // step; the instance identifier is kept.
        focus = (AssociationTypeIdentifier)focus.getWithNewContext(contextTypeId);
        return new IeAssociationIdentifier(
                                        focus,
                                        getInstanceIdentifier(),
                                        newContext);
    }

    /**
     * Trim an AttributeIdentifier to a shorter context, or to a single TypeInstanceIdentifier
     * that provides a list of the same definition of TypeInstanceIdentifiers.
     *
     * @param restrictor TypeInstanceIdentifier that trims the AttributeIdentifier's context.
     * @return AttributeIdentifier with new context.
     */
    public AttributeIdentifier getWithTrimmedContext(AssociationIdentifier restrictor) {
        if (restrictor == null)
            return this;
        // Only an association context can be trimmed. Otherwise, or with no restrictor, this is
        // returned unchanged.
        if (contextId instanceof AssociationIdentifier) {
            TypeInstanceIdentifier trimmedContext =
                ((AssociationIdentifier)contextId).trim(restrictor);
            return getWithNewContext(trimmedContext);
        }
        return this;
    }

    /**
     * Copies the state of another IeAssociationIdentifier into this one;
     * other identifiers are ignored.
     */
    public void initialize(ElementIdentifier gi_id)
    {
        // State is copied by reference and the cached form and hash are rebuilt as in the
        // constructor. Any other identifier type leaves this untouched.
        if (gi_id instanceof IeAssociationIdentifier) {
            IeAssociationIdentifier oai = (IeAssociationIdentifier)gi_id;
            associationTypeId = oai.associationTypeId;
            contextId = oai.contextId;
            instanceId = oai.instanceId;
            externalForm = "";
            if (associationTypeId != null)
                externalForm = externalForm
                        + associationTypeId.toExternalForm();
            if (instanceId != null)
                externalForm = externalForm + "~~"
                        + instanceId.toExternalForm();
            hashcode = externalForm.hashCode();
        }
    }

    /**
     * Returns an AttributeIdentifier with the same generic type identifier. Basically,
     * only the instance identifier has changed.
     *
     * @param newInstance InstanceIdentifier of the new Attribute Identifier.
     * @return ElementIdentifier
     */
    public ElementIdentifier getWithNewInstanceIdentifier(InstanceIdentifier newInstance) {
        AttributeIdentifier id = new IeAssociationIdentifier(
					associationTypeId,
					newInstance,
					contextId);
	return (ElementIdentifier)id;
    }

    /**
     * Determines if two AttributeIdentifiers are equivalent, having the same instance
     * identifiers, and type identifiers of corresponding definitions by the same name.
     *
     * @param attributeId AttributeIdentifier compared for equivalence.
     * @return boolean
     */
    public boolean isEquivalentAttributeIdentifier(AttributeIdentifier attributeId) {
        // The context is not compared. Equal instance identifiers (both may be null) and
        // equivalent association types are enough.
        if ((attributeId == null)
                || (!(attributeId instanceof IeAssociationIdentifier)) )
            return false;
        if (getInstanceIdentifier() == null) {
            if (attributeId.getInstanceIdentifier() != null)
                return false;
        } else if (!getInstanceIdentifier().equals(
                attributeId.getInstanceIdentifier()))
            return false;
        AssociationTypeIdentifier focus =
               (AssociationTypeIdentifier)getDefinitionIdentifier();
        AssociationTypeIdentifier dataId =
               (AssociationTypeIdentifier)attributeId.getDefinitionIdentifier();
        return focus.isEquivalentAttributeTypeIdentifier(dataId);
    }


    /**
     * Determines if two AssociationIdentifiers are equivalent, having the same instance
     * identifiers.
     *
     * @param typeInstId TypeInstanceIdentifier compared for equivalence.
     * @return boolean
     */
    public boolean isEquivalentTypeInstanceIdentifier(
                          TypeInstanceIdentifier typeInstId) {
        if (typeInstId == null  || !(typeInstId instanceof IeAssociationIdentifier)) return false;
        // Only instance identifiers are compared; this must have one.
        return getInstanceIdentifier().equals(typeInstId.getInstanceIdentifier());
    }


    /**
     * Merges the new AttributeIdentifier into the trunk. Returns the merged AttributeIdentifier.
     * Returns null if fail to merge. If merged the returned AttributeIdentifier
     * will have THIS as the context.
     *
     * @param gi_id AttributeIdentifier added.
     * @return AttributeIdentifier Merged field.
     */
public AttributeIdentifier merge(AttributeIdentifier gi_id)
  throws com.lorlevik.core.meta.common.IllegalFormatException {
    // if the merge it the same type of Identifier do a partial merge
    if ((gi_id != null) &&
        (gi_id instanceof AssociationIdentifier)) {
        AssociationIdentifier ai_id = (AssociationIdentifier)gi_id;
        TypeInstanceIdentifier head = this;
        // The inverse of gi_id is walked up against this. While both context chains hold
        // equivalent associations, head and tail advance in step.
        TypeInstanceIdentifier tail = ai_id.getInverse();
        // the following determines the transition to a compensational type "merge";
        // it is only taken once head and tail have actually been advanced
        boolean After = false;
        // A mismatch leaves the labeled block but keeps any advance already made. After records
        // whether at least one common step was taken.
        compare:
        if (((AssociationIdentifier)head).isEquivalentAttributeIdentifier((AssociationIdentifier)tail)) {
            while ((((AssociationIdentifier)head).getContext() instanceof AssociationIdentifier) &&
           (((AssociationIdentifier)tail).getContext() instanceof AssociationIdentifier)) {
                if (!((AssociationIdentifier)(((AssociationIdentifier)head).getContext())).isEquivalentAttributeIdentifier(
               (AssociationIdentifier)(((AssociationIdentifier)tail).getContext())))
                    break compare;
                else {
                    head = ((AssociationIdentifier)head).getContext();
                    tail = ((AssociationIdentifier)tail).getContext();
                    After = true;
                }
            }
            // for the case of the interdicting context
            if ((((AssociationIdentifier)head).getContext()).isEquivalentTypeInstanceIdentifier(
                    ((AssociationIdentifier)tail).getContext())) {
                // A shared non-association context at the top counts as one more common step.
                head = ((AssociationIdentifier)head).getContext();
                tail = ((AssociationIdentifier)tail).getContext();
                After = true;
            }
        }
        // After common steps, what is left of this (head) is joined to what is left of gi_id,
        // turned back by getInverse. The result is null when neither side has an association left.
        if (After) { // compensation transformation regular "merge" prior to comparison
            if (head instanceof AssociationIdentifier) {
                if (tail instanceof AssociationIdentifier)
                    return (AssociationIdentifier)((AssociationIdentifier)head).concatenate(
                        ((AssociationIdentifier)tail).getInverse());
                return (AssociationIdentifier)head;
            }
            else if (tail instanceof AssociationIdentifier)
                return ((AssociationIdentifier)tail).getInverse();
            else return null;
        }
        else {
            // Without a common step, gi_id is appended to this.
            return (AssociationIdentifier)concatenate (ai_id);
        }
    //if mismatched type that resides in an Association Context, invoke
    // class method.
    }
    else {
        AttributeIdentifier merge;
        if (gi_id.getContext() instanceof AssociationIdentifier) {
            TypeInstanceIdentifier newContext = (TypeInstanceIdentifier)
                merge((AssociationIdentifier)gi_id.getContext());
            // Reset the context should the trim fail
            if (newContext == null) {
                // A non-association gi_id is rebased. Its association context is merged into this,
                // and if that gives null the context is trimmed against itself instead.
                newContext = ((AssociationIdentifier)
                    gi_id.getContext()).trim(
                    (AssociationIdentifier)gi_id.getContext());
            }
            merge = gi_id.getWithNewContext(newContext);
        } else
            merge = concatenate(gi_id);
        return merge;
    }
}

    public TypeInstance newTypeInstance() {
        TypeInstance myTI = null;

        String elemClass = "com.lorvitec.object.factory.Element";
        String getMethod = "setIdentifier";

        // trying to create a TypeInstance from TypeInstanceIdentifier
       try {
            // Element is loaded by name and linked through setIdentifier by reflection. Any
            // failure is logged and gives null.
            Class c = Class.forName(elemClass);
            Method m = c.getMethod(getMethod, new Class[] {TypeInstanceIdentifier.class});
            myTI = (TypeInstance)c.newInstance();
            m.invoke(myTI, new Object[] {this});
       }
       catch (Exception e) {
           LogWriter.log.println("error",
                ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(e));
           return null;
       }
       return myTI;
    }

    /**
     * TypeInstanceIdentifiers that do not have context within
     * an AssociationIdentifer can trim to zero length, reporting
     * only on their own internal values.
     *
     * @param association AssociationIdentifier position to trim to.
     * @return TypeInstanceIdentifier Trimmed version of this.
     */
    public TypeInstanceIdentifier trim(AssociationIdentifier association) {
        if (association == null)
            return this;
        // Trimming at this association itself drops it, leaving a plain type instance of its data
        // type with the same instance.
        if (association.equals(this))
            return ((AssociationTypeIdentifier)getDefinitionIdentifier()).getDataType().
                      newTypeInstanceIdentifier(getInstanceIdentifier());
        TypeInstanceIdentifier newThis = this;
        if (contextId instanceof AssociationIdentifier) {
            // The context is trimmed recursively, so associations between this and the restrictor
            // stay. The trimmed context replaces the context, unless it is already equal.
            TypeInstanceIdentifier trimContext = ((AssociationIdentifier)contextId).trim(association);
            if (!contextId.equals(trimContext))
                newThis = (AssociationIdentifier)getWithNewContext(trimContext);
        }
        return newThis;
    }

    /**
     * Includes the trimmed version of the context into the inverse.
     *
     * @param restrictor AssociationIdentifier context of trimming.
     * @return TypeInstanceIdentifier Inverse context.
     */
    protected TypeInstanceIdentifier getInverseContext(AssociationIdentifier restrictor) {
        if (restrictor == null) {
            // Without a restrictor the inverse context is a new IeTypeInstanceIdentifier, so the
            // data type must be an IeTypeIdentifier.
            IeTypeIdentifier typeId = (IeTypeIdentifier)
            ((AssociationTypeIdentifier)getDefinitionIdentifier()).getDataType();
            return (TypeInstanceIdentifier)
                new IeTypeInstanceIdentifier(typeId, getInstanceIdentifier());
        }
        // A restrictor is used as the inverse context as it is.
        return (TypeInstanceIdentifier)restrictor;
    }

    //////////////////////////  TypeInstanceIdentifier Methods ////////////////////////

    /**
     * Not supported for associations; always returns null.
     */
    public TypeInstanceIdentifier getRootContext() {
        return null;
    }

    /**
     * Always returns null.
     */
    public AttributeIdentifier getWithTailContext() {
	return null;
    }

    /**
     * Not supported for associations; always returns null.
     *@param context - TypeInstanceIdentifier which is to be replaced
     *@param stub - TypeInstanceIdentifier which is to replace the context argument
     */
    public ElementIdentifier replace(TypeInstanceIdentifier context, TypeInstanceIdentifier stub)
           throws com.lorlevik.core.meta.common.IllegalFormatException {
        return null;
    }

    /**
     * Not supported for associations; always returns null.
     */
    public TypeInstanceIdentifier getTail() {
        return null;
    }

    /**
     * Not supported for associations; always returns null.
     */
    public AssociationIdentifier replaceTail(TypeInstanceIdentifier context) {
        // Since this is not a list this code should not be invoked
        return null;
    }

    public ElementIdentifier replace(TypeInstanceIdentifier foreachContext,
                   TypeInstanceIdentifier instanceForeach,
                   HashMap contexts)
        throws com.lorlevik.core.meta.common.IllegalFormatException {

        // The contexts map is ignored; the two-argument replace always returns null.
        return replace(foreachContext, instanceForeach);
    }


    //////////////////////////  Object Identifier Methods ////////////////////////

    /**
     * Returns a persistence identifier for the Element Identified; always null here.
     * @return String representing the persistence identifier.
     * @see ElementIdentifier
     */
    public String getPersistenceIdentifier() {
        return null;
    }

    /**
     * Returns the context of this <code>AttributeIdentifier</code>. The context of an <code>
     * AttributeIdentifier</code> is another <code>TypeInstanceIdentifier</code> (or
     * <code>AssociationIdentifier</code>) that defines the surrounding context of the
     * Element that this <code>AttributeIdentifier</code> represents. When the return
     * type of the <code>ElementIdentifier</code> being identified is fetched from the
     * database, only the Element being returned is de-referenced; the context is
     * retained within the returned <code>ElementIdentifier</code>. Context can be described
     * recursively. So the context of the <code>TypeInstanceIdentifier</code>, if de-referenced,
     * would return another instance of <code>TypeInstanceIdentifier</code> that defines
     * the surrounding context.
     *
     * @return TypeInstanceIdentifier holding the context of this
     *      instance of AttributeIdentifier
     */
    public TypeInstanceIdentifier getContext() {
        return contextId;
    }

    /**
     * Returns a definition identifier for the Element Identified.
     * @return DefinitionIdentifier representing the definition of the element identified.
     */
    public DefinitionIdentifier getDefinitionIdentifier() {
        return associationTypeId;
    }

    /**
     * Returns an identifier for the Element Identified.
     * @return InstanceIdentifier representing the identifier for the actual Element.
     */
    public InstanceIdentifier getInstanceIdentifier() {
        return instanceId;
    }

    /**
     * Determines if the Element represented by this Object Identifier
     * is associated with persistent data.
     * @return boolean true if this Object Identifier represents an Element that
     *		is associated with persistent data, false if it does not.
     */
    public boolean isInitialized() {
        // True only when an instance identifier is set.
        return (instanceId == null) ? false : true;
    }


    /**
     * Determines if the Element represented by this element Identifier
     * is an instance of the Definition of this DefinitionIdentifier type
     * @param defId DefinitionIdentifier with which to compare this ElementIdentifier's
     * definition.
     * @return true iff this is an instance of the Definition of this DefinitionIdentifier type
     */
    public boolean isInstanceOf(DefinitionIdentifier defId) {
        // Exact equality with the association type; associationTypeId must be non-null.
        return associationTypeId.equals(defId);
    }


    /**
     * Does this Object Identifier equal the specified object.
     *
     * @param thatObject The object to compare.
     * @return true if the object thatObject equals this object.
     */
    public boolean equals(Object thatObject) {
        boolean value = true;

        // All three fields are compared, with null equal only to null. The context counts here but
        // not in hashCode, which stays consistent because equal objects share type and instance.
        if ((thatObject == null) || !(thatObject instanceof IeAssociationIdentifier))
            value = false;
        else {

            IeAssociationIdentifier oi = (IeAssociationIdentifier)thatObject;
            if (associationTypeId != null) {
                if (!associationTypeId.equals(oi.associationTypeId))
                    value = false;
            } else {
                if (oi.associationTypeId != null)
                    value = false;
            }
            if (contextId != null) {
                if (!contextId.equals(oi.contextId))
                    value = false;
            } else {
                if (oi.contextId != null)
                    value = false;
            }
            if (instanceId != null) {
                if (!instanceId.equals(oi.instanceId))
                    value = false;
            } else {
                if (oi.instanceId != null)
                    value = false;
            }
        }

        return value;
    }

    /**
     * Unlike toExternalForm, this includes the context, omits the type and uses a single '~'.
     * Context "C" and instance "I" give "C~I", and an instance alone gives "~I".
     */
    public String getInstanceDataExternalForm() {
        String strValue = "";

        if (contextId != null) {
            strValue += contextId.toExternalForm();
        }

        if (instanceId != null) {
            strValue += "~" + instanceId.toExternalForm();
        }

        return strValue;
    }



    /**
     * Provides an external form of the Element's identifier. This
     * external form could be used to transportably store the identity of an
     * Element between persistent store visitation.
     * @return the string representing this Element's identifier.
     */
    public String toExternalForm() {
        // Cached value; null on an object made with the no-argument constructor and not yet
        // filled.
        return externalForm;
    }

    /**
     * Returns the hash value computed from the external form.
     * @return int representing the underlying hash value for this instance
     */
    public int hashCode() {
        // Cached hash of the external form, so the context does not affect it.
        return hashcode;
    }

}
