package com.lorvitec.object;

import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.container.common.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An IeAtt is an IeObject which is capable of maintaining IeDatum descendants.
 *
 * 
 */
public class IeAtt extends IeObject implements Cloneable {
	private static final long serialVersionUID = -2570228621906919115L;
	/**
	 * The meta data key for the attribute type identifier.
	 */
	public static final String ATT_TYPE_ID_KEY = "com.lorvitec.object.attribute.type";
	/**
	 * An empty String, treated as an empty datum value.
	 */
	public static final String EMPTY_STRING = "";

	/** Builds an IeAtt whose name and attribute type identifier are null. */
	public IeAtt() {
	}

	/**
	 * Builds an IeAtt with the given attribute name. The attribute type 
	 * identifier is set to null.
	 *
	 * @param name the name for the attribute
	 */
	public IeAtt(String name) {
		// A null name throws here; surrounding whitespace is dropped.
		super(name.trim());
	}

	/**
	 * Builds an IeAtt with the given attribute type identifier. The
	 * attribute name is set to AttributeTypeIdentifier.getAttributeName().
	 *
	 * @param attTypeID the attribute type identifier
	 */
	public IeAtt(AttributeTypeIdentifier attTypeID) {
		// The type identifier is stored before the name is set because setName drops it unless it
		// matches the name. Taking the name from the identifier keeps it.
		setMetaValue(ATT_TYPE_ID_KEY, attTypeID);
		setName(attTypeID.getAttributeName());
	}

	/**
	 * Builds an IeAtt with the given name and attribute type identifier.
	 *
	 * @param name the name name for the attribute
	 * @param attTypeID the attribute type identifier
	 */
	public IeAtt(String name, AttributeTypeIdentifier attTypeID) {
		this(name);
		// Stored after the name so setName cannot remove it. It is kept even when the name differs
		// from the identifier's attribute name.
		setMetaValue(ATT_TYPE_ID_KEY, attTypeID);
	}

	/**
	 * Adds the given IeDatum to this IeAtt. The datum is added as the last
	 * descendant of the IeAtt.
	 *
	 * @param datum a non-null IeDatum
	 */
	public void addDatum(IeDatum datum) {
		addChild(datum);
	}

	/**
	 * Concatenates the given IeDatum on the end of the last IeDatum of this
	 * IeAtt. The given datum is added as the last descendant when the value
	 * of the last datum is not a String instance. If the IeDatumValue of both 
	 * the last element and the given datum are String instances, they are
	 * joined and added as a single IeDatum.
	 *
	 * @param datum
	 */
	public void appendDatum(IeDatum datum) {
		IeDatum lastDatum;

		// Only a string datum appended after a string last datum is merged. "ab" followed by "cd"
		// leaves one datum "abcd". The merged datum is built from the joined value alone,
		// replacing the previous last datum.
		if (datum.rawValueType().equalsIgnoreCase("String")) {
			String newString = (String) datum.rawValueOf();
      
      lastDatum = lastDatum();
      
			if (lastDatum != null && lastDatum.rawValueType().equalsIgnoreCase("String")) {
        String lastString = (String) lastDatum.rawValueOf();
        String newValue;
        
        newValue = lastString + newString;

				removeChild(lastDatum);
				datum = IeDatum.newIeDatum(newValue);
			}
		}

		addChild(datum);
	}

	/**
	 * Adds all the IeDatum elements contained in the given Vector to
	 * this IeAtt. The Vector is assumed to contain only IeDatum instances.
	 * If it does not, a ClassCastException is thrown.
	 *
	 * @param datums a non-null Vector containing only IeDatum instances
	 */
	public void addDatums(Vector datums) {
		// A non-IeDatum element throws ClassCastException partway through, leaving the earlier
		// elements already added.
		Enumeration e = datums.elements();

		while (e.hasMoreElements()) {
			addChild((IeDatum) e.nextElement());
		}
	}

	/**
	 * Returns this IeAtt's first IeDatum.
	 *
	 * @return this IeAtt's first IeDatum
	 */
	public IeDatum firstDatum() {
		return (IeDatum) firstChild();
	}

