/*
 * Pairs a definition (type) identifier with an instance identifier, whose text form is "<type
 * form>~~<instance form>". The String constructor parses that form, and toExternalForm builds it,
 * writing an empty string for a missing part. equals compares both parts null-safely, while
 * isEquivalentTypeInstanceIdentifier compares only the instance parts, and hashCode hashes the
 * text form. Serialization writes the tag "6.0" and then the definition and the instance, in that
 * order.
 */
package com.lorvitec.object;

import com.lorvitec.log.LogWriter;
import com.lorvitec.util.IEMessage;
import com.lorlevik.core.meta.common.ComparisonImpossibleException;
import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.ElementIdentifier;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;

import wt.util.ThrowableUtils;

public class IeTypeInstanceIdentifier implements TypeInstanceIdentifier,
		Externalizable {
	private static final String RESOURCE = "com.lorvitec.util.IEResource";
	protected DefinitionIdentifier definitionIdentifier;
	protected InstanceIdentifier instanceIdentifier;
	private static final String _serialVersion = "6.0";

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		String version = (String) in.readObject();
		// The version must match the tag written by writeExternal, or reading fails with message
		// key "191".
		if (!version.equals("6.0"))
			throw new IOException(new IEMessage(
					"com.lorvitec.util.IEResource", "191", new Object[] {
							"IeTypeInstanceIdentifier", version, "6.0" })
					.getLocalizedMessage());
		// The fields are read in the same order that writeExternal writes them.
		this.definitionIdentifier = ((DefinitionIdentifier) in.readObject());
		this.instanceIdentifier = ((InstanceIdentifier) in.readObject());
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject("6.0");
		out.writeObject(this.definitionIdentifier);
		out.writeObject(this.instanceIdentifier);
	}

	public IeTypeInstanceIdentifier() {
	}

	public IeTypeInstanceIdentifier(String externalForm) {
		// A null string, or one without "~~", leaves both parts null, so isInitialized returns
		// false.
		if (externalForm == null)
			return;
		int tilde = externalForm.indexOf("~~");
		if (tilde == -1)
			return;
		// "IETYPE|Part~~123" gives tilde 11, type "IETYPE|Part" and instance "123"; "~~123" gives
		// tilde 0 and a null definition.
		this.definitionIdentifier = ((tilde == 0) ? null
				: new IeTypeIdentifier(externalForm.substring(0, tilde)));
		// The instance text starts after the two tilde characters and may be empty.
		this.instanceIdentifier = new IeInstanceIdentifier(externalForm
				.substring(tilde + 2));
	}

	public IeTypeInstanceIdentifier(TypeIdentifier td, InstanceIdentifier ii) {
		this.definitionIdentifier = td;
		this.instanceIdentifier = ii;
	}

	/**
	 * IeTypeIdentifier.newTypeInstanceIdentifier calls this by reflection, so its name and
	 * parameter types must stay as they are.
	 */
	public static IeTypeInstanceIdentifier newIeTypeInstanceIdentifier(
			TypeIdentifier td, InstanceIdentifier ii) {
		return new IeTypeInstanceIdentifier(td, ii);
	}

	public String getPersistenceIdentifier() {
		return null;
	}

	public boolean isEquivalentTypeInstanceIdentifier(
			TypeInstanceIdentifier tii) {
		// Only the instance parts count, so identifiers with different definitions can still be
		// equivalent; null and other identifier classes never are.
		if ((tii == null) || (!(tii instanceof IeTypeInstanceIdentifier)))
			return false;
		InstanceIdentifier ii = tii.getInstanceIdentifier();

		if (this.instanceIdentifier == null) {
			return ii == null;
		}
		return this.instanceIdentifier.equals(ii);
	}

	public TypeInstance newTypeInstance() {
		try {
			// Loads the Element class by name, creates it with its no-arg constructor and hands it
			// this identifier through setIdentifier; any failure is logged and null is returned.
			Class c = Class.forName("com.lorvitec.object.factory.Element");
			Method m = c.getMethod("setIdentifier",
					new Class[] { TypeInstanceIdentifier.class });
			TypeInstance ei = (TypeInstance) c.newInstance();
			m.invoke(ei, new Object[] { this });
			return ei;
		} catch (Exception x) {
			LogWriter.log.println("error",
					ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(x));
		}
		return null;
	}

	public int compareFreshness(ElementIdentifier ei)
			throws ComparisonImpossibleException {
		// Freshness can only be compared with another identifier of this class; others throw with
		// key "168".
		if (!(ei instanceof IeTypeInstanceIdentifier)) {
			throw new ComparisonImpossibleException(
					"com.lorvitec.util.IEResource", "168", null);
		}
		int i = 0;
		IeTypeInstanceIdentifier other = (IeTypeInstanceIdentifier) ei;

		// If either instance part is null, the result is 0, meaning equally fresh.
		if ((this.instanceIdentifier != null)
				&& (other.instanceIdentifier != null)) {
			i = this.instanceIdentifier.compareFreshness(other.instanceIdentifier);
		}
		return i;
	}

	public boolean equals(Object obj) {
		boolean isEqual = false;
		if ((obj == null) || (!(obj instanceof IeTypeInstanceIdentifier))) {
			return isEqual;
		}
		IeTypeInstanceIdentifier other = (IeTypeInstanceIdentifier) obj;
		// Definitions are compared first, null-safely, and the instance parts are compared only
		// when the definitions match.
		if (this.definitionIdentifier == null)
			isEqual = other.definitionIdentifier == null;
		else
			isEqual = this.definitionIdentifier
					.equals(other.definitionIdentifier);
		if (isEqual) {
			if (this.instanceIdentifier == null)
				isEqual = other.instanceIdentifier == null;
			else
				isEqual = this.instanceIdentifier
						.equals(other.instanceIdentifier);
		}
		return isEqual;
	}

	public String getInstanceDataExternalForm() {
		if (this.instanceIdentifier != null)
			return this.instanceIdentifier.toExternalForm();
		// With no instance part the text form ends in "~~", which the String constructor turns
		// back into an empty instance identifier rather than null.
		return "";
	}

	public boolean isInitialized() {
		return this.instanceIdentifier != null;
	}

	public boolean isInstanceOf(DefinitionIdentifier definitionIdentifier) {
		// Needs a definition; an identifier without one is an instance of nothing.
		return (this.definitionIdentifier != null)
				&& (this.definitionIdentifier
						.equals(definitionIdentifier));
	}

	public DefinitionIdentifier getDefinitionIdentifier() {
		return this.definitionIdentifier;
	}

	public InstanceIdentifier getInstanceIdentifier() {
		return this.instanceIdentifier;
	}

	public void initialize(ElementIdentifier source) {
		// A source of any other class leaves this unchanged; the parts are shared by reference,
		// not copied.
		if (source instanceof IeTypeInstanceIdentifier) {
			IeTypeInstanceIdentifier other = (IeTypeInstanceIdentifier) source;
			this.definitionIdentifier = other.definitionIdentifier;
			this.instanceIdentifier = other.instanceIdentifier;
		}
	}

	public ElementIdentifier getWithNewInstanceIdentifier(InstanceIdentifier ii) {
		// Keeps the definition and swaps only the instance part; the cast needs the definition to
		// be a TypeIdentifier or null.
		return new IeTypeInstanceIdentifier((TypeIdentifier) this.definitionIdentifier, ii);
	}

	public String toExternalForm() {
		// For example, "IETYPE|Part~~123", or "~~123" when there is no definition, the same shapes
		// the String constructor parses.
		if (this.definitionIdentifier != null)
			return this.definitionIdentifier.toExternalForm() + "~~"
					+ getInstanceDataExternalForm();
		return "~~" + getInstanceDataExternalForm();
	}

	public int hashCode() {
		return toExternalForm().hashCode();
	}
}
