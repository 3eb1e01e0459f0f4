package com.calrinor.wc.specification;

import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.construction.LCSConstructionInfo;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.document.LCSDocument;
import com.calrinor.wc.flexbom.FlexBOMPart;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.measurements.LCSMeasurements;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.IntrospectionHelper;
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
import wt.vc.Versioned;
import wt.vc.wip.Workable;

/**
* Contains generic query methods for Flex Specifications
*/
public class FlexSpecQuery extends LCSQuery implements Externalizable
{

/*
	################ GLOBAL VARIABLES ################
*/
	private static final Logger logger = LogR.getLogger(FlexSpecQuery.CLASSNAME);
    private static final boolean CASE_INSENSITIVE_SORT;
    /**
     * These are the key names of the rows built by getSpecToComponentObjectsData. Callers read
     * rows by these names, so changing a value changes the row keys.
     */
    public static String OID = "OID";
    public static String COMPONENT_LINK_ID = "COMPONENT_LINK_ID";
    public static String NAME = "NAME";
    public static String STATUS = "STATUS";
    public static String COMPONENT_TYPE = "COMPONENT_TYPE";
    public static String PRIMARY_COMPONENT = "PRIMARY_COMPONENT";
    public static String IMAGES_PAGE_TYPE = "IMAGES_PAGE_TYPE";
    public static String COMPONENT_PARENT = "COMPONENT_PARENT";
    public static String HAS_COMPONENT_PARENT = "HAS_COMPONENT_PARENT";
    public static String COMPONENT_TYPE_UNTRANSLATED = "COMPONENT_TYPE_UNTRANSLATED";
    public static String VIEWSCRIPT = "VIEWSCRIPT";
    public static String UPDATESCRIPT = "UPDATESCRIPT";
    public static String CHECKED_OUT = "CHECKED_OUT";
    public static String CHECK_IN_SCRIPT = "CHECK_IN_SCRIPT";

	/**
	 * Finds a the specification to component link for a given specification and component type.  Returns search results
	 * @param spec the Specification for which to query the links
     * @param componentType Filters the search to a specific component type.  Pass empty string for full search results.
     * @return SearchResults  Returns the search results of the links found for a specifiation with specific parameters
     * @exception WTException
 	*/
    public static SearchResults getSpecToComponentLinks(FlexSpecification spec, String componentType) throws WTException
    {
    	// Returns links of every primary and non-primary kind.
    	return getSpecToComponentLinks(spec, componentType, false);
    }
	/**
	 * Finds a the specification to component link for a given specification and component type.  Returns search results
	 * @param spec the Specification for which to query the links
     * @param componentType Filters the search to a specific component type.  Pass empty string for full search results.
     * @param onlyPrimaryComponent Only returns components that flagged as the primary component i.e. BOM, Construction, Measurements
     * @return SearchResults  Returns the search results of the links found for a specifiation with specific parameters
     * @throws WTException
 	*/
    