	/**
	 * Returns this IeAtt's first IeDatum.
	 *
	 * @return the first elements of the IeAtt
	 */
	public IeDatum getDatum() {
		return (IeDatum) firstChild();
	}

	/**
	 * Returns a datum of this Atribute based on a given identifier.
	 * 
	 * @param attId
	 *            the identifier compared against each datum's identifier
	 * @return IeDatum the first matching datum, or null if none matches
	 */
	public IeDatum getDatum(AttributeIdentifier attId) {
		for (Enumeration<IeDatum> e = getDatums(); e.hasMoreElements();) {

			IeDatum datum = e.nextElement();

			// Linear scan returning the first match; a null attId throws.
			if (attId.equals(datum.getIdentifier()))
				return datum;
		}
		return null;
	}

	/**
	 * Returns an Enumeration of IeDatum instances with an IeDatumValue instance
	 * type as the vector's objects.
	 *
	 * @return an Enumeration of IeDatum instances
	 */
	public Enumeration<IeDatum> getDatums() {
		return getChildrenAs(IeDatum.class);
	}

	/**
	 * Returns the IeDatum instance at the given index.
	 *
	 * @param index the index of the requested IeDatum
	 * @return the IeDatum instance at the given index
	 */
	public IeDatum getDatumAt(int index) {
		return (IeDatum) getChildAt(index);
	}

	/**
	 * Returns the size of the vector of IeDatum instances.
	 *
	 * @return the size of the vector
	 */
	public int getDatumCount() {
		return getChildCount();
	}

	/**
	 * Returns the index of the first occurrence of the provided datum instance.
	 * @param datum IeDatum The IeDatum object to locate the index of.
	 * @return The index of the first occurrence of the provided datum
	 */
	public int indexOfDatum(IeDatum datum) {
		return indexOfChild(datum);
	}

	/**
	 * Returns this IeAtt's last IeDatum.
	 *
	 * @return this IeAtt's last IeDatum
	 */
	public IeDatum lastDatum() {
		return (IeDatum) lastChild();
	}

	/**
	 * Removes all descendants of this node.
	 */
	public void removeAllDatums() {
		removeAllChildren();
	}

	/**
	 * Removes the given IeDatum from the IeAtt instance.
	 *
	 * @param datum the IeDatum to remove
	 */
	public void removeDatum(IeDatum datum) {
		removeChild(datum);
	}

	/**
	 * Removes the IeDatum matching the given identifier from the IeAtt instance.
	 *
	 * @param attId the identifier of the IeDatum to remove
	 */
	public void removeDatum(AttributeIdentifier attId) {
		IeDatum datumToRemove = getDatum(attId);
		if (datumToRemove != null)
			removeChild(datumToRemove);
	}

	/**
	 * Removes the IeDatum instance at the given index from the IeAtt.
	 *
	 * @param index the index of the IeDatem to remove
	 */
	public void removeDatumAt(int index) {
		removeChildAt(index);
	}

	/**
	 * Replaces all of the IeDatums in this IeAtt with the given
	 * IeDatum instance.
	 *
	 * @param newDatum the replacement datum
	 */
	public void setDatum(IeDatum newDatum) {
		removeAllChildren();
		addChild(newDatum);
	}

	/**
	 * Replaces this IeAtt instance's name with the given name. 
	 * The IeAtt instance's attribute type identifier is removed unless it
	 * matches the new name.
	 * @param name the new attribute name of the IeAtt instance
	 * @see IeObject#setName(String name)
	 */
	public void setName(String name) {
		super.setName(name.trim());
		
		AttributeTypeIdentifier attTypeIdentifier = getAttributeTypeIdentifier();
		// The new name is compared untrimmed, both exactly and by logical equivalence, so a name
		// that differs only in surrounding whitespace drops the type identifier.
		if (! (attTypeIdentifier != null && 
				(name.equals(attTypeIdentifier.getAttributeName()) || 
				attTypeIdentifier.isLogicallyEquivalent(name))))
			removeMeta(ATT_TYPE_ID_KEY);
	}
	
