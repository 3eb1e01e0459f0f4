/*
 * Wraps one attribute value with a tag naming its kind, the attribute identifier it belongs to,
 * and a change State that starts as UNCHANGED. The constructor overloads set the tag. newIeDatum
 * picks among them by the value's runtime type, so callers holding a plain Object still get the
 * right tag, and setValue reuses that choice. Serialization writes a version string before the
 * four fields and reads them back in the same order, rejecting any other version.
 */
package com.lorvitec.object;

import com.lorvitec.util.IEMessage;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.State;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class IeDatum
  implements Externalizable, Cloneable
{
  static final long serialVersionUID = -8328518762889076284L;
  protected static final String RESOURCE = "com.lorvitec.util.IEResource";
  private static final String _serialVersion = "6.0";
  private AttributeIdentifier identifier;
  private Object rawObject;
  private String rawObjectType;
  private State state = State.UNCHANGED;

  public IeDatum()
  {
  }
public IeDatum(byte[] value)
  {
    this.rawObject = value;
    this.rawObjectType = "byte_array";
  }

  public IeDatum(Date value)
  {
    this.rawObject = value;
    this.rawObjectType = "Date";
  }

  public IeDatum(Number value)
  {
    this.rawObject = value;
    this.rawObjectType = "Number";
  }

  public IeDatum(String value)
  {
    this.rawObject = value;
    this.rawObjectType = "String";
  }

  public IeDatum(Object value)
  {
    this.rawObject = value;
    this.rawObjectType = "Object";
  }

  /**
   * Java picks an overload at compile time, so a String passed as Object would reach the Object
   * constructor; these instanceof checks route it to the right one. A null value matches none of
   * them and is tagged "Object".
   */
  public static IeDatum newIeDatum(Object value)
  {
    IeDatum datum = null;

    if ((value instanceof String))
      datum = new IeDatum((String)value);
    else if ((value instanceof Number))
      datum = new IeDatum((Number)value);
    else if ((value instanceof Date))
      datum = new IeDatum((Date)value);
    else if ((value instanceof byte[]))
      datum = new IeDatum((byte[])value);
    else {
      datum = new IeDatum(value);
    }

    return datum;
  }

  public static IeDatum newIeDatum(AttributeIdentifier attributeID, Object value)
  {
    IeDatum datum = newIeDatum(value);

    datum.setIdentifier(attributeID);

    return datum;
  }

  public String toString()
  {
    String str = null;

    if (this.rawObject == null) {
      str = "";
    } else {
      // Byte arrays are decoded as UTF-8 text instead of printed through the array's own toString.
      str = (this.rawObject instanceof byte[]) ? toString((byte[])this.rawObject) : this.rawObject.toString();
    }
    return str;
  }

  private static String toString(byte[] bytes)
  {
    String ret = null;

    try {
      ret = new String(bytes, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this fallback is not expected to run.
      ret = bytes.toString();
    }

    return ret;
  }

  public Object rawValueOf()
  {
    return this.rawObject;
  }

  /**
   * Only the value and its tag change; the identifier and state stay as they were.
   */
  public void setValue(Object value) {
    IeDatum ieDatum = newIeDatum(value);
    this.rawObject = ieDatum.rawValueOf();
    this.rawObjectType = ieDatum.rawValueType();
  }

  public String rawValueType()
  {
    return this.rawObjectType;
  }

  public AttributeIdentifier getIdentifier()
  {
    return this.identifier;
  }

  /**
   * Builds the identifier only when none is set, using the index as the instance identifier text,
   * so index 2 gives "2". Later calls return that same identifier and ignore their arguments.
   */
  public AttributeIdentifier getIdentifier(TypeInstanceIdentifier typeInstanceIdentifier, AttributeTypeIdentifier attributeTypeIdentifier, int index)
  {
    if (this.identifier == null) {
      this.identifier = new IeAttributeIdentifier(typeInstanceIdentifier, attributeTypeIdentifier, new IeInstanceIdentifier(Integer.toString(index)));
    }

    return this.identifier;
  }

  public void setIdentifier(AttributeIdentifier identifier) {
    this.identifier = identifier;
  }

  public State getState()
  {
    return this.state;
  }

  public void setState(State state)
  {
    this.state = state;
  }

  public String getNodeName()
  {
    return "D";
  }

  public String getNodeValue()
  {
    return ((this.rawObject == null) ? null : this.rawObject.toString());
  }

  public void setNodeValue(String value)
  {
    this.rawObject = value;
    this.rawObjectType = "String";
  }

  public boolean hasChildNodes()
  {
    return false;
  }

  public void readExternal(ObjectInput input)
    throws IOException, ClassNotFoundException
  {
    String serial = (String)input.readObject();
    // The stream must start with the "6.0" version marker. Anything else fails with a localized
    // IOException that names the class and both versions.
    if (!(serial.equals("6.0"))) {
      throw new IOException(new IEMessage("com.lorvitec.util.IEResource", "191", new Object[] { "IeDatum", serial, "6.0" }).getLocalizedMessage());
    }

    this.identifier = ((AttributeIdentifier)input.readObject());
    this.rawObject = input.readObject();
    this.rawObjectType = ((String)input.readObject());
    this.state = ((State)input.readObject());
  }

  public void writeExternal(ObjectOutput output) throws IOException {
    // The fields must be written in exactly the order readExternal reads them.
    output.writeObject("6.0");
    output.writeObject(this.identifier);
    output.writeObject(this.rawObject);
    output.writeObject(this.rawObjectType);
    output.writeObject(this.state);
  }
}
