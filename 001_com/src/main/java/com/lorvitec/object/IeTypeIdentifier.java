/*
 * Wraps a type name as an interned external form of the shape "IETYPE|name" and uses that one
 * string for equality, hashing and serialization. The constructor adds the prefix unless the name
 * already holds a "|", and getTypename strips everything up to the first "|". Type instance
 * identifiers are built reflectively through IeTypeInstanceIdentifier's static factory.
 * Serialization writes the tag "6.0" and then the form, and reading rejects any other tag.
 */
package com.lorvitec.object;

import com.lorvitec.log.LogWriter;
import com.lorvitec.util.IEMessage;
import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;

import wt.util.ThrowableUtils;

public class IeTypeIdentifier implements TypeIdentifier, Externalizable {
	protected static String RESOURCE = "com.lorvitec.util.IEResource";
	public static final String PROTOCOL = "IETYPE";
	private String externalForm;
	private static final String _serialVersion = "6.0";

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		String version = (String) in.readObject();
		// The stream must start with the same tag that writeExternal writes; any other tag fails
		// with the localized message for key "191".
		if (!version.equals("6.0"))
			throw new IOException(new IEMessage(RESOURCE, "191", new Object[] {
					"IeTypeIdentifier", version, "6.0" })
					.getLocalizedMessage());
		this.externalForm = (String) in.readObject();
		// Interned so that forms read from a stream share instances with forms built by the
		// constructor.
		this.externalForm = this.externalForm.intern();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject("6.0");
		out.writeObject(this.externalForm);
	}

	public IeTypeIdentifier() {
	}

	public IeTypeIdentifier(String typeName) {
		// For example, "Part" becomes "IETYPE|Part", while "X|Part" is kept as given.
		this.externalForm = ((typeName.indexOf("|") == -1) ? "IETYPE|"
				+ typeName : typeName);
		this.externalForm = this.externalForm.intern();
	}

	public boolean isDescendedFrom(
			DefinitionIdentifier definitionIdentifier) {
		// There is no type hierarchy here, so descent means plain equality.
		return equals(definitionIdentifier);
	}

	public TypeInstanceIdentifier newTypeInstanceIdentifier() {
		return newTypeInstanceIdentifier(null);
	}

	public TypeInstanceIdentifier newTypeInstanceIdentifier(
			InstanceIdentifier ii) {
		try {
			// The class and factory are looked up by name at runtime; any failure to find or
			// invoke them is logged, and the method returns null.
			Class c = Class
					.forName("com.lorvitec.object.IeTypeInstanceIdentifier");
			Method m = c.getMethod("newIeTypeInstanceIdentifier",
					new Class[] { TypeIdentifier.class,
							InstanceIdentifier.class });
			return ((TypeInstanceIdentifier) m.invoke(null, new Object[] {
					this, ii }));
		} catch (Exception x) {
			LogWriter.log.println("error",
					ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(x));
		}
		return null;
	}

	public String getTypename() {
		int ix = this.externalForm.indexOf("|");
		// "IETYPE|Part" gives ix 6 and so "Part"; a form without "|" gives ix -1 and the whole
		// form is returned.
		return this.externalForm.substring(ix + 1);
	}

	public boolean isEquivalentTypeIdentifier(
			TypeIdentifier typeIdentifier) {
		return equals(typeIdentifier);
	}

	public String toExternalForm() {
		return this.externalForm;
	}

	public boolean equals(Object o) {
		// Only another IeTypeIdentifier with the same form is equal, which matches hashCode on
		// that form.
		return ((o instanceof IeTypeIdentifier) && (this.externalForm
				.equals(((IeTypeIdentifier) o).externalForm)));
	}

	public int hashCode() {
		return this.externalForm.hashCode();
	}
}