	/**
	 * Renames without touching the stored attribute type identifier.
	 */
	public void changeName(String name) {
		super.setName(name.trim());
    }
    
	/**
	 * Replaces the IeDatum instance at the given index.
	 *
	 * @param newDatum the replacement datum
	 * @param index the position of the IeDatum to set
	 */
	public void setDatumAt(IeDatum newDatum, int index) {
		setChildAt(newDatum, index);
	}

	/**
	 * Adds the given IeDatum to this IeAtt's vector of child datums only
	 * if it isn't already in the IeAtt.
	 *
	 * @param rhsDatum IeDatum to be added to the child datum vector
	 */
	public void addUniqueValue(IeDatum rhsDatum) {
		IeDatum lhsDatum;
		Object lhsValue;
		Object rhsValue;
		int nDatums;
		int i;

		rhsValue = rhsDatum.rawValueOf();

		nDatums = getChildCount();

		// A null or empty value is added only to an attribute with no datums.
		if (rhsValue == null  || rhsValue.equals(EMPTY_STRING)) {
			// We allow no more than one initial EMPTY_STRING.

			if (nDatums > 0) {
				return;
			}
		} else {
			// We test for redundancy.

			for (i = 0; i < nDatums; i++) {
				lhsDatum = (IeDatum) getChildAt(i);
				lhsValue = lhsDatum.rawValueOf();

				if (lhsValue != null && !lhsValue.equals(EMPTY_STRING)) {
					if (rhsValue.equals(lhsValue)) {
						// Returning early leaves any empty values after the duplicate in place.
						return;
					}
				} else {
					// Remove the empty value.

					removeChildAt(i);
					nDatums--;
					i--;
				}
			}
		}

		// Add a non-redundant datum to the end.

		addChild(rhsDatum);
	}

	/**
	 * Adds the given IeDatum to this IeAtt's vector of child datums only
	 * if it isn't already in the vector (uses case insenstive comparison).
	 *
	 * @param rhsDatum IeDatum to be added to the child datum vector
	 */
	public void addIUniqueValue(IeDatum rhsDatum) {
    Enumeration datumList = getDatums();

		while(datumList.hasMoreElements()) {
      String lhsString;

      lhsString = ((IeDatum)datumList.nextElement()).toString();
      
			// Compares the toString forms ignoring case, so values of different types can count as
			// duplicates.
			if(rhsDatum.toString().equalsIgnoreCase(lhsString))
				return;
		}

		addChild(rhsDatum);
	}

	/**
	 * Returns the <code>Object</code> contained in the first
	 * <code>IeDatum</code> instance of this IeAtt. If there is no
	 * <code>IeDatum</code> instance, a value of <code>null</code>
	 * is returned.
	 * @return the <code>Object</code> contained in the first 
	 * <code>IeDatum</code> instance
	 * 
	 */
    public Object getContent(){
		IeDatum theAttributeValue = firstDatum();
		if (theAttributeValue == null)
			return null;
		else
			return theAttributeValue.rawValueOf();
    }
	
	/**
	 * Returns the <code>Object</code> contained in the first
	 * <code>IeDatum</code> instance with an identifier equal to
	 * <code>attId</code>. If an <code>IeDatum</code> instance
	 * is not found to match <code>attId</code>, a value of <code>null</code>
	 * is returned.
	 * @param attId the attribute id of the IeDatum
	 * @return the <code>Object</code> contained in the first 
	 * matching <code>IeDatum</code> instance
	 */
	public Object getContent(AttributeIdentifier attId){
		IeDatum theAttributeValue = getDatum(attId);
		if (theAttributeValue == null)
			return null;
		else
			return theAttributeValue.rawValueOf();
	}
	
	/**
	 * Replaces all datums of this IeAtt with a single new IeDatum holding
	 * the given value.
	 * 
	 * @param content content of the new IeDatum
	 */
	public void setContent(Object content){
		setDatum(IeDatum.newIeDatum(content));
	}
	
