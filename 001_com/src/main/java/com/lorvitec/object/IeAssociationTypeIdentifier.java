/*
 * Describes one association step: a role that leads from a context type to a data type, with a
 * flag for direction. A context may itself be another association identifier, so instances chain
 * into a path, and getInverse, concatenate, trim and merge walk that chain recursively. The
 * constructor builds the external form and hash code once. Equality compares all four fields.
 * readExternal must read fields in the same order that writeExternal writes them.
 */
package com.lorvitec.object;

import com.lorvitec.util.IEMessage;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A type identifier similar to the IeAttributeTypeIdentifier but one which has
 * an attributeName attached to a dataType.  This structure is stacked to
 * form a linked list which identifies a series of nested attributes.
 * 
 */

public class IeAssociationTypeIdentifier implements AssociationTypeIdentifier, Externalizable {

	/**
	 * Bundle name passed to IEMessage when readExternal reports a version mismatch.
	 */
	protected static String RESOURCE = "com.lorvitec.util.IEResource";
	public final static String PROTOCOL = "IEA";
	protected TypeIdentifier context;
	protected TypeIdentifier dataType;
	protected boolean navigable;
	protected String role;
	/**
	 * Set once by the four-argument constructor or restored by readExternal. It is never
	 * recomputed, so it stays null after the no-argument constructor until the object is
	 * deserialized.
	 */
	private String externalForm = null;
	private int hashcode = 0;
	/**
	 * Written first by writeExternal. readExternal rejects any stream whose leading tag is a
	 * different string.
	 */
	private static final String _serialVersion = "6.0";

	// Needed for Externalizable
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		String fmt = (String) in.readObject();

