package com.calrinor.wc.material;


import com.calrinor.wc.foundation.LCSRevisionControlled;
import com.calrinor.wc.supplier.LCSSupplierMaster;

import wt.fc.ObjectReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

/**
 * The link of a material and one of its suppliers, with attributes of its own (the material's
 * type); inactive links are kept, the placeholder link stands for "no supplier yet".
 */
public class LCSMaterialSupplier extends LCSRevisionControlled
{
	private static final long serialVersionUID = 1L;
	private ObjectReference materialMasterReference;
	private ObjectReference supplierMasterReference;
	private boolean active;
	private boolean placeholder;

	public static LCSMaterialSupplier newLCSMaterialSupplier()
	{
		return new LCSMaterialSupplier();
	}

	public ObjectReference getMaterialMasterReference() { return materialMasterReference; }
	public ObjectReference getSupplierMasterReference() { return supplierMasterReference; }

	public LCSMaterialMaster getMaterialMaster() { return (LCSMaterialMaster) deref(materialMasterReference); }
	public LCSSupplierMaster getSupplierMaster() { return (LCSSupplierMaster) deref(supplierMasterReference); }

	private static Object deref(ObjectReference r)
	{
		try
		{
			return r == null ? null : r.getObject();
		}
		catch (WTException e)
		{
			throw new WTRuntimeException(e);
		}
	}

	public void setMaterialMaster(LCSMaterialMaster m) throws WTPropertyVetoException { materialMasterReference = ObjectReference.newObjectReference(m); }
	public void setSupplierMaster(LCSSupplierMaster m) throws WTPropertyVetoException { supplierMasterReference = ObjectReference.newObjectReference(m); }
	public boolean isActive() { return active; }
	public void setActive(boolean b) throws WTPropertyVetoException { active = b; }
	public boolean isPlaceholder() { return placeholder; }
	public void setPlaceholder(boolean b) throws WTPropertyVetoException { placeholder = b; }

	/** Copies this link's type, values, masters and flags onto the other one; the other one. */
	public LCSMaterialSupplier copyState(LCSMaterialSupplier other) throws WTException
	{
		getFlexTypedValues().copyTo(other.getFlexTypedValues());
		other.materialMasterReference = materialMasterReference;
		other.supplierMasterReference = supplierMasterReference;
		other.active = active;
		other.placeholder = placeholder;
		return other;
	}
}