	/**
	 * Locates the IeDatum object with attribute identifier matching <code>attId</code>.
	 * That object's value is changed to <code>content</code>. If no such object
	 * exists, a new IeDatum is created and added.
	 * @param attId The attribute id of the IeDatum object who's value is to be changed.
	 * @param content the new value of the IeDatum object.
	 */
	public void setContent(AttributeIdentifier attId, Object content){
		IeDatum theAttributeValue = getDatum(attId);
		if (theAttributeValue == null)
			addDatum(IeDatum.newIeDatum(attId, content));
		else
			theAttributeValue.setValue(content);
	}
  
	/**
	 * Returns this IeAtt's AttributeTypeIdentifer.
	 *
	 * @return this IeAtt's AttributeTypeIdentifer
	 */
	public AttributeTypeIdentifier getAttributeTypeIdentifier() {
		Object meta = getMetaValue(ATT_TYPE_ID_KEY);

		// A String stored under this key is parsed on first read and written back, so this getter
		// can change the metadata.
		if (meta instanceof String) {
			IeAttributeTypeIdentifier att_type_id =
					new IeAttributeTypeIdentifier((String) meta);
			setMetaValue(ATT_TYPE_ID_KEY, att_type_id);
			return att_type_id;
		}

		return (AttributeTypeIdentifier) meta;
	}

	/**
	 * Constructs a AttributeTypeIdentifier matching this IeAtt, given its
	 * name and the supplied dataType.  If this IeAtt already has a
	 * AttributeTypeIdentifier, that is returned instead.
	 * @param dataType java.lang.String representing the dataType for the
	 * Attribute
	 * @return a non-null AttributeTypeIdentifier describing this IeAtt.
	 */
	public AttributeTypeIdentifier getAttributeTypeIdentifier(String dataType) {
		AttributeTypeIdentifier attTypeID = getAttributeTypeIdentifier();
		
		// Creates and stores an identifier from the current name only when none exists; the given
		// data type is otherwise ignored.
		if(attTypeID == null) {
			IeTypeIdentifier typeID = new IeTypeIdentifier(dataType);
			attTypeID = new IeAttributeTypeIdentifier(getName(), typeID);
			setMetaValue(ATT_TYPE_ID_KEY, attTypeID);
		}
		return attTypeID;
	}
	
	/**
	 * Sets this IeAtt's attribute type identifer.
	 *
	 * @param attTypeID the new attribute type identifier
	 */
	public void setAttributeTypeIdentifier(AttributeTypeIdentifier attTypeID) {
		setMetaValue(ATT_TYPE_ID_KEY, attTypeID);
	}

	/**
	 * Returns AttributeIdentifiers matching each of the Datum that
	 * comprise this attribute, creating them where missing.  The
	 * TypeInstanceIdentifier is created from a IeTypeIdentifier and a
	 * IeInstanceIdentifier, using the dataTypeName and instanceId passed in.
	 * <BR>All <I>deleted</I> datum are ignored.<BR>
	 *
	 * @param dataTypeName Name of data type for the TypeInstanceIdentifier.
	 *
	 * @param instanceId Object Id for the TypeInstanceIdentifier.
	 *
	 * @return Enumeration of AttributeIdentifiers for all non-deleted datums in
	 * this IeAtt.
	 */
	public Enumeration<AttributeIdentifier> getAttributeIdentifiers(String dataTypeName, String instanceId) {
		return getAttributeIdentifiers(null, dataTypeName, instanceId);
	}