		if (!(fmt.equals(_serialVersion))) {
			throw new IOException((new IEMessage(RESOURCE,
					"191", new Object[] {
							"IeAssociationTypeIdentifier", fmt,
							_serialVersion })).getLocalizedMessage());
		}
		// The order here must match writeExternal exactly. Any other order would assign, for
		// example, the role string into a TypeIdentifier field and fail the cast.
		context = (TypeIdentifier) in.readObject();
		dataType = (TypeIdentifier) in.readObject();
		navigable = in.readBoolean();
		role = (String) in.readObject();
		externalForm = (String) in.readObject();
		hashcode = in.readInt();

	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_serialVersion);
		out.writeObject(context);
		out.writeObject(dataType);
		out.writeBoolean(navigable);
		out.writeObject(role);
		out.writeObject(externalForm);
		out.writeInt(hashcode);
	}

	// Needed for externalizable
	public IeAssociationTypeIdentifier() {}	
	
	/**
	 * An IeAssociationTypeIdentifier is defined by the role of the attribute,
	 * its TypeIdentifier, the TypeIdentifier on which it is applied, and 
	 * whether it is navigable.
	 *
	 * @param role java.lang.String representing the name of the attribute.
	 *
	 * @param dataType a TypeIdentifier for the value (data type) of the
	 * attribute.
	 *
	 * @param context a TypeIdentifier indicating the data type on which the
	 * attribute is applied.
	 */
	public IeAssociationTypeIdentifier(String role, TypeIdentifier dataType, TypeIdentifier context, boolean navigable) {
		this.role = role;
		this.dataType = dataType;
		this.context = context;
		this.navigable = navigable;
		// dataType must be non-null, because its external form is read here. Example: role
		// "owner", navigable, data type form "Person" gives "owner^Person". The same role and
		// type, not navigable, give "owner@Person". The context is left out, so identifiers that
		// differ only by context share this form and its hash.
		this.externalForm = role + (navigable ? "^" : "@") + dataType.toExternalForm();
		this.hashcode = externalForm.hashCode();
	}

	/**
	 * Grafts this identifier onto the innermost end of assocAttID's context chain. The code
	 * recurses while that context is an association. At the plain bottom, the context must be
	 * equivalent to this data type, or IllegalFormatException is thrown. Each level is then
	 * rebuilt around the joined chain. Example: this links X to Y and the argument has context Y,
	 * so the result is the argument with this as its context.
	 */
	public AttributeTypeIdentifier concatenate(AttributeTypeIdentifier assocAttID) throws IllegalFormatException {
		TypeIdentifier id = assocAttID.getContext();
		
		AssociationTypeIdentifier tiIdentifier = (AssociationTypeIdentifier) this;
		if (id instanceof AssociationTypeIdentifier)
			tiIdentifier = (AssociationTypeIdentifier) concatenate((AssociationTypeIdentifier) id);
		else if (!id.isEquivalentTypeIdentifier(dataType))
			throw new IllegalFormatException();
		
		return assocAttID.getWithNewContext(tiIdentifier);
	}
	
	public TypeIdentifier getDataType(){
		return dataType;
	}
	
	public AssociationTypeIdentifier getInverse() {
		return getInverse(null);
	}
	
	/**
	 * Reverses direction. The role is kept, the old context becomes the data type, the accumulated
	 * id becomes the context, and navigability flips. Example: role r, context C, data D,
	 * navigable gives role r, context D, data C, not navigable. For a chained context, the flipped
	 * step is handed to the trunk as the accumulator, so the whole path comes out reversed.
	 */
	public AssociationTypeIdentifier getInverse(AssociationTypeIdentifier assocTypeID) {
		TypeIdentifier id = (assocTypeID == null) ? this.dataType : assocTypeID;
		if (this.context instanceof AssociationTypeIdentifier){
			AssociationTypeIdentifier trunkAssocType = (AssociationTypeIdentifier) this.context;
			return trunkAssocType.getInverse(new IeAssociationTypeIdentifier(this.role, trunkAssocType.getDataType(), id, !this.isNavigable()));
		}
		return new IeAssociationTypeIdentifier(this.role, this.context, id, !this.isNavigable());	
	}

    public String getRole() {
		return role;
	}
	
	/**
	 * A non-navigable association stands as its own context instead of exposing the type it hangs
	 * from.
	 */
	public TypeIdentifier getTrueContext() {
		return (isNavigable() ? this.context : this);
	}
	
	public String getTypename(){
		return dataType.getTypename();
	}
	
	/**
	 * Returns this unchanged when the context already matches, which avoids building a new object.
	 * The context must be non-null, because equals is called on it.
	 */
	public AttributeTypeIdentifier getWithNewContext(TypeIdentifier newID) {
		if (this.context.equals(newID))
			return this;
		else
			return new IeAssociationTypeIdentifier(role, dataType, newID, this.isNavigable());
	}
	
	public AttributeTypeIdentifier getWithTailContext() {
		return null;
	}
	
	/**
	 * Only an association context holds a trunk that can be trimmed. Otherwise, and for a null
	 * argument, nothing changes.
	 */
	public AttributeTypeIdentifier getWithTrimmedContext(AssociationTypeIdentifier assocTypeIDToTrimOff){
		if (assocTypeIDToTrimOff == null)
			return this;
			
		if((context instanceof AssociationTypeIdentifier)) 
			return getWithNewContext(((AssociationTypeIdentifier) context).trim(assocTypeIDToTrimOff));
		else
			return this;
	}
	
	/**
	 * Requires the same concrete class and the same role, compared case-sensitively. Data types
	 * are compared through isEquivalentTypeIdentifier, which delegates to this data type. Contexts
	 * must also be equivalent.
	 */
	public boolean isEquivalentAttributeTypeIdentifier(AttributeTypeIdentifier otherAttID) {
		if (! (otherAttID instanceof IeAssociationTypeIdentifier))
			return false;
		
		if (!this.getRole().equals(((AssociationTypeIdentifier) otherAttID).getRole()))
			return false;

		if (!this.isEquivalentTypeIdentifier(((AssociationTypeIdentifier) otherAttID).getDataType()))
			return false;

		return this.getContext().isEquivalentTypeIdentifier(otherAttID.getContext());
	}

	/**
	 * Only the data type is compared. Role, context and navigability play no part.
	 */
	public boolean isEquivalentTypeIdentifier(TypeIdentifier anID) {
		return dataType.isEquivalentTypeIdentifier(anID);
	}
	
	public boolean isLogicallyEquivalentAttributeTypeIdentifier(AttributeTypeIdentifier attTypeID) {
		return isLogicallyEquivalent(attTypeID.toLogicalForm());
	}
	
	/**
	 * The logical form is just the role, so "Owner" and "owner" count as equivalent.
	 */
	public boolean isLogicallyEquivalent(String attributeTypeIdentifier) {
		return this.toLogicalForm().equalsIgnoreCase(attributeTypeIdentifier);
	}
	
	/**
	 * For two associations, this is compared with the inverse of the argument, and matching steps
	 * are cancelled pairwise down both chains. A mismatch leaves the labelled block early.
	 * Leftover steps are then joined. When nothing is left on either side, the result is null.
	 * Example: merging a single-step association with its own inverse cancels the one step and
	 * then the plain contexts, giving null. With no common prefix, the result is a plain
	 * concatenate.
	 */
	public AttributeTypeIdentifier merge(AttributeTypeIdentifier attID) throws IllegalFormatException	{
		if(attID instanceof AssociationTypeIdentifier){
			AssociationTypeIdentifier otherAssocAttID = (AssociationTypeIdentifier) attID;
			boolean customMergeDone = false;
			TypeIdentifier thisContext = (TypeIdentifier) this;
			TypeIdentifier otherContext = (TypeIdentifier) otherAssocAttID.getInverse();
			
			contextWalk:
			if (((AssociationTypeIdentifier) thisContext).isEquivalentAttributeTypeIdentifier((AssociationTypeIdentifier) otherContext)){
				while((((AssociationTypeIdentifier) thisContext).getContext() instanceof AssociationTypeIdentifier) &&
					  (((AssociationTypeIdentifier) otherContext).getContext() instanceof AssociationTypeIdentifier)){
					if(!(((AssociationTypeIdentifier)((AssociationTypeIdentifier) thisContext).getContext()).isEquivalentAttributeTypeIdentifier 
							((AssociationTypeIdentifier)((AssociationTypeIdentifier) otherContext).getContext())))
						// differing contexts: stop walking and skip the final context check
						break contextWalk;
					else{
						thisContext = ((AssociationTypeIdentifier) thisContext).getContext();
						otherContext = ((AssociationTypeIdentifier) otherContext).getContext();
						customMergeDone = true;
					}
				}	
			
				if (((AssociationTypeIdentifier) thisContext).getContext().isEquivalentTypeIdentifier
						(((AssociationTypeIdentifier) otherContext).getContext())){
					thisContext = ((AssociationTypeIdentifier) thisContext).getContext();
					otherContext = ((AssociationTypeIdentifier) otherContext).getContext();
					customMergeDone = true;			
				}
			}
			if (customMergeDone) {
				if (thisContext instanceof AssociationTypeIdentifier) {
					if (otherContext instanceof AssociationTypeIdentifier)
					 return (AssociationTypeIdentifier)(((AssociationTypeIdentifier) thisContext).concatenate(((AssociationTypeIdentifier)otherContext).getInverse()));
					else
						return (AssociationTypeIdentifier) thisContext; 
				}
				else {
					if (otherContext instanceof AssociationTypeIdentifier) 
						return ((AssociationTypeIdentifier) otherContext).getInverse();
					else
						return null;
				}
			}
			else
				return (AssociationTypeIdentifier) concatenate(otherAssocAttID);
		}
		else {
			// A non-association argument with an association context has that context merged with
			// this. A null result means the two paths cancelled fully. The context is then trimmed
			// by itself, which by trim yields its data type, and the argument is re-attached
			// there.
			if ((attID.getContext() instanceof AssociationTypeIdentifier)) {
				TypeIdentifier mergedContext = (TypeIdentifier) merge((AssociationTypeIdentifier)attID.getContext());
				if (mergedContext == null)
					mergedContext = ((AssociationTypeIdentifier) attID.getContext()).trim((AssociationTypeIdentifier) attID.getContext());	
				
				return attID.getWithNewContext(mergedContext);
			}
			return concatenate(attID);

		}
	}
	
	public AttributeIdentifier newAttributeIdentifier(TypeInstanceIdentifier typeInstance) {
		return newAttributeIdentifier(typeInstance, (InstanceIdentifier)null);
	}
	/**
	 * A null instance is first built for the context, recursively through association contexts. An
	 * instance whose definition equals the context is wrapped directly. Otherwise, an association
	 * context nests the instance first. In each remaining case, this identifier is rebound to the
	 * instance's definition, so the type and the instance agree.
	 */
	public AttributeIdentifier newAttributeIdentifier(TypeInstanceIdentifier typeInstance, InstanceIdentifier nameOfAttribute) {
		if (typeInstance == null)//no type instance is given and hence we need to create it
		{	
			if (context instanceof AssociationTypeIdentifier)
				typeInstance = (TypeInstanceIdentifier) ((AssociationTypeIdentifier) context).newAttributeIdentifier((TypeInstanceIdentifier)null);
			else
				typeInstance = context.newTypeInstanceIdentifier();
		}
		else if(context.equals(typeInstance.getDefinitionIdentifier()))//the type instance matches the context
			return new IeAssociationIdentifier(this, nameOfAttribute, typeInstance);//in that case, we create association id
		else if(context instanceof AssociationTypeIdentifier)/* not matching type instance - so its composition of associationTypeIdentifier */ 
			typeInstance = (TypeInstanceIdentifier) ((AssociationTypeIdentifier) context).newAttributeIdentifier(typeInstance);
		
		return new IeAssociationIdentifier((AssociationTypeIdentifier)getWithNewContext((TypeIdentifier) typeInstance.getDefinitionIdentifier()), nameOfAttribute, typeInstance);
	}
	/**
	 * Same flow as newAttributeIdentifier. The difference is that the optional second instance
	 * must be defined by a type equivalent to this data type, and its instance identifier becomes
	 * the name. A mismatch throws, and null leaves the name null.
	 */
	public AssociationIdentifier newAssociationIdentifier (TypeInstanceIdentifier typeInstance, TypeInstanceIdentifier assocDefInstanceID) throws IllegalFormatException{
		InstanceIdentifier assocInstancIdentifier = null;
		
		if(assocDefInstanceID != null) {
			if(this.isEquivalentTypeIdentifier((TypeIdentifier) assocDefInstanceID.getDefinitionIdentifier()))
				assocInstancIdentifier = assocDefInstanceID.getInstanceIdentifier();
			else
				throw new IllegalFormatException();
		}		
		if (typeInstance == null)//no type instance is given and hence we need to create it
		{	
			if (context instanceof AssociationTypeIdentifier)
				typeInstance = (TypeInstanceIdentifier) ((AssociationTypeIdentifier) context).newAttributeIdentifier((TypeInstanceIdentifier)null);
			else
				typeInstance = context.newTypeInstanceIdentifier();
		}
		else if(context.equals(typeInstance.getDefinitionIdentifier()))//the type instance matches the context
			return new IeAssociationIdentifier(this, assocInstancIdentifier, typeInstance);//in that case, we create association id
		else if(context instanceof AssociationTypeIdentifier)/* not matching type instance - so its composition of associationTypeIdentifier */ 
			typeInstance = (TypeInstanceIdentifier) ((AssociationTypeIdentifier) context).newAttributeIdentifier(typeInstance);
		
		return new IeAssociationIdentifier((AssociationTypeIdentifier)getWithNewContext((TypeIdentifier) typeInstance.getDefinitionIdentifier()), assocInstancIdentifier, typeInstance);
	}
	/**
	 * Goes through newAttributeIdentifier, so the context-matching rules apply. The overload below
	 * wraps the fresh instance directly, with the given instance id.
	 */
	public TypeInstanceIdentifier newTypeInstanceIdentifier() {
		return (TypeInstanceIdentifier) newAttributeIdentifier(context.newTypeInstanceIdentifier());
	}
	
	public TypeInstanceIdentifier newTypeInstanceIdentifier(InstanceIdentifier instanceID){	
		return new IeAssociationIdentifier(this, instanceID, context.newTypeInstanceIdentifier());
	}

    public String toLogicalForm() {
		return getRole();
	}
	
	public TypeIdentifier getRootContext() {
		return null;
	}
	
	/**
	 * Removes the given trunk from the chain. If this step is the trunk, the step collapses to its
	 * data type. Otherwise the code recurses into an association context and rebuilds only when
	 * the trimmed context changed. Example: b on a on X, trimmed by a, becomes b whose context is
	 * a's data type.
	 */
	public TypeIdentifier trim(AssociationTypeIdentifier assocTrunkType) {
		if (assocTrunkType == null)
			return this;
		else if (assocTrunkType.equals((Object)this))
			return dataType;
		else if(context instanceof AssociationTypeIdentifier){
			TypeIdentifier trimmedContext = ((AssociationTypeIdentifier) context).trim(assocTrunkType);
			return (context.equals(trimmedContext)? this : (AssociationTypeIdentifier)(this.getWithNewContext(trimmedContext)));
		}			
		else return this;
	}

	public TypeIdentifier getTail() {
		return null;
	}
	
	public AssociationTypeIdentifier replaceTail(TypeIdentifier tail) {
		return null;
	}
	
	public String getAttributeName() {
		return getRole();
	}
	public boolean isNavigable() {
		return navigable;
	}
	public TypeIdentifier getContext() {
		return context;	
	}
	/**
	 * Each of context, data type and role must be both null or equal, and navigability must match.
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof IeAssociationTypeIdentifier))  
			return false;
		
		IeAssociationTypeIdentifier castObj = (IeAssociationTypeIdentifier)obj;
		
		if (this.context != null) {
			if (!this.context.equals(castObj.context))   
			  return false;   
		} else if (castObj.context != null)   
			  return false;
		
		if (this.dataType != null) {
			if (!this.dataType.equals(castObj.dataType))   
			  return false;   
		} else if (castObj.dataType != null)   
			  return false;
	
		if (this.role != null) {
			if (!this.role.equals(castObj.role))   
			  return false;   
		} else if (castObj.role != null)
		      return false;
		
		return this.navigable == castObj.navigable;
	}
	/**
	 * Only another IeAssociationTypeIdentifier can match, and only the contexts are compared. Role
	 * and data type are not consulted.
	 */
	public boolean isDescendedFrom(DefinitionIdentifier definitionID) {
		if (definitionID != null && definitionID instanceof IeAssociationTypeIdentifier){
    		IeAssociationTypeIdentifier typeID = (IeAssociationTypeIdentifier) definitionID;
    		
    		if(this.context == null)
    			return false;
    		else
    			return this.context.isDescendedFrom(typeID.context);
    	}
    	return false;
	}
	
	public String toExternalForm() {
		return this.externalForm;
	}
	
	/**
	 * Returns the cached value. It is 0 for an instance from the no-argument constructor that has
	 * not been deserialized.
	 */
	public int hashCode(){
		return this.hashcode;
	}

}