    public static SearchResults getSpecToComponentLinks(FlexSpecification spec, String componentType, boolean onlyPrimaryComponent) throws WTException
    {
    	PreparedQueryStatement statement = new PreparedQueryStatement();
    	statement.appendFromTable(FlexSpecToComponentLink.class);
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.classname"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentVersion"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentType"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "primaryComponent"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentParentId"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id"));
    	// Links store the spec's master id plus its version string, not the iteration id, so every
    	// iteration of one spec version shares the same links.
    	String version = spec.getVersionIdentifier().getValue();
    	String masterId = FormatHelper.getNumericFromReference(spec.getMasterReference());

		// Each criterion is preceded by appendAndIfNeeded so that the first one gets no leading
		// AND and the later ones are joined with AND.
		statement.appendAndIfNeeded();
    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"specVersion"),"?","="), version);
    	// A null or empty componentType applies no type filter, so links of every type are
    	// returned.
    	if(FormatHelper.hasContent(componentType))
    	{
			statement.appendAndIfNeeded();
    		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentType"),"?","="), componentType);
    	}
    	if(onlyPrimaryComponent){
    		statement.appendAndIfNeeded();
    		// The primary flag is stored as a number; 1 means primary.
    		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"primaryComponent"),"?","="),Long.valueOf(1));
    	}
		statement.appendAndIfNeeded();
    	// The master id must be numeric; Long.valueOf throws NumberFormatException otherwise.
    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"specificationMasterReference.key.id"),"?","="), Long.valueOf(masterId));
		// Rows are ordered by component type. Callers that take the first row depend on this
		// order.
		statement.appendSortBy(new QueryColumn(FlexSpecToComponentLink.class, "componentType"), CASE_INSENSITIVE_SORT);
		logger.debug(statement);
        return LCSQuery.runDirectQuery(statement);

    }
    
    /**
     *  Finds the components for a given specification
     * @param spec - the specification
     * @return Collection  Collection of components for a specification
     * @throws WTException
     */
    public static Collection getSpecComponents(FlexSpecification spec) throws WTException
    {
    	// A null type means no type filter.
    	return getSpecComponents(spec, null);
    }
	/**
     * Finds the components of a specific type for a given specification
     * @param spec - the specification
     * @param componentType - component internal type
     * @return Collection  Collection of components for a specification of a specific type 
     * @throws WTException
	 */
    public static Collection getSpecComponents(FlexSpecification spec,String componentType) throws WTException
    {
		Iterator results = getSpecToComponentLinks(spec,componentType).getResults().iterator();
		Collection components = new java.util.ArrayList();
    	FlexObject obj = null;
    	String className = "";
    	String cid = "";
    	String version = "";
    	// Result rows are keyed "TABLE.COLUMN" in upper case. Building the key from
    	// IntrospectionHelper keeps it in step with the mapped column name.
    	String idClass = "FLEXSPECTOCOMPONENTLINK."+IntrospectionHelper.getColumn(FlexSpecToComponentLink.class, "componentReference.key.classname").toUpperCase();
    	String idKey = "FLEXSPECTOCOMPONENTLINK."+IntrospectionHelper.getColumn(FlexSpecToComponentLink.class, "componentReference.key.id").toUpperCase();
    	
    	while(results.hasNext())
    	{
    		obj = (FlexObject) results.next();
    		className = (String) obj.getString(idClass);
    		cid = (String) obj.getString(idKey);
    		version = obj.getString("FLEXSPECTOCOMPONENTLINK.COMPONENTVERSION");
    		
    		try{
    			// There are three cases. A master with a stored version resolves to that version.
    			// A revision-controlled class is loaded by its "VR:" id. Anything else is loaded
    			// by its "OR:" id. A master with no stored version falls through to the later
    			// checks.
    			if(FormatHelper.hasContent(version) && Mastered.class.isAssignableFrom(Class.forName(className)))
    			{
    				Mastered master = (Mastered) findObjectById("OR:"+className+":"+cid);
    				Versioned rc = VersionHelper.getVersion(master, version);
    				components.add(rc);
    			}
    			else if( RevisionControlled.class.isAssignableFrom(Class.forName(className)))
    			{
    				RevisionControlled rc = (RevisionControlled) findObjectById("VR:"+className+":"+cid);
    				components.add(rc);
    			} 
    			else
    			{
    				WTObject wtObject = (WTObject)findObjectById("OR:"+className+":"+cid);
    				components.add(wtObject);
    			}
    		}
    		catch(Exception e)
    		{
    			// Any failure, such as an unknown class name or a failed lookup, aborts the whole
    			// call. No partial collection is returned.
    			throw new WTException(e);
    		}
    		
    	}
    	
		return components;
    	
    }
    
    /**
     * Finds the ids of the components for a given specification
     * @param spec - the specification
     * @return Collection  Collection of component ids for a specification
     * @throws WTException
     */
    public static Collection getSpecComponentsIds(FlexSpecification spec) throws WTException
    {
		Iterator results = getSpecToComponentLinks(spec).getResults().iterator();
		Collection components = new java.util.ArrayList();
    	FlexObject obj = null;
    	String className = "";
    	String cid = "";
    	String version = "";
    	String idClass = "FLEXSPECTOCOMPONENTLINK."+IntrospectionHelper.getColumn(FlexSpecToComponentLink.class, "componentReference.key.classname").toUpperCase();
    	String idKey = "FLEXSPECTOCOMPONENTLINK."+IntrospectionHelper.getColumn(FlexSpecToComponentLink.class, "componentReference.key.id").toUpperCase();
    	
    	while(results.hasNext())
    	{
    		obj = (FlexObject) results.next();
    		className = (String) obj.getString(idClass);
    		cid = (String) obj.getString(idKey);
    		version = obj.getString("FLEXSPECTOCOMPONENTLINK.COMPONENTVERSION");
    		
    		try{
    			if(FormatHelper.hasContent(version) && Mastered.class.isAssignableFrom(Class.forName(className)))
    			{
    				Mastered master = (Mastered) findObjectById("OR:"+className+":"+cid);
    				Versioned rc = VersionHelper.getVersion(master, version);
    				// Only a version id string is added. The result lists one id per link row, in
    				// the query's component-type order.
    				components.add(FormatHelper.getVersionId((RevisionControlled) rc));
    			}
    			else if( RevisionControlled.class.isAssignableFrom(Class.forName(className)))
    			{
    				// The id is built from the link row alone, so the object is not loaded for
    				// this case.
    				components.add("VR:"+className+":"+cid);
    			} 
    			else
    			{
    				components.add("OR:"+className+":"+cid);
    			}
    		}
    		catch(Exception e)
    		{
    			throw new WTException(e);
    		}
    		
    	}
    	
		return components;
    	
    }

	/**
	 * Finds a the specification to component link for a given component.  Returns the search results of the <code>FlexSpecToComponentLink</code>s
	 * @param component the component to check for
     * @return SearchResults  Returns the search results of the links found for a component
 	*/
    public static SearchResults getSpecToComponentLinksForComponent(WTObject component) throws WTException
    {
    	PreparedQueryStatement statement = new PreparedQueryStatement();
    	statement.appendFromTable(FlexSpecToComponentLink.class);
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.classname"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentVersion"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentType"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id"));
    	// A revision-controlled component is matched by its master id and its version. Any other
    	// object is matched directly on its own numeric id.
    	if( component instanceof RevisionControlled )
    	{
	    	RevisionControlled rc = (RevisionControlled) component;
	    	String version = rc.getVersionIdentifier().getValue();
			statement.appendAndIfNeeded();
	    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentVersion"),"?","="),version);
	    	String masterId = FormatHelper.getNumericFromReference(rc.getMasterReference());
			statement.appendAndIfNeeded();
	    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.id"),"?","="), Long.valueOf(masterId));
    	}
    	else
    	{
			statement.appendAndIfNeeded();
    		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.id"),"?","="), Long.valueOf(FormatHelper.getNumericObjectIdFromObject(component)));
    	}
        return LCSQuery.runDirectQuery(statement);
    }

    /**
     * Returns null when no primary link matches. If several match, the first row in component-type
     * order wins; with an empty componentType that is the primary link of any type.
     */
    public static FlexSpecToComponentLink getPrimaryComponentLink(FlexSpecification spec, String componentType) throws WTException
    {
    	FlexSpecToComponentLink link = null;
    	SearchResults results = getSpecToComponentLinks(spec, componentType, true);
		if(results.getResults().size() > 0){
			  FlexObject flexObject = (FlexObject)results.getResults().get(0);
			  // IDA2A2 is the link's own object id column, selected as
			  // thePersistInfo.theObjectIdentifier.id.
			  String oid = flexObject.getString("FLEXSPECTOCOMPONENTLINK.IDA2A2");
			  link = (FlexSpecToComponentLink)findObjectById("OR:com.calrinor.wc.specification.FlexSpecToComponentLink:" + oid);
		  }
    	return link;
    }
    
    public static FlexSpecToComponentLink getSpecToComponentLink(FlexSpecification spec, WTObject component) throws WTException
    {
    	PreparedQueryStatement statement = new PreparedQueryStatement();
    	String masterId = FormatHelper.getNumericFromReference(spec.getMasterReference());
    	String specVersion = spec.getVersionIdentifier().getValue();
    	String cVersion = "";
    	if(component instanceof Versioned)
    	{
    		cVersion = ((Versioned) component).getVersionIdentifier().getValue();
    		// Links reference the master, so a versioned component is swapped for its master after
    		// its version is recorded; the version then narrows the match below.
    		component = (WTObject) ((Versioned) component).getMaster();
    	}
    	String componentId = FormatHelper.getNumericObjectIdFromObject(component);

    	statement.appendFromTable(FlexSpecToComponentLink.class);
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id"));

		statement.appendAndIfNeeded();
    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"specificationMasterReference.key.id"),"?","="), Long.valueOf(masterId));

		statement.appendAndIfNeeded();
    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"specVersion"),"?","="), specVersion);

    	if(FormatHelper.hasContent(cVersion))
    	{
			statement.appendAndIfNeeded();
    		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentVersion"),"?","="), cVersion);
    	}

		statement.appendAndIfNeeded();
    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.id"),"?","="), Long.valueOf(componentId));

        return (FlexSpecToComponentLink) getObjectFromResults(statement, "OR:com.calrinor.wc.specification.FlexSpecToComponentLink:", "FLEXSPECTOCOMPONENTLINK.IDA2A2");

    }
    
    /**
     * Returns links for the component's current version only, primary or not.
     */
    public static Collection getSpecToComponentLinks(WTObject component, boolean allVersions) throws WTException
    {
    	return getSpecToComponentLinks(component, allVersions,false);
    }
    
    /**
     * Finds a the specification to component links for a given component.  Returns a Collection of <code>FlexSpecToComponentLink</code>s
	 * @param component the component to check for
     * @param allVersions indicates if a search whould be performed for a all versions related to the component
     * @param onlyPrimary only search for primary component links i.e. BOM, Construction, Measurements
     * @return Collection  Returns a Collection of links found for a component
     * @throws WTException
	 */
    public static Collection getSpecToComponentLinks(WTObject component, boolean allVersions, boolean onlyPrimary) throws WTException
    {
    	PreparedQueryStatement statement = new PreparedQueryStatement();
    	String cVersion = "";
    	if(component instanceof Versioned)
    	{
    		cVersion = ((Versioned) component).getVersionIdentifier().getValue();
    		component = (WTObject) ((Versioned) component).getMaster();
    	}
    	String componentId = FormatHelper.getNumericObjectIdFromObject(component);
    	statement.appendFromTable(FlexSpecToComponentLink.class);
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id"));

    	// With allVersions, or for a component without a version, links to the master are returned
    	// whatever component version they name. Links from every spec are included, since no spec
    	// filter is applied.
    	if(!allVersions && FormatHelper.hasContent(cVersion))
    	{
			statement.appendAndIfNeeded();
    		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentVersion"),"?","="), cVersion);
    	}
    	if(onlyPrimary){
    		statement.appendAndIfNeeded();
    		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"primaryComponent"),"?","="),Long.valueOf(1));
    	}

		statement.appendAndIfNeeded();
    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.id"),"?","="), Long.valueOf(componentId));

        return getObjectsFromResults(statement, "OR:com.calrinor.wc.specification.FlexSpecToComponentLink:", "FLEXSPECTOCOMPONENTLINK.IDA2A2");

    }

    /**
     * Retuns key information about the components to include in a spec compressed or component list for a give spec
     * @param spec the spec to retrieve the links and objects for. 
     * @return collection of <code>FlexObject</code>s containing component information
     * @throws WTException
     */
    public static Collection getSpecToComponentObjectsData(FlexSpecification spec) throws WTException
	{
    	// Defaults to working mode, so lock and check-out details are filled in.
    	return getSpecToComponentObjectsData(spec, true);
	}
    /**
     * Retuns key information about the components to include in a spec compressed or component list for a give spec
     * @param spec the spec to retrieve the links and objects for. 
     * @param working return the working copy of the object
     * @return collection of <code>FlexObject</code>s containing component information
     * @throws WTException
     */
    public static Collection getSpecToComponentObjectsData(FlexSpecification spec, boolean working) throws WTException
	{
    	Collection linkData = new ArrayList();
    	// Each link is loaded as a full object because its component, version and parent id are
    	// read below.
    	Iterator links = getObjectsFromResults(getSpecToComponentLinks(spec), "OR:com.calrinor.wc.specification.FlexSpecToComponentLink:", "FLEXSPECTOCOMPONENTLINK.IDA2A2").iterator();
    	FlexSpecToComponentLink link = null;
    	WTObject component;
    	String id = "";
        String name = "";
        String cType = "";
        String cParent = null;
        String hasParent = "false";
        String cTypeUntranslated = "";
        String status = "";
        String ipType = "";
        String viewScript = "";
        String updateScript = "";
        String linkId = "";
        String lockedById = "";
        String modifiedOn = "";
        String modifierId = "";
        String checkInScript = "";
        String checkedOut = "";
        FlexObject fobj = null;
        WTUser user = null;
    	while(links.hasNext())
    	{
    		link = (FlexSpecToComponentLink) links.next();
    		// HAS_COMPONENT_PARENT is the string "true" or "false", set from whether a parent id
    		// is present.
    		cParent = link.getComponentParentId();
    		if (FormatHelper.hasContent(cParent)) {
    			hasParent = "true";
    		} else {
    			hasParent = "false";
    		}
    		linkId = FormatHelper.getObjectId(link);
    		component = link.getComponent();
    		// A master-based link carries the component version to show, so the master is resolved
    		// to that version and the id becomes a version id.
    		if(component instanceof Mastered)
    		{
    			String cVersion = link.getComponentVersion();
    			component = (WTObject) VersionHelper.getVersion((Mastered) component, cVersion);
    			id = FormatHelper.getVersionId((RevisionControlled) component);
    		}
    		else
    		{
    			id = FormatHelper.getObjectId(component);
    		}
    		// Rows the user may not view are dropped without notice. Only FlexTyped components are
    		// checked; any other component is always listed.
    		if(component instanceof FlexTyped && !ACLHelper.hasViewAccess(component))
    		{
    			continue;
    		}

    		// These are reset on every pass because only some branches below assign them. For
    		// example, the fallback branch sets no check-in script, so it must start from null.
    		user = null;
    		checkInScript = null;
    		checkedOut = "false";
    		lockedById = null;
    		// In working mode the row shows who holds the object: the owner when it is checked out
    		// by the user, otherwise the locker. CHECKED_OUT is "true" only in the first case.
    		if (working && component instanceof Workable) {
				Workable workable = (Workable) component;
				if (VersionHelper.isCheckedOutByUser(workable)) {
					user = (WTUser) OwnershipHelper.getOwner(workable);
					checkedOut = "true";
				} else {
					user = (WTUser) LockHelper.getLocker(workable);
				}
				if (user != null) {
					lockedById = FormatHelper.getNumericObjectIdFromObject(user);
				}
    		} else if (component instanceof Workable) {
    			//If we are to display the non-working copy then get the original copy.
    			component = (WTObject) VersionHelper.getOriginalCopy((Workable)component);
    			id = FormatHelper.getVersionId((RevisionControlled) component);
    		}
    		if(component instanceof LCSDocument)
    		{
    			LCSDocument ip = (LCSDocument) component;
    			// The display type is localized, while the untranslated type is a fixed English
    			// value that callers can compare against.
    			cType = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.SpecificationRB", "impComponent_LBL", RB.objA);
    			cTypeUntranslated = "Images Page";
    			name = ip.getName();
    			status =  ip.getLifeCycleState().getDisplay(ClientContext.getContextLocale());
    			modifiedOn = ip.getPersistInfo().getModifyStamp().toString();
    			modifierId = FormatHelper.getNumericFromReference(ip.getModifier());
    			ipType = (String) ip.getValue("pageType");
    			viewScript = "viewImagePage";
    			updateScript = "editSpecImagePage";
    			checkInScript = "checkInSpecImagePage";
    		}
    		else if(component instanceof com.calrinor.wc.flexbom.FlexBOMPart)
    		{
    			FlexBOMPart part = (FlexBOMPart) component;
    			cType = part.getFlexType().getRootType().getTypeDisplayName();
    			cTypeUntranslated = part.getFlexType().getRootType().getTypeName();
    			name = (String)part.getValue("name");
    			status = part.getLifeCycleState().getDisplay(ClientContext.getContextLocale());
    			modifiedOn = part.getPersistInfo().getModifyStamp().toString();
    			modifierId = FormatHelper.getNumericFromReference(part.getModifier());
    			// Labor BOMs are shown as BOL. Both the display and untranslated type names from
    			// the root type are overridden, and a separate view script is used.
    			if ("LABOR".equals(part.getBomType())) {
    				viewScript = "viewBOL";
    				cTypeUntranslated = "BOL";
    				cType = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexBOMRB", "bolShort_LBL", RB.objA);
    			} else {
    				viewScript = "viewBOM";
    			}
    			updateScript = "editSpecBOM";
    			checkInScript = "checkInSpecBOM";
    		}
    		else if(component instanceof LCSConstructionInfo)
    		{
    			LCSConstructionInfo rc = (LCSConstructionInfo) component;
    			cType = rc.getFlexType().getRootType().getTypeDisplayName();
    			cTypeUntranslated = rc.getFlexType().getRootType().getTypeName();
    			name = (String)rc.getValue("name");
    			status = rc.getLifeCycleState().getDisplay(ClientContext.getContextLocale());
    			modifiedOn = rc.getPersistInfo().getModifyStamp().toString();
    			modifierId = FormatHelper.getNumericFromReference(rc.getModifier());
    			viewScript = "viewConstruction";
    			updateScript = "editSpecConstruction";
    			checkInScript = "checkInSpecConstruction";
    		}
    		else if(component instanceof LCSMeasurements)
    		{
    			LCSMeasurements rc = (LCSMeasurements) component;
    			cType = rc.getFlexType().getRootType().getTypeDisplayName();
    			cTypeUntranslated = rc.getFlexType().getRootType().getTypeName();
    			name = (String)rc.getValue("name");
    			status = rc.getLifeCycleState().getDisplay(ClientContext.getContextLocale());
    			modifiedOn = rc.getPersistInfo().getModifyStamp().toString();
    			modifierId = FormatHelper.getNumericFromReference(rc.getModifier());
    			viewScript = "viewMeasurement";
    			updateScript = "editSpecMeasurement";
    			checkInScript = "checkInSpecMeasurements";
    		}
    		else
    		{
    			// Unknown component kinds use the class name as their type and the generic
    			// viewObject script. They get no check-in script.
    			cType = component.getClass().getName();
    			name = component.getDisplayIdentifier().toString();
    			status = "";
    			viewScript = "viewObject";
    			updateScript = "viewObject";
    		}
    		fobj = new FlexObject();
        	fobj.put(OID, id);
        	fobj.put(NAME, name);
        	fobj.put(COMPONENT_TYPE, cType);
        	fobj.put(COMPONENT_PARENT, cParent);
    		fobj.put(HAS_COMPONENT_PARENT, hasParent);
        	fobj.put(COMPONENT_TYPE_UNTRANSLATED, cTypeUntranslated);
        	fobj.put(STATUS, status);
        	fobj.put(VIEWSCRIPT, viewScript);
        	// UPDATESCRIPT is present only for FlexTyped components the user may modify; callers
        	// must treat its absence as read-only.
        	if(component instanceof FlexTyped && ACLHelper.hasModifyAccess(component))
        	{
        		fobj.put(UPDATESCRIPT, updateScript);
        	}
        	// IMAGES_PAGE_TYPE is set only on image page rows.
        	if(component instanceof LCSDocument)
        	{
        		fobj.put(IMAGES_PAGE_TYPE, ipType);
        	}
        	fobj.put(COMPONENT_LINK_ID, linkId);
        	fobj.put("LOCKED_BY_ID", lockedById);
        	fobj.put("LAST_MODIFIED_ON", modifiedOn);
        	fobj.put("MODIFIED_BY", modifierId);
        	fobj.put(CHECKED_OUT, checkedOut);
        	fobj.put(CHECK_IN_SCRIPT, checkInScript);
        	
        	// Only rows whose untranslated type is exactly "BOM" get PRIMARY_COMPONENT, with a
        	// localized yes or no. Labor BOMs were renamed "BOL" above and so never carry it.
        	if("BOM".equals(fobj.get(COMPONENT_TYPE_UNTRANSLATED))){
        		if(link.primaryComponent){
        			fobj.put(PRIMARY_COMPONENT,WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "yes_LBL", RB.objA));
        		}else{
        			fobj.put(PRIMARY_COMPONENT,WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "no_LBL", RB.objA));
        		}
        	}
        	linkData.add(fobj);
    	}
    	return linkData;
	}

}