	/**
	 * Returns AttributeIdentifiers matching each of the Datum that
	 * comprise this attribute, creating them where missing.  The
	 * TypeInstanceIdentifier is created from a IeTypeIdentifier and a
	 * IeInstanceIdentifier, using the dataTypeName and instanceId passed in.
	 *
	 * @param state Only return Datum with this state.  If state == null,
	 *					 return all datum that are not deleted
	 * @param dataTypeName Name of data type for the TypeInstanceIdentifier.
	 *
	 * @param instanceId Object Id for the TypeInstanceIdentifier.
	 *
	 * @return Enumeration of AttributeIdentifiers for the selected datums in
	 * this IeAtt.
	 */
	public Enumeration<AttributeIdentifier> getAttributeIdentifiers(State state, String dataTypeName, String instanceId) {

		// This call may store a new type identifier on the attribute as a side effect.
		AttributeTypeIdentifier attTypeID =  getAttributeTypeIdentifier(dataTypeName);
		IeTypeInstanceIdentifier tiID = 
				new IeTypeInstanceIdentifier(new IeTypeIdentifier(dataTypeName), new IeInstanceIdentifier(instanceId));
		ArrayList<AttributeIdentifier> ret = new ArrayList<AttributeIdentifier>();
		int index = 0;
		Enumeration<IeDatum> localDatums = getDatums();
		AttributeIdentifier attributeIdentifier;
		
		while (localDatums.hasMoreElements()) {
			IeDatum localDatum = localDatums.nextElement();
			// With a null state only deleted datums are skipped; with a state given, only datums
			// in exactly that state are kept.
			if ((state == null && State.DELETED.equals(localDatum.getState())) || (state != null && !state.equals(localDatum.getState())) )
			// Don't process this datum
			   continue;
			attributeIdentifier = localDatum.getIdentifier();
			if (attributeIdentifier ==  null) {
				// The generated instance id counts selected datums, not child positions. For
				// [deleted, x, y] with a null state, x gets "0" and y gets "1". The identifier is
				// stored on the datum, so later calls reuse it.
				attributeIdentifier = new IeAttributeIdentifier(tiID, attTypeID, new IeInstanceIdentifier(Integer.toString(index)));
				localDatum.setIdentifier(attributeIdentifier);
			}
			ret.add(attributeIdentifier);
			index++;
		}
		return Collections.enumeration(ret);
	}

	/** 
	 * Gets the state of the IeDatum object matching <code>attId</code>.
	 * @param attId Attribute to use to match the proper IeDatum object.
	 * @return State of IeDatum object found matching <code>attId</code>.
     * A new IeDatum is created if none matches.
	 */
	public State getState(AttributeIdentifier attId) {
		IeDatum localDatum = getDatum(attId);
        if(localDatum == null) {
          // Even reading a state adds a datum with a null value when none matches the identifier.
          localDatum = IeDatum.newIeDatum(attId, null);
          addDatum(localDatum);
        }
		return localDatum.getState();
	}
	
	/**
	 * Sets the state of the IeDatum object matching <code>attId</code>
     * to the new state <code>state</code>.
	 * @param attId Attribute to use to match the proper IeDatum object.
	 * @param state		 New state of the IeDatum object matching <code>attId</code>.
     * A new IeDatum is created if none matches.
	 */
	public void setState(AttributeIdentifier attId, State state){
		IeDatum localDatum = getDatum(attId);
        if(localDatum == null) {
          localDatum = IeDatum.newIeDatum(attId, null);
          addDatum(localDatum);
        }
		localDatum.setState(state);
	}
	
	/**
	 * Returns the node name for the IeAtt node. The node name is independent
	 * of the attribute name.
	 *
	 * @return the node name for the IeAtt
	 */
	public String getNodeName() {
		// Fixed node name, independent of the attribute name.
		return "A";
	}
	
	/**
	 * Returns a deep copy of the IeAtt instance.
	 *
	 * @return a deep copy of the IeAtt instance
	 */
	public final Object deepClone() {
		return deepCopy(_name == null ? new IeAtt() : new IeAtt(_name));
	}

	/** Returns a String identifier (to be used only for debugging). */
	public String toString() {
		StringBuilder result = new StringBuilder();
		result
			.append("Attribute type identifier: ").append(getAttributeTypeIdentifier()).append('\n')
			.append("Name: ").append(getName()).append('\n');
		Enumeration<IeDatum> datums = getDatums();
		while (datums.hasMoreElements()) {
			IeDatum datum = datums.nextElement();
			AttributeIdentifier attId = datum.getIdentifier();
			result.append("Attribute ID: ");
            if(attId != null)
                result.append(attId.toExternalForm());
            result.append('\n');
			result
                .append("State: ").append(datum.getState()).append('\n')
                .append("Content: ").append(datum).append('\n');
        }
        return result.toString();
    }
}
