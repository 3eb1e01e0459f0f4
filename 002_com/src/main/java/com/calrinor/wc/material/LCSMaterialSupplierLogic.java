package com.calrinor.wc.material;

import com.calrinor.wc.color.LCSPaletteQuery;
import com.calrinor.wc.flexbom.LCSFlexBOMQuery;
import com.calrinor.wc.foundation.LCSLogic;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.supplier.LCSSupplier;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSException;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.VersionHelper;

import java.io.Externalizable;
import java.util.Collection;
import java.util.Iterator;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * The base class for all Material Supplier logic operations. Provides several default
 * methods for materialSupplier specific logic such as saving, updating, and deleting MaterialSuppliers.
 */

public class LCSMaterialSupplierLogic
		extends LCSLogic
		implements Externalizable {
	private static final String			CLASSNAME		= LCSMaterialSupplierLogic.class.getName();
	private static final boolean		DEBUG			= LCSProperties.getBoolean("com.calrinor.wc.material.LCSMaterialSupplierLogic.verbose"); //$NON-NLS-1$
	private static final String			FOLDERLOCATION	= LCSProperties.get("com.calrinor.wc.material.LCSMaterialSupplier.rootFolder", "/MaterialSupplier"); //$NON-NLS-1$ //$NON-NLS-2$

	Object[]	objA			= new Object[0];
	String		Material_MAIN	= "com.calrinor.wc.resource.MaterialSupplierRB"; //$NON-NLS-1$

	/**
	 * Saves a MATERIAL SUPPLIER into the database. New objects are created, existing ones are
	 * checked out, updated and checked in.
	 * @param obj - The MATERIAL SUPPLIER to save.
	 * @return Persistable - The saved MATERIAL SUPPLIER.
	 */
	@Override
	public Persistable save(Persistable obj)
			throws WTException {
			// Only material supplier objects are accepted; anything else, including null, raises
			// an LCSException.
			if (obj instanceof LCSMaterialSupplier) {
					return saveMaterialSupplier((LCSMaterialSupplier) obj);
			} else {
				throw new LCSException("Cannot save object:" + obj + " using LCSMaterialSupplierLogic"); //$NON-NLS-1$ //$NON-NLS-2$
			}
	}
	
	public LCSMaterialSupplier saveMaterialSupplier (LCSMaterialSupplier MS) throws WTException {
		if(DEBUG)debug(CLASSNAME + ".saveMaterialSupplier( LCSMaterialSupplier)");  //$NON-NLS-1$
		// Defaults to processing strings and, through the next overload, to applying flex type
		// default values.
		return saveMaterialSupplier(MS, true);
	}
	
	public LCSMaterialSupplier saveMaterialSupplier (LCSMaterialSupplier MS, boolean process_strings) throws WTException {
		return saveMaterialSupplier(MS, process_strings, true);
	}
	
	/**
	 * Flex type values are derived before the branch so both create and update see them.
	 * Non-persistent objects are created; persistent ones get a new iteration.
	 */
	public LCSMaterialSupplier saveMaterialSupplier (LCSMaterialSupplier MS, boolean process_strings, boolean setDefaults) throws WTException {

		if(DEBUG)debug(CLASSNAME + ".saveMaterialSupplier( LCSMaterialSupplier, boolean )");  //$NON-NLS-1$
		if(DEBUG)debug(CLASSNAME + ".saveMaterialSupplier: start");  //$NON-NLS-1$
		
		// make sure the flex type values are populated before saving
		deriveFlexTypeValues(MS, process_strings);

		// check to see if Material Supplier exists already
		if ( !PersistenceHelper.isPersistent(MS) ) {
			// does not yet exist in db - create the object
			MS = create(MS, process_strings, setDefaults);
		} else {

			// Captured before update(), because afterwards the latest iteration is the new one and
			// the old state would no longer be reachable for the primary-material comparison.
			LCSMaterialSupplier prevMS = (LCSMaterialSupplier)VersionHelper.latestIterationOf(MS.getMaster());
			// objects is updated
			MS = update(MS);
			
			// Compares the pre-update iteration with the new one to refresh primary-material data
			// on BOM headers.
			PrimaryMaterialUtility.updatePMInfoForBOMHeader(prevMS, MS);
			
		}
		return MS;
	}
	
	/**
	 * add (a) Material Supplier(s) into a LCSMaterial
	 * @param LCSMaterial
	 * @param Collection of Supplier OIDs
	 * @throws wt.util.WTException
	 */
	
	public void addMaterialSuppliers( LCSMaterial material, Collection oids )
	throws WTException
	{
		
     		Iterator oid_iter = LCSQuery.getObjectsFromCollection( oids, 2 ).iterator();
     		LCSMaterialMaster material_master = (LCSMaterialMaster)material.getMaster();
     		LCSSupplier o = null;
     		LCSMaterialSupplier supMat = null;
     		
     		while( oid_iter.hasNext() ) {
         			// Every resolved object must be an LCSSupplier; any other type fails with a
         			// ClassCastException.
         			o = (LCSSupplier)oid_iter.next();
         			
         			// create the relationship
     			try {
     				supMat = LCSMaterialSupplier.newLCSMaterialSupplier();
     				supMat.setMaster( new LCSMaterialSupplierMaster() );
     				supMat.setSupplierMaster( o.getMaster() );
     				supMat.setMaterialMaster( material_master );
     				supMat.setPlaceholder(false);
     				supMat.setActive(true);

     				// The link is marked as a placeholder only when the supplier itself is one;
     				// otherwise the false set above stands.
     				if(o.isPlaceholder())supMat.setPlaceholder(true);
     			} catch( WTPropertyVetoException wtpve) {
					throw new WTException(wtpve, "LOGIC ERROR in addMaterialSuppliers while setting setting supplier relationship attributes: " + wtpve.getLocalizedMessage()); //$NON-NLS-1$
     			}
    			// Each save goes through create(), so an oid naming a supplier already linked to
    			// this material reuses or reactivates that link.
    			saveMaterialSupplier( supMat );
		}
	}
	/**
	 * Saves the "new" MATERIAL SUPPLIER into the database.
	 * @param MATERIAL SUPPLIER - The "new" MATERIAL SUPPLIER.
	 * @return LCSMaterialSupplier - The saved MATERIAL SUPPLIER.
	 */
	private LCSMaterialSupplier create (LCSMaterialSupplier MS, boolean process_strings, boolean setDefaultValues) throws WTException {
		// look for an existing relationship
		LCSMaterialSupplier prevMS = LCSMaterialSupplierQuery.findMaterialSupplier( MS.getMaterialMaster(), MS.getSupplierMaster() );
		
		// Reuses the existing link for the same material and supplier instead of creating a
		// duplicate. An inactive link is reactivated and reloaded; an active one is left unwritten
		// and the existing link is returned.
		if( prevMS != null ) {
			MS = prevMS;
				// Keep the object active
			if(!prevMS.isActive()) {
				try {
					prevMS.setActive(true);
				} catch( WTPropertyVetoException wtpve) {
					throw new WTException(wtpve, "LOGIC ERROR in create while setting setting existing supplier relationship attributes: " + wtpve.getLocalizedMessage()); //$NON-NLS-1$
				}
				// Writes the existing iteration in place, not through the check-out and check-in
				// path that update() uses.
				PersistenceServerHelper.manager.update(prevMS);
				
				// reload the updated object
				MS = (LCSMaterialSupplier)LCSQuery.findObjectById(FormatHelper.getVersionId(prevMS));
			}
		} else {

			// needs to be assigned to a folder
			assignFolder(FOLDERLOCATION, MS);
	
			// get this MS's material
			LCSMaterial material= (LCSMaterial)VersionHelper.latestIterationOf(MS.getMaterialMaster());
	
			// The flex type is copied from the material before defaults are applied, because
			// defaults depend on the type. Values are then derived again so they reflect those
			// defaults.
			try {
				// set to same flextype as the material that it is related to
				MS.setFlexType( material.getFlexType() );
				
				// set default flextype values
				if(setDefaultValues)setFlexTypedDefaults( MS, "MATERIAL-SUPPLIER", null);
				
				// assign flextype attribute values
				deriveFlexTypeValues(MS, process_strings);
				MS.setActive(true);
	
			} catch( WTPropertyVetoException wtpve) {
				throw new WTException(wtpve, "LOGIC ERROR in create while setting setting supplier relationship attributes: " + wtpve.getLocalizedMessage()); //$NON-NLS-1$
			}
		
			// persist it
			MS = (LCSMaterialSupplier) persist(MS);
		}
			
		//If we added a supplier other than placeholder, then deactivate the placeholder
		if(!MS.getSupplierMaster().isPlaceholder()){
			deactivatePlaceholder(MS.getMaterialMaster());
		}
		return MS;
	   }

	/**
	 * Updates an existing MATERIAL SUPPLIER in the database.
	 * @param MATERIAL SUPPLIER - The modified MATERIAL SUPPLIER to be updated.
	 * @return LCSMaterialSupplier - The updated MATERIAL SUPPLIER.
	 */
	private LCSMaterialSupplier update (LCSMaterialSupplier obj) throws WTException {
			LCSMaterialSupplier ms = null;
			try {
					// this is the latest iteration - must make a new iteration
					ms = checkOutAndCopy(obj); // create new iteration

					ms = (LCSMaterialSupplier)persist(ms);

					ms = checkIn((Workable)ms);// checkin new iteration
			} catch( WTPropertyVetoException wtpve ) {
					wtpve.printStackTrace();
					throw new WTException(wtpve, "LOGIC ERROR in update: " + wtpve.getLocalizedMessage()); //$NON-NLS-1$
			}
			return ms;
	}

	/**
		* Checks out and copies the state of the object passed in to another version
		* @param obj The object to be checked out and copied
		* @return LCSMaterialSupplier The new working copy
	*/
	protected LCSMaterialSupplier checkOutAndCopy(  LCSMaterialSupplier obj ) throws WTException, WTPropertyVetoException{
		if(DEBUG)debug(CLASSNAME + ".checkOutAndCopy: start");  //$NON-NLS-1$

			// checkout
			LCSMaterialSupplier workingCopy = checkOut(obj);
			// copy data from object to be updated onto the working copy
			workingCopy = obj.copyState(workingCopy);

		return workingCopy;
	}

	/**
		* Tells the system that the object is being worked on
		* @param obj The object to be checked out
		* @return LCSMaterialSupplier The new working copy
	*/
	protected LCSMaterialSupplier checkOut( LCSMaterialSupplier obj ) throws WTException, WTPropertyVetoException{
		if(DEBUG)debug(CLASSNAME + ".checkOut: start");  //$NON-NLS-1$
		return( (LCSMaterialSupplier)VersionHelper.checkout(obj) );
	}

	 /**
		* Version and Save a Workable (CHECKIN)
		* @param obj The object to be checked in
		* @return LCSMaterialSupplier The checked in object
	*/
	protected LCSMaterialSupplier checkIn( Workable obj ) throws WTException, WTPropertyVetoException{
		if(DEBUG)debug(CLASSNAME + ".checkIn: start");  //$NON-NLS-1$
		return ( (LCSMaterialSupplier)WorkInProgressHelper.service.checkin(obj, ""));  //$NON-NLS-1$
	}
	
	/*
	 * Deactivates the placeholder if we add another Supplier Other than Placeholder
	 * */
	public void deactivatePlaceholder(LCSMaterialMaster material_master) throws WTException {
		
		// Assumes every material master has a placeholder link; a null result would throw a
		// NullPointerException here.
		LCSMaterialSupplier placeholder = LCSMaterialSupplierQuery.findPlaceholder(material_master);
		
			// Writes only when the flag actually changes, so repeated calls cause no extra
			// updates.
			if(placeholder.isActive()){
				try{
					placeholder.setActive(false);
				}catch( WTPropertyVetoException wtpve ) {
						throw new WTException(wtpve, "LOGIC ERROR in create while deactivating placholder : " + wtpve.getLocalizedMessage()); //$NON-NLS-1$
				}
				PersistenceServerHelper.manager.update(placeholder);
			}
		
  }
	
	/*
	 * activates the placeholder if we delete supplier.
	 * */
	public void activatePlaceholder(LCSMaterialMaster material_master) throws WTException {
		
		// Same precondition as deactivatePlaceholder: a placeholder link must exist for the
		// material master.
		LCSMaterialSupplier placeholder = LCSMaterialSupplierQuery.findPlaceholder(material_master);
		
			if(!placeholder.isActive()){
				try{
					placeholder.setActive(true);
				}catch( WTPropertyVetoException wtpve ) {
						throw new WTException(wtpve, "LOGIC ERROR in create while deactivating placholder : " + wtpve.getLocalizedMessage()); //$NON-NLS-1$
				}
				PersistenceServerHelper.manager.update(placeholder);
			}
		
  }


	/**
	 * Deletes the specified MATERIAL SUPPLIER
	 * @param Material Supplier The Material Supplier to be deleted
	 */
public void deleteMaterialSupplier(LCSMaterialSupplier materialSupplier) throws WTException {
		// make sure this MATERIAL SUPPLIER is not used in any boms
		Collection c = LCSFlexBOMQuery.materialSupplierBOMWhereUsed(materialSupplier);
		// Deletion is refused if the link is used in a BOM, a palette, a material color or a
		// sample. The first use found throws a localized message and nothing is deleted.
		if (c != null && c.size() > 0) {
			throw new LCSException(Material_MAIN, "canNotDeleteUsedInBOM_MSG", objA); //$NON-NLS-1$
		}
		// make sure this MATERIAL SUPPLIER is not used in any palettes
		c = LCSPaletteQuery.findPaletteMaterialLinks(null, (LCSMaterialSupplierMaster)materialSupplier.getMaster());
		if (c != null && c.size() > 0) {
			throw new LCSException(Material_MAIN,  "canNotDeleteUsedInPalette_MSG", objA); //$NON-NLS-1$
		}

		// make sure this MATERIAL SUPPLIER is not used as a material color
		LCSMaterialColorQuery matcolquery = new LCSMaterialColorQuery();
		Collection areMaterialColors =  matcolquery.findMaterialColorData(materialSupplier).getResults();
		if (areMaterialColors != null && areMaterialColors.size() > 0) {
				throw new LCSException(Material_MAIN,  "canNotDeleteUsedInMatCol_MSG", objA); //$NON-NLS-1$
		}
		
		LCSMaterialSupplierQuery spq=new LCSMaterialSupplierQuery();
		Collection areSamples =spq.findSamples((LCSMaterialSupplierMaster)materialSupplier.getMaster()).getResults();
		if( areSamples != null && areSamples.size()>0){
			throw new LCSException(Material_MAIN,	"canNotDeleteUsedInSample_MSG", objA ); //$NON-NLS-1$
		}

		// delete the object
		LCSLogic.deleteObject(materialSupplier);
		
		// After the delete, a material left with no supplier links gets its placeholder link back,
		// mirroring deactivatePlaceholder on create.
		Collection materialSuppliers =  LCSMaterialSupplierQuery.findMaterialSuppliers( materialSupplier.getMaterialMaster(), null ).getResults();
		if ( materialSuppliers.size() == 0) activatePlaceholder(materialSupplier.getMaterialMaster());
		
	}

	protected Workable getWorkingCopy( Workable obj  ) throws WTException {
			return WorkInProgressHelper.service.workingCopyOf(obj);
  }

	/**
	 * Deletes an object from the database.
	 * @param obj The object to delete.
	 */
	@Override
	public void delete(Persistable obj) throws WTException {
		if (obj instanceof LCSMaterialSupplier) {
			deleteMaterialSupplier((LCSMaterialSupplier) obj);
		} else {
			throw new LCSException("Cannot delete object:" + obj + " using LCSMaterialSupplierLogic"); //$NON-NLS-1$ //$NON-NLS-2$
		}
  }

}
