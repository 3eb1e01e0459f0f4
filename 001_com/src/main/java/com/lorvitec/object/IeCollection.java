/*
 * Groups IeGroup children under a collection node and keeps collection-level metadata alongside
 * them: a numeric status, a list of errors, SOAP return values and a snapshot of group names.
 * Group access delegates to the inherited child operations and casts each child to IeGroup. The
 * status is stored as a decimal string, and addGroup, setStatus and getStatus all go through that
 * form. XML output comes from a static toXML on the factory Group class, reached by reflection.
 * The clone methods build an empty collection with the same name and pass it to the inherited copy
 * routines.
 */
package com.lorvitec.object;

import java.io.Writer;
import java.util.Enumeration;

import wt.util.ThrowableUtils;

public class IeCollection extends IeObject implements Cloneable
{
  public static final String SOAP_RETURN = "com.lorvitec.soap.rpc.return";
  public static final String SOAP_RETURN_TYPE = "com.lorvitec.soap.rpc.returnType";
  public static final String SOAP_RETURN_SUBSTITUTION = "com.lorvitec.soap.rpc.returnSubstitution";
  public static final String COLLECTION_STATE = "com.lorvitec.collection.state";
  public static final String STATUS = "Status";
  public static final String ERROR = "Error";
  private static final long serialVersionUID = 6354096385105846695L;

  public IeCollection()
  {
  }

  public IeCollection(String name)
  {
    super(name);
  }

  /**
   * A group carrying a nonzero status, as an Integer or a numeric String, overwrites the
   * collection's status before the group is added. For example, a group with status "3" sets the
   * collection to 3, while 0 or no status leaves it unchanged. A non-numeric string makes parseInt
   * throw, and the group is then not added.
   */
  public void addGroup(IeGroup group)
  {
    Object value = group.getMetaValue("Status");
    int i = 0;

    if ((value instanceof Integer))
      i = ((Integer)value).intValue();
    else if ((value instanceof String))
      i = Integer.parseInt((String)value);

    if (i != 0)
      setStatus(i);

    addChild(group);
  }

  public IeGroup firstGroup()
  {
    return ((IeGroup)firstChild());
  }

  public IeGroup getGroup(String name)
  {
    return ((IeGroup)findChild(name));
  }

  public Enumeration<IeGroup> getGroups()
  {
    return getChildrenAs(IeGroup.class);
  }

  public IeGroup getGroupAt(int index)
  {
    return ((IeGroup)getChildAt(index));
  }

  public int getGroupCount()
  {
    return getChildCount();
  }

  public IeGroup lastGroup()
  {
    return ((IeGroup)lastChild());
  }

  public void clearGroups()
  {
    clearChildren();
  }

  public void removeAllGroups()
  {
    removeAllChildren();
  }

  public void removeGroup(String name)
  {
    removeChild(findChild(name));
  }

  public void removeGroup(IeGroup group)
  {
    removeChild(group);
  }

  public void setGroupAt(IeGroup group, int index)
  {
    setChildAt(group, index);
  }

  public String getNodeName()
  {
    return "C";
  }

  public void setStatus(int status)
  {
    // Concatenating with the empty string turns the int into its decimal text, so 42 becomes "42",
    // which getStatus parses back.
    setMeta("Status", "" + status);
  }

  public int getStatus()
  {
    // The cast relies on setStatus having stored text; with no status set the result is 0.
    String str = (String)getMetaValue("Status");
    return ((str != null) ? Integer.parseInt(str) : 0);
  }

  public void addError(String error)
  {
    addMeta("Error", error);
  }

  public Enumeration getErrors()
  {
    return getMetaValues("Error");
  }

  /**
   * Calls the static Group.toXML(IeCollection) by reflection. A VM error wrapped in the exception
   * is rethrown, and any other failure falls through to the null return.
   */
  public String toXML()
  {
    try {
      return ((String)Class.forName("com.lorvitec.object.factory.Group").getMethod("toXML", new Class[] {
        IeCollection.class }).invoke(null, new Object[] { this }));
    }
    catch (Exception e)
    {
      ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(e);
    }return null;
  }

  /**
   * Same lookup as toXML(), writing to the given writer. VM errors are rethrown through
   * ThrowableUtils.unwrapAndRethrowVirtualMachineErrors; other failures as a RuntimeException.
   */
  public void toXML(Writer writer) {
    try { Class.forName("com.lorvitec.object.factory.Group").getMethod("toXML", new Class[] {
        IeCollection.class, Writer.class }).invoke(null, new Object[] { this, writer });
    }
    catch (Exception e) {
      ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(e);
      throw new RuntimeException(e);
    } }

  /**
   * The copy keeps this collection's name, using the no-arg constructor when the name is null, and
   * deepCopy fills it.
   */
  public final Object deepClone() {
    IeCollection collection = null;
    if (this._name == null)
      collection = new IeCollection();
    else {
      collection = new IeCollection(this._name);
    }
    return deepCopy(collection);
  }

  public final Object shallowClone() {
    IeCollection collection = null;
    if (this._name == null)
      collection = new IeCollection();
    else {
      collection = new IeCollection(this._name);
    }
    return shallowCopy(collection);
  }

  public void setSOAPReturn(Object obj)
  {
    setMetaValue("com.lorvitec.soap.rpc.return", obj);
  }

  public Object getSOAPReturn()
  {
    return getMetaValue("com.lorvitec.soap.rpc.return");
  }

  public void setSOAPReturnType(String str)
  {
    setMetaValue("com.lorvitec.soap.rpc.returnType", str);
  }

  public String getSOAPReturnType()
  {
    Object value = getMetaValue("com.lorvitec.soap.rpc.returnType");
    return (((value instanceof String)) ? (String)value : null);
  }

  public void setSOAPReturnSubstitution(String str)
  {
    setMetaValue("com.lorvitec.soap.rpc.returnSubstitution", str);
  }

  public String getSOAPReturnSubstitution()
  {
    Object value = getMetaValue("com.lorvitec.soap.rpc.returnSubstitution");
    return (((value instanceof String)) ? (String)value : null);
  }

  /**
   * Removing the old entries first keeps snapshots from piling up across calls; afterwards the
   * state holds one name per group, in enumeration order.
   */
  public void recordState() {
    removeMeta("com.lorvitec.collection.state");
    Enumeration groups = getGroups();
    while (groups.hasMoreElements()) {
      IeGroup gs = (IeGroup)groups.nextElement();
      addMetaValue("com.lorvitec.collection.state", gs.getName());
    }
  }

  public Enumeration getRecordedState()
  {
    return getMetaValues("com.lorvitec.collection.state");
  }
}
