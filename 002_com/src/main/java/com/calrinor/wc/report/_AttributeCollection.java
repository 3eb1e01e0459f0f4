package com.calrinor.wc.report;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import wt.enterprise.Simple;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectStore;
import wt.util.WTPropertyVetoException;

/**
 * The persistent base of {@link AttributeCollection}, holding the properties its
 * <code>GenAsPersistable</code> annotation declares, and its externalized form: the stream
 * version, the object identifier, then the properties in name order. Streams of the older
 * version -1689468114503259112 are read by {@link AttributeCollection}.
 */
@SuppressWarnings("rawtypes")
public abstract class _AttributeCollection extends Simple implements Externalizable {

	static final long serialVersionUID = 1;

	public static final long EXTERNALIZATION_VERSION_UID = 2669087189207579607L;

	static final String CLASSNAME = AttributeCollection.class.getName();

	/** The activity associated with the given collection. */
	protected String relevantActivity;
	protected String displayName;
	protected Collection attributes;
	protected HashMap types;
	protected Map additionalParameters;
	protected String persistedType;
	/** The principal owning the collection. */
	protected ObjectReference principalReference;

	public String getRelevantActivity() {
		return relevantActivity;
	}

	public void setRelevantActivity(String relevantActivity) {
		this.relevantActivity = relevantActivity;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public ObjectReference getPrincipalReference() {
		return principalReference;
	}

	public void setPrincipalReference(ObjectReference principalReference) {
		this.principalReference = principalReference;
	}

	/**
	 * Refuses a missing attribute collection.
	 */
	protected void attributesValidate(Collection attributes) throws WTPropertyVetoException {
		if (attributes == null) {
			throw new WTPropertyVetoException("attributes may not be null", null);
		}
	}

	/**
	 * Refuses a missing types map.
	 */
	protected void typesValidate(HashMap types) throws WTPropertyVetoException {
		if (types == null) {
			throw new WTPropertyVetoException("types may not be null", null);
		}
	}

	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		output.writeObject(getPersistInfo().getObjectIdentifier());
		output.writeObject(additionalParameters);
		output.writeObject(attributes);
		output.writeObject(displayName);
		output.writeObject(persistedType);
		output.writeObject(principalReference);
		output.writeObject(relevantActivity);
		output.writeObject(types);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long readSerialVersionUID = input.readLong();
		AttributeCollection thisObject = (AttributeCollection) this;
		if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
			thisObject.readVersion_2669087189207579607L(input, readSerialVersionUID, false);
		}
		else if (readSerialVersionUID == -1689468114503259112L) {
			thisObject.readVersion_1689468114503259112L(input, readSerialVersionUID, false);
		}
		else {
			throw new IOException("Unknown stream version " + readSerialVersionUID + " of " + CLASSNAME);
		}
	}

	/**
	 * Reads the state of the persistent base: the object identifier.
	 */
	protected void super_readExternal_AttributeCollection(ObjectInput input) throws IOException, ClassNotFoundException {
		ObjectIdentifier oid = (ObjectIdentifier) input.readObject();
		if (oid != null) {
			ObjectStore.setIdentity(this, oid.getId());
		}
	}
}
