package com.calrinor.wc.specification;

import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.construction.LCSConstructionInfo;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.document.LCSDocument;
import com.calrinor.wc.flexbom.FlexBOMPart;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.measurements.LCSMeasurements;
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.RB;
import com.calrinor.wc.util.VersionHelper;

import java.io.Externalizable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import wt.enterprise.RevisionControlled;
import wt.fc.WTObject;
import wt.locks.LockHelper;
import wt.log4j.LogR;
import wt.org.WTUser;
import wt.ownership.OwnershipHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.Mastered;
import wt.vc.wip.Workable;

/**
 * FlexSpecQuery provides static methods for commonly required specification queries. 
 */
public class FlexSpecQuery extends LCSQuery implements Externalizable{

	/** The logger. */

	private static final Logger logger = LogR.getLogger(CLASSNAME);
	
	/**
	 * These are the keys of the FlexObject rows built by getChildSpecComponents.
	 */
	public static String OID						= "OID";
	public static String COMPONENT_LINK_ID			= "COMPONENT_LINK_ID";
	public static String NAME 		  				= "NAME";
	public static String STATUS						= "STATUS";
	public static String COMPONENT_TYPE				= "COMPONENT_TYPE";
	public static String IMAGES_PAGE_TYPE			= "IMAGES_PAGE_TYPE";
	public static String COMPONENT_PARENT			= "COMPONENT_PARENT";
	public static String HAS_COMPONENT_PARENT		= "HAS_COMPONENT_PARENT";
	public static String COMPONENT_TYPE_UNTRANSLATED= "COMPONENT_TYPE_UNTRANSLATED";
	public static String VIEWSCRIPT					= "VIEWSCRIPT";
	public static String UPDATESCRIPT				= "UPDATESCRIPT";
	public static String CHECKED_OUT				= "CHECKED_OUT";
	public static String CHECK_IN_SCRIPT			= "CHECK_IN_SCRIPT";
	public static String PRODUCT_NAME				= "PRODUCT_NAME";
	
