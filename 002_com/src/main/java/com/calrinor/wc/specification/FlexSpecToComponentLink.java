package com.calrinor.wc.specification;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTException;

/**
 * The link of a specification to one of its components (BOM, measurements, construction,
 * image page); primaryComponent marks the component the spec shows first.
 */
public class FlexSpecToComponentLink extends WTObject
{
	private static final long serialVersionUID = 1L;
	public boolean primaryComponent;
	private ObjectReference componentReference;
	private String componentParentId;
	private String componentVersion;

	public WTObject getComponent() throws WTException { return componentReference == null ? null : (WTObject) componentReference.getObject(); }
	public void setComponent(WTObject c) { componentReference = ObjectReference.newObjectReference(c); }
	public ObjectReference getComponentReference() { return componentReference; }
	public String getComponentParentId() { return componentParentId; }
	public void setComponentParentId(String id) { componentParentId = id; }
	public String getComponentVersion() { return componentVersion; }
	public void setComponentVersion(String v) { componentVersion = v; }
}