	/**
	 * Service method to generate a query to find all Spec to Spec Links for the specified parent 
	 * and/or child.
	 * 
	 * @param parentMaster the parent specification master; pass null to find links of any parent
	 * @param childMaster the child specification master; pass null to find links of any child
	 * 
	 * @throws wt.util.WTException 
	 */
	public static final PreparedQueryStatement findSpecToSpecLinksQuery(FlexSpecMaster parentMaster, FlexSpecMaster childMaster) throws WTException {

		// Only builds the statement. Callers run it and read the columns selected here.
		PreparedQueryStatement statement = new PreparedQueryStatement();
	
		statement.appendFromTable(SpecToSpecLink.class);
		// The same views are aliased twice, so the child and parent sides of a link each get their
		// own spec and product columns.
		statement.appendFromTable("LatestIterFlexSpecification", "FlexSpecification");
		statement.appendFromTable("LatestIterFlexSpecification", "PARENTSPECIFICATION");
		statement.appendFromTable("prodarev", "LCSProduct");
		statement.appendFromTable("prodarev", "PARENTPRODUCT");
		
		statement.appendSelectColumn(new QueryColumn(SpecToSpecLink.class, "thePersistInfo.theObjectIdentifier.id"));
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class,"thePersistInfo.theObjectIdentifier.id"));
		statement.appendSelectColumn(new QueryColumn("PARENTSPECIFICATION", FlexSpecification.class,"thePersistInfo.theObjectIdentifier.id"));
		statement.appendSelectColumn(new QueryColumn("LCSProduct","idA2A2"));
		statement.appendSelectColumn(new QueryColumn("PARENTPRODUCT","idA2A2"));
		statement.appendSelectColumn(new QueryColumn("FlexSpecification","branchIditerationInfo"));
		statement.appendSelectColumn(new QueryColumn("PARENTSPECIFICATION","branchIditerationInfo"));
		statement.appendSelectColumn(new QueryColumn("LCSProduct","branchIditerationInfo"));
		statement.appendSelectColumn(new QueryColumn("PARENTPRODUCT","branchIditerationInfo"));
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "masterReference.key.id"));
		statement.appendSelectColumn(new QueryColumn("PARENTSPECIFICATION", FlexSpecification.class, "masterReference.key.id"));
		// Attribute columns come from the type definition at run time, so the select follows
		// whatever column the attribute is mapped to.
		String specNameColumn = FlexTypeCache.getFlexTypeRoot("Specification").getAttribute("specName").getColumnName();
		statement.appendSelectColumn(new QueryColumn("FlexSpecification",specNameColumn));
		statement.appendSelectColumn(new QueryColumn("PARENTSPECIFICATION",specNameColumn));
		String prodNameColumn = FlexTypeCache.getFlexTypeRoot("Product").getAttribute("productName").getColumnName();
		statement.appendSelectColumn(new QueryColumn("LCSProduct",prodNameColumn));
		statement.appendSelectColumn(new QueryColumn("PARENTPRODUCT",prodNameColumn));
		// roleA is the child specification master and roleB the parent. Each side is then joined
		// to the product that owns it.
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "masterReference.key.id"), new QueryColumn(SpecToSpecLink.class, "roleAObjectRef.key.id"));
		statement.appendJoin(new QueryColumn("PARENTSPECIFICATION", FlexSpecification.class, "masterReference.key.id"), new QueryColumn(SpecToSpecLink.class, "roleBObjectRef.key.id"));
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "specOwnerReference.key.id"), new QueryColumn("LCSProduct", "idA3masterReference"));
		statement.appendJoin(new QueryColumn("PARENTSPECIFICATION", FlexSpecification.class, "specOwnerReference.key.id"), new QueryColumn("PARENTPRODUCT", "idA3masterReference"));

		// The parent master's numeric id is compared with the master column of the parent side's
		// product row, and the child master's id with the child side's product row.
		if (parentMaster != null) {
		    statement.appendCriteria(
		        new Criteria(new QueryColumn("PARENTPRODUCT","idA3masterReference")
		                ,"?"
		                ,"="), Long.valueOf(FormatHelper.getNumericObjectIdFromObject(parentMaster)));
		}

		// The conjunction sits between the two optional filters so that either, both or neither
		// can be given. With both null, links between all specifications are returned.
		statement.appendAndIfNeeded();

		if (childMaster != null) {
		    statement.appendCriteria(
		        new Criteria(new QueryColumn("LCSProduct", "idA3masterReference")
		                        ,"?"
		                        ,"="), Long.valueOf(FormatHelper.getNumericObjectIdFromObject(childMaster)));
		}
				
		return statement;
	}

	/**
	 * Query to return all components of the specifications linked as children of the specified parent specification.
	 * 
	 * @param parentSpec
	 * 
	 */	
	public static final PreparedQueryStatement getChildSpecComponentsQuery(FlexSpecification parentSpec) throws WTException {
	    PreparedQueryStatement statement = new PreparedQueryStatement();
	    statement.appendFromTable(FlexSpecToComponentLink.class);
	    statement.appendFromTable(FlexSpecification.class);
	    statement.appendFromTable("prodarev");
	    
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.classname"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.id"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentVersion"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentType"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentParentId"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"thePersistInfo.theObjectIdentifier.id"));
	    
	    FlexTypeAttribute prodName = FlexTypeCache.getFlexTypeRoot("Product").getAttribute("productName");
	    statement.appendSelectColumn(new QueryColumn("prodarev",prodName.getColumnName()));
	    statement.appendSelectColumn(new QueryColumn("prodarev","idA3masterReference"));
	    statement.appendSelectColumn(new QueryColumn("prodarev","classnamekeymasterReference"));
	    
	    String version = parentSpec.getVersionIdentifier().getValue();
	    String masterId = FormatHelper.getNumericFromReference(parentSpec.getMasterReference());
	
	    
	    statement.appendAndIfNeeded();
	    // Only links recorded against the parent's current version are kept. For example, if the
	    // parent is at version "B", links stored for "A" are excluded.
	    statement.appendCriteria(
	        new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "specVersion")
	                ,"?"
	                ,"="), version);
	
	   // grab column with ref = masterId from links where roleB = parentspec
	    
	    PreparedQueryStatement linkedSpecStatement =  new PreparedQueryStatement();
	    // Subquery listing the distinct child specification masters linked under the parent, where
	    // the parent is on roleB.
	    linkedSpecStatement.appendFromTable(SpecToSpecLink.class);
	    linkedSpecStatement.appendSelectColumn(new QueryColumn(SpecToSpecLink.class,"roleAObjectRef.key.id"));
	    linkedSpecStatement.appendAndIfNeeded();
	    linkedSpecStatement.appendCriteria(     
	        new Criteria(new QueryColumn(SpecToSpecLink.class, "roleBObjectRef.key.id")
	                ,FormatHelper.getNumericFromOid(masterId)+""
	                ,"="));
	    linkedSpecStatement.setDistinct(true);
	   // now check that spec master is contained in the list made above
	    statement.appendInCriteria(new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),
	            linkedSpecStatement);
	    
	   
	    
	    statement.appendJoin(new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),
	            new QueryColumn(FlexSpecification.class, "masterReference.key.id"));
	    
	    statement.appendJoin(new QueryColumn(FlexSpecification.class, "specOwnerReference.key.id"), new QueryColumn("prodarev", "idA3masterReference"));
	    statement.appendAndIfNeeded();
	    
	    // Only the latest iteration of each specification is joined, so a link does not repeat
	    // once per iteration.
	    statement.appendCriteria(
	            new Criteria(new QueryColumn(FlexSpecification.class, "iterationInfo.latest")
	                    ,"1"
	                    ,"="));
	   
	    logger.debug("statement:  " + FormatHelper.formatSQL(statement,false));
	    
	    return statement;
	}

	/**
	 * Method to return all imported child component links of the specified parent specification.
	 * @param parentSpec
	 * @return Collection used by the specification components utility to present used components.
	 * @throws WTException
	 */
	@SuppressWarnings("unchecked")
	public static final Collection getChildSpecComponents(FlexSpecification parentSpec) throws WTException {
		// Defaults to reporting the check-out state of the components.
		return getChildSpecComponents(parentSpec,true);
	}

	/**
	 * Method to return all imported child component links of the specified parent specification.
	 * @param parentSpec
	 * @param workingCopy true to report the check-out state of the components, false to use their original copies
	 * @return Collection used by the specification components utility to present used components.
	 * @throws WTException
	 */
	@SuppressWarnings("unchecked")
	public static final Collection getChildSpecComponents(FlexSpecification parentSpec, boolean workingCopy) throws WTException {
		ArrayList<FlexObject> components = new ArrayList();
		Iterator links = runDirectQuery(getChildSpecComponentsQuery(parentSpec)).getResults().iterator();
		FlexSpecToComponentLink spLink = null;
		// These values are reused across rows. A field that a branch below does not assign keeps
		// the previous row's value. For example, the catch-all branch leaves modifiedOn,
		// modifierId and cTypeUntranslated as they were for the previous component.
		String id = "", name = "", cType = "", cParent = null, hasParent = "false", cTypeUntranslated = "", ipType = "", status = "", viewScript = "";
		String updateScript = "", linkId = "", lockedById = "", modifiedOn = "", modifierId = "", checkInScript = "", checkedOut = "";
		FlexObject fobj = null, tempFobj = null;//to easily parse the row into a flexobject
		String prodNameColumn = "PRODAREV." + FlexTypeCache.getFlexTypeRoot("Product").getAttribute("productName").getColumnName();
		String prodName = "";
		WTUser user = null;
		
		while(links.hasNext()){
			tempFobj = (FlexObject)links.next();
			// The full link is loaded again by id from the row's IDA2A2 column, because the
			// component, version and parent are read from the object.
			spLink =  (FlexSpecToComponentLink)findObjectById("OR:com.calrinor.wc.specification.FlexSpecToComponentLink:" + tempFobj.getString("FLEXSPECTOCOMPONENTLINK.IDA2A2"));
			cParent = spLink.getComponentParentId();
			if(FormatHelper.hasContent(cParent)){
				hasParent = "true";
			} else {
				// The value is set on every row, so a link without a parent never inherits "true"
				// from the previous row.
				hasParent = "false";//to ensure empty string doesn't cause problems
			}
			linkId = FormatHelper.getObjectId(spLink);//this returns the link id, not the component's id
			prodName = tempFobj.getString(prodNameColumn);
			WTObject component = spLink.getComponent();
			//return the version recorded on the link
			if(component instanceof Mastered){
			    String cVersion = spLink.getComponentVersion();
			    
			    component = (WTObject)VersionHelper.getVersion((Mastered)component,cVersion);
			    id = FormatHelper.getVersionId((RevisionControlled)component);
			    
			   
			} else 
                id = FormatHelper.getObjectId(component);
			
			// Rows the user may not view are dropped silently. Components that are not FlexTyped
			// skip this check and are always listed.
			if(component instanceof FlexTyped && !ACLHelper.hasViewAccess(component)){
			    continue;
			}
			// These are reset on every row so lock state never carries over from a previous
			// component.
			user = null;
			checkInScript =  null;
			checkedOut = "false";
			lockedById = null;
            // With a working copy requested, a checked-out component reports the working copy's
            // owner as its locker. CHECKED_OUT is "true" only when isCheckedOutByUser agrees. The
            // id and displayed data still come from the recorded version, because only the local
            // workable is replaced.
            if(workingCopy && component instanceof Workable){
                Workable workable = (Workable)component;
                if(VersionHelper.isCheckedOut(workable)){
                    workable =  VersionHelper.getWorkingCopy(workable);
                    user = (WTUser)(Object)OwnershipHelper.getOwner(workable);
                    if(VersionHelper.isCheckedOutByUser(workable)){
                        checkedOut = "true";
                    }
                } else
                    user = (WTUser)(Object)LockHelper.getLocker(workable);
                
                if(user!=null){
                    lockedById = FormatHelper.getNumericObjectIdFromObject(user);
                }
            }
			else if(component instanceof Workable) {
			    component = (WTObject)VersionHelper.getOriginalCopy((Workable)component);
			    id = FormatHelper.getVersionId((RevisionControlled)component);
			}
			if(component instanceof LCSDocument){
				LCSDocument ip = (LCSDocument)component;
				// cType is the localized label for display. cTypeUntranslated is a fixed name that
				// callers can compare against.
				cType = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.SpecificationRB","impComponent_LBL", RB.objA);
				cTypeUntranslated = "Images Page";
				name = ip.getName();
				status = ip.getLifeCycleState().getDisplay(ClientContext.getContextLocale());
				modifiedOn = ip.getPersistInfo().getModifyStamp().toString();
				modifierId = FormatHelper.getNumericFromReference(ip.getModifier());
				ipType = (String)ip.getValue("pageType");
				viewScript = "viewImagePage";
				updateScript = "editSpecImagePage";
				checkInScript = "checkInSpecImagePage";
			} else if(component instanceof FlexBOMPart){
				FlexBOMPart part = (FlexBOMPart)component;
				cType = part.getFlexType().getRootType().getTypeDisplayName();
				cTypeUntranslated = part.getFlexType().getRootType().getTypeName();
				name = (String)part.getValue("name");
				status = part.getLifeCycleState().getDisplay(ClientContext.getContextLocale());
				modifiedOn = part.getPersistInfo().getModifyStamp().toString();
				modifierId = FormatHelper.getNumericFromReference(part.getModifier());
				//BOLs are BOM parts of type LABOR and only differ in view script and labels
				if("LABOR".equals(part.getBomType())){
					viewScript = "viewBOL";
					cTypeUntranslated = "BOL";
					cType = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexBOMRB","bolShort_LBL", RB.objA);
				} else
					viewScript = "viewBOM";
				updateScript = "editSpecBOM";
				checkInScript = "checkInSpecBOM";
			} else if((Object)component instanceof LCSConstructionInfo){
				LCSConstructionInfo rc = (LCSConstructionInfo)(Object)component;
				cType = rc.getFlexType().getRootType().getTypeDisplayName();
				cTypeUntranslated = rc.getFlexType().getRootType().getTypeName();
				name = (String)rc.getValue("name");
				status = rc.getLifeCycleState().getDisplay(ClientContext.getContextLocale());
				modifiedOn = rc.getPersistInfo().getModifyStamp().toString();
				modifierId = FormatHelper.getNumericFromReference(rc.getModifier());
				viewScript = "viewConstruction";
				updateScript = "editSpecConstruction";
				checkInScript = "checkInSpecConstruction";
			} else if(component instanceof LCSMeasurements){
				LCSMeasurements rc = (LCSMeasurements)component;
				cType = rc.getFlexType().getRootType().getTypeDisplayName();
				cTypeUntranslated = rc.getFlexType().getRootType().getTypeName();
				name = (String)rc.getValue("name");
				status = rc.getLifeCycleState().getDisplay(ClientContext.getContextLocale());
				modifiedOn = rc.getPersistInfo().getModifyStamp().toString();
				modifierId = FormatHelper.getNumericFromReference(rc.getModifier());			
				viewScript = "viewMeasurement";
				updateScript = "editSpecMeasurement";
				checkInScript = "checkInSpecMeasurements";	
			} else {//catchall for anything else being put into components, object file dump
				cType = component.getClass().getName();
				name = component.getDisplayIdentifier().toString();
				status = "";
				viewScript = "viewObject";
				updateScript = "viewObject";
			}
			fobj = new FlexObject();
			fobj.put(OID, id);
			fobj.put(NAME, name);
			fobj.put(PRODUCT_NAME, prodName);
			fobj.put(COMPONENT_TYPE, cType);
			fobj.put(COMPONENT_PARENT, cParent);
			fobj.put(HAS_COMPONENT_PARENT, hasParent);
			fobj.put(COMPONENT_TYPE_UNTRANSLATED, cTypeUntranslated);
			fobj.put(STATUS, status);
			fobj.put(VIEWSCRIPT, viewScript);
			// UPDATESCRIPT is present only with modify access, so callers must treat a missing key
			// as read-only.
			if(component instanceof FlexTyped && ACLHelper.hasModifyAccess(component))
				fobj.put(UPDATESCRIPT, updateScript);
			// IMAGES_PAGE_TYPE is written only for documents, so a value left over from an earlier
			// row never reaches another type.
			if(component instanceof LCSDocument)
				fobj.put(IMAGES_PAGE_TYPE, ipType);
			fobj.put(COMPONENT_LINK_ID, linkId);
			// These three keys are literals rather than class constants, so callers must use the
			// same spelling.
			fobj.put("LOCKED_BY_ID", lockedById);
			fobj.put("LAST_MODIFIED_ON", modifiedOn);
			fobj.put("MODIFIED_BY", modifierId);
			fobj.put(CHECKED_OUT, checkedOut);
			fobj.put(CHECK_IN_SCRIPT, checkInScript);
			components.add(fobj);
		}
		
		return components;
		
	}
	
	/**
	 * Main method for testing and execution
	 * @param args the first argument is the object id of the product to report on
	 */
	public static void main(String[] args) {
		
		try{
			// args[0] must be a product object id, because the result is cast to LCSProduct. With
			// no argument, nothing is run.
			if(args.length > 0){
				String oid = args[0];
				WTObject obj = (WTObject)findObjectById(oid);
				Collection results = (Collection)FlexSpecQuery.getComponentReport((LCSProduct)obj,null,null,null);
				System.out.println("results:\n" + results);
			}
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// The process always exits with status 0, even when the report failed and the stack trace
		// was printed.
		System.exit(0);
	}
	/**
	 * Given a product, which specification components have it as their parent, in which specifications
	 * and for which seasons?
	 * multiple rows will be returned for a single product if those rows have different:
	 * Specification, Component, or season
	 * rows can be identified using the fields provided
	 */
	public static PreparedQueryStatement componentsWhereUsedQuery(LCSProduct product) throws WTException{
	    
	    // componentParentId holds a string object id, so the product's master is matched by its
	    // object id string, not by a numeric id.
	    String oid = FormatHelper.getObjectId(product.getMaster());
	    
	    FlexType specType = FlexTypeCache.getFlexTypeRoot("Specification");
	    FlexType prodType = FlexTypeCache.getFlexTypeRoot("Product");
	    
	    PreparedQueryStatement statement= new PreparedQueryStatement();
	    
	    statement.appendFromTable("LatestIterFlexSpecification");
	    statement.appendFromTable(FlexSpecToComponentLink.class);
	    statement.appendFromTable("SpecToLatestIterSeason");
	    statement.appendFromTable("prodarev","LCSProduct");
	    
	    //fields for SpecComponentLink
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentParentId"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentType"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.classname"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.id"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"specificationMasterReference.key.id"));
	    
	    //fields for Product
	    
	    FlexTypeAttribute nameAtt = prodType.getAttribute("productName");
	    String nameColumn = nameAtt.getColumnName();
	    
	    statement.appendSelectColumn(new QueryColumn("LCSProduct",nameColumn));
	    statement.appendSelectColumn(new QueryColumn("LCSProduct","branchIditerationInfo"));
	    statement.appendSelectColumn(new QueryColumn("LCSProduct","idA3masterReference"));
	    
	    // Sort keys are applied in the order they are appended: product name, then specification
	    // name, then season name.
	    statement.appendSortBy(new QueryColumn("LCSProduct",nameColumn));
	    
	    //fields from Specification    

	    nameAtt = specType.getAttribute("specName");
	    nameColumn = nameAtt.getColumnName();
	    
	    statement.appendSelectColumn(new QueryColumn("LatestIterFlexSpecification",nameColumn));
	    statement.appendSelectColumn(new QueryColumn("LatestIterFlexSpecification","branchIditerationInfo"));
	    
	    statement.appendSortBy(new QueryColumn("LatestIterFlexSpecification",nameColumn));
	    
	    //fields from SpecToSeasonLink

	    statement.appendSelectColumn(new QueryColumn("SpecToLatestIterSeason", "seasonName"));
	    statement.appendSelectColumn(new QueryColumn("SpecToLatestIterSeason", "seasonBranchId"));
	    statement.appendSelectColumn(new QueryColumn("SpecToLatestIterSeason", "idA2A2"));
	    
	    statement.appendSortBy(new QueryColumn("SpecToLatestIterSeason","seasonName"));
	    
	    //join component to spec line
	    statement.appendJoin(new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),new QueryColumn("LatestIterFlexSpecification","idA3masterReference"));
	    // The (+) marks an Oracle outer join. Specifications without a season still appear, with
	    // null season columns.
	    statement.appendJoin(new QueryColumn("SpecToLatestIterSeason", FlexSpecToSeasonLink.class , "roleAObjectRef.key.id(+)"),new QueryColumn("LatestIterFlexSpecification","idA3masterReference"));
	    statement.appendJoin(new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, "specOwnerReference.key.id"),new QueryColumn("LCSProduct", "idA3masterReference"));
	    statement.appendAndIfNeeded();
	    statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,
	    								"componentParentId"),"?","="),oid);
	   
	    
	    return statement;
	    
	}
	
}
