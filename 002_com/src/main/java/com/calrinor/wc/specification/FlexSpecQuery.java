/*
 * Builds SQL statements that find specifications and the objects linked to them, runs many of
 * them, and turns result rows into display data. The search methods join each specification to its
 * sourcing configuration, owning product and, when asked, seasons. Flex type criteria and result
 * columns are added through one FlexTypeGenerator whose scope and level are set before each call.
 * Other methods query the spec-to-component, spec-to-season and spec-to-spec links, and rebuild
 * component objects from the class name, id and version that a link records. The report methods
 * run one query per component kind (images pages, BOMs, measurements, constructions) and merge the
 * rows into one collection through FlexObjectUtil.unionFlexObjects. Static settings read once at
 * class load (sort case, query limit, spec number key, spec name column) are shared by every
 * query.
 */
package com.calrinor.wc.specification;

import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.client.web.FlexTypeGenerator;
import com.calrinor.wc.client.web.TemplateFilterHelper;
import com.calrinor.wc.construction.LCSConstructionInfo;
import com.calrinor.wc.construction.LCSConstructionInfoMaster;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.document.LCSDocument;
import com.calrinor.wc.flexbom.FlexBOMPart;
import com.calrinor.wc.flexbom.FlexBOMPartMaster;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.foundation.LCSQueryPluginManager;
import com.calrinor.wc.measurements.LCSMeasurements;
import com.calrinor.wc.measurements.LCSMeasurementsMaster;
import com.calrinor.wc.part.LCSPartMaster;
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.product.LCSProductQuery;
import com.calrinor.wc.report.FiltersList;
import com.calrinor.wc.season.LCSProductSeasonLink;
import com.calrinor.wc.season.LCSSeason;
import com.calrinor.wc.season.LCSSeasonMaster;
import com.calrinor.wc.sourcing.LCSSourceToSeasonLink;
import com.calrinor.wc.sourcing.LCSSourceToSeasonLinkMaster;
import com.calrinor.wc.sourcing.LCSSourcingConfig;
import com.calrinor.wc.sourcing.LCSSourcingConfigMaster;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FlexObjectUtil;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.IntrospectionHelper;
import com.calrinor.wc.util.LCSLog;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.RB;
import com.calrinor.wc.util.RequestHelper;
import com.calrinor.wc.util.VersionHelper;

import java.io.Externalizable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import wt.doc.WTDocumentMaster;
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
 * 
 * This is an instance of the LCSQuery class used for complex querying. It is used to search for specifications by season, product and search criteria.
 * 
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FlexSpecQuery extends LCSQuery implements Externalizable {

	// Class name, used in the shown code only to obtain the logger below.
	private static final String CLASSNAME = FlexSpecQuery.class.getName();
/*
	################ GLOBAL VARIABLES ################
*/
	/** The logger. */
	private static final Logger logger = LogR.getLogger(CLASSNAME);
	
	// Read once from the caseInsensitiveSort property in the static block and passed to every sort
	// call that takes a case flag, so a single setting governs sorting in most of the queries
	// here.
	private static final boolean CASE_INSENSITIVE_SORT;
	
	/**
	 * OID
	 */
	public static String OID = "OID";
	/**
	 * COMPONENT_LINK_ID
	 */
	public static String COMPONENT_LINK_ID = "COMPONENT_LINK_ID";
	/**
	 * NAME
	 */
	public static String NAME = "NAME";
	/**
	 * STATUS
	 */
	public static String STATUS = "STATUS";
	/**
	 * COMPONENT_TYPE
	 */
	public static String COMPONENT_TYPE = "COMPONENT_TYPE";
	/**
	 * PRIMARY_COMPONENT
	 */
	public static String PRIMARY_COMPONENT = "PRIMARY_COMPONENT";

	/**
	 * IMAGES PAGE TYPE
	 */
	
	public static String IMAGES_PAGE_TYPE = "IMAGES_PAGE_TYPE";
	
	/**
	 * Component Parent
	 */
	public static String COMPONENT_PARENT = "COMPONENT_PARENT";

	/**
	 * Has Component Parent
	 */
	public static String HAS_COMPONENT_PARENT = "HAS_COMPONENT_PARENT";

	/**
	 * COMPONENT_TYPE_UNTRANSLATED
	 */
	public static String COMPONENT_TYPE_UNTRANSLATED = "COMPONENT_TYPE_UNTRANSLATED";
	/**
	 * VIEWSCRIPT
	 */
	public static String VIEWSCRIPT = "VIEWSCRIPT";
	/**
	 * UPDATESCRIPT
	 */
	public static String UPDATESCRIPT = "UPDATESCRIPT";
	/**
	 * CHECKED_OUT
	 */
	public static String CHECKED_OUT = "CHECKED_OUT";
	/**
	 * CHECK_IN_SCRIPT
	 */
	public static String CHECK_IN_SCRIPT = "CHECK_IN_SCRIPT";
	/**
	 * PRODUCT_NAME
	 */
	public static String PRODUCT_NAME = "PRODUCT_NAME";
	/**
	 * LOCKED_BY_ID
	 */
	public static final String LOCKED_BY_ID = "LOCKED_BY_ID";
	/**
	 * LAST_MODIFIED_ON
	 */
	public static final String LAST_MODIFIED_ON = "LAST_MODIFIED_ON";
	/**
	 * MODIFIED_BY
	 */
	public static final String MODIFIED_BY = "MODIFIED_BY";
	
	// Column descriptor of the root Specification type's specName attribute. The static block
	// fills it in, and several queries use it as the select and sort column for spec names; if the
	// type lookup fails there, it keeps its null value.
	static String NAME_ATTRIBUTE = null;
	
	// Key of the spec number attribute, read from configuration with a default of "number".
	// getNextNumberForSpec uses it to find the attribute whose values it scans.
	public static final String SPEC_NUM_KEY;
	
	/** Query limit for specification searches */
	public static final int SPEC_QUERY_LIMIT;
	
	static{
		// These properties are read once, when the class loads. The limit defaults to 1000 and is
		// applied through setQueryLimit in findSpecificationsByCriteriaQuery, so changing it needs
		// the class to be loaded again.
		SPEC_QUERY_LIMIT = LCSProperties.get("com.calrinor.wc.specification.FlexSpecQuery.queryLimit", 1000);
		CASE_INSENSITIVE_SORT = LCSProperties.getBoolean("com.calrinor.wc.specification.FlexSpecQuery.caseInsensitiveSort");
		SPEC_NUM_KEY = LCSProperties.get("com.calrinor.wc.specification.FlexSpecification.numberAttributeKey","number");
		try{
			// Any failure while loading the Specification type or its specName attribute is
			// printed and swallowed. Class loading still succeeds, but NAME_ATTRIBUTE then stays
			// null for the sort clauses that use it.
			FlexType specFT = FlexTypeCache.getFlexTypeFromPath("Specification");
			NAME_ATTRIBUTE = specFT.getAttribute("specName").getColumnDescriptorName();
		}catch(Exception e){ e.printStackTrace();}
	}


	// Flattens the request parameters into a map with RequestHelper.hashRequest and delegates with
	// no oid collection, so request and map callers take the same path through
	// findSpecsByCriteriaQuery.
	public SearchResults findSpecsByCriteria(HttpServletRequest request, FlexType objectType, Collection attsCol, FiltersList filter) throws WTException{
		return findSpecsByCriteria(RequestHelper.hashRequest(request), objectType, attsCol, filter, null);
	}
	
	
	public SearchResults findSpecsByCriteria(Map criteria, FlexType objectType, Collection attsCol, FiltersList filter) throws WTException{

		// Passes null for the oid collection, so the result matches a call to the five-argument
		// form with that argument left out.
		return findSpecsByCriteria(criteria, objectType, attsCol, filter, null);
	}
	
	public SearchResults findSpecsByCriteria(Map criteria, FlexType objectType, Collection attsCol, FiltersList filter, Collection oids) throws WTException{
		// Builds the statement and runs it at once through runDirectQuery. Callers that want to
		// change the SQL before it runs can call findSpecsByCriteriaQuery and run the statement
		// themselves.
		return LCSQuery.runDirectQuery(findSpecsByCriteriaQuery(criteria, objectType, attsCol, filter, oids));
	}
	
	// Builds a search over the latest, non-working iterations of specifications, joined to their
	// master, creator, sourcing configuration and the product (version A) that owns them. A
	// product id in the criteria limits the results to that product. A season id adds the
	// source-to-season, spec-to-season and product-season links, so only specs present in that
	// season remain. After the joins, the method adds the date ranges, typed or filter criteria,
	// result columns and sorting. It then lets vendor plugins replace the statement, and ends with
	// a default order of product, source and spec name.
	public PreparedQueryStatement findSpecsByCriteriaQuery(Map criteria, FlexType objectType, Collection attsCol, FiltersList filter,
			Collection oids) throws WTException {
		

		//Get the Spec Name Attribute
		FlexTypeAttribute specNameAtt = objectType.getAttribute("specName");
		
		//Get the criteria
		String seasonOid = criteria.get("seasonId") + "";
		// Each criteria value is concatenated with "" so that whatever object the map holds is
		// handled as a String by FormatHelper.hasContent and findObjectById.
		String productOid = criteria.get("productId") + "";
		
		LCSSeason season = null;
		LCSProduct product = null;
		LCSSeasonMaster seasonMaster = null;
		LCSPartMaster productMaster = null;
		FlexType sourcingConfigType = null;
		FlexType prodObjectType = null;
		
		// The season is loaded only when an id is given. Its master is what every season join
		// below filters on, so seasonMaster being non-null is what decides whether the season
		// tables are added.
		if(FormatHelper.hasContent(seasonOid)){
			season = (LCSSeason)findObjectById(seasonOid);
			// The master id, not the season iteration id, is bound in the link criteria, because
			// spec-to-season and product-season links point at season masters.
			seasonMaster = season.getMaster();
		}
		if(FormatHelper.hasContent(productOid)){
			product = (LCSProduct)findObjectById(productOid);
			// The product master is kept because specifications reference their owner through
			// specOwnerReference, which holds the product master id.
			productMaster = product.getMaster();
		}

		// The product type is chosen in this order: the loaded product's own type, then the
		// productTypeId criterion, then the root Product type. Its attributes feed the product
		// name column and the product and product-season criteria below.
		if(product!=null && product.getFlexType()!=null){
			prodObjectType = product.getFlexType();
		}else{
			if(FormatHelper.hasContent(criteria.get("productTypeId") + "")){
				// An explicit productTypeId lets a search with no product still use a product
				// subtype's attributes.
				prodObjectType = FlexTypeCache.getFlexType(criteria.get("productTypeId") + "");
			}else{
				prodObjectType = FlexTypeCache.getFlexTypeRoot("Product");
			}
		}
		
		//get source type
		if(!FormatHelper.hasContent(criteria.get("sourceTypeId") + "")){
			//get it from the product
			sourcingConfigType = prodObjectType.getReferencedFlexType("SOURCING_CONFIG_TYPE_ID");
		}else{
			// An explicit sourceTypeId wins; otherwise the sourcing configuration type is the one
			// the product type references through SOURCING_CONFIG_TYPE_ID.
			sourcingConfigType = FlexTypeCache.getFlexType(criteria.get("sourceTypeId") + "");
		}

		


		// The statement collects FROM tables, SELECT columns and WHERE conditions in the order
		// they are appended. Each appendAndIfNeeded call puts an AND in only when an earlier
		// condition exists, which is why it comes before almost every condition.
		PreparedQueryStatement statement = new PreparedQueryStatement();

		// Select From Tables
		statement.appendFromTable(FlexSpecification.class);
		// The user table is joined through the iteration creator. The "(+)" on the user column is
		// the Oracle outer-join marker, so a spec still appears when its creator row is missing.
		statement.appendFromTable(WTUser.class);
		// Aliasing the master table as FLEXSPECMASTER lets later joins (for example the
		// spec-to-season link) name its id column apart from the iteration's masterReference
		// column.
		statement.appendFromTable(FlexSpecMaster.class, "FLEXSPECMASTER");

		// Select from Columns
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "iterationInfo.branchId"));
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "masterReference.key.id"));
		// The branch id, master id and object id together let callers rebuild either the versioned
		// reference or the exact iteration of each result row.
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "thePersistInfo.theObjectIdentifier.id"));
		
		// The name column comes from the root Specification type rather than objectType, so the
		// column is the same for every subtype searched. specNameAtt, read from objectType,
		// supplies only the criteria key used further down.
		FlexType specType = FlexTypeCache.getFlexTypeRoot("Specification");

		//Colum for specName
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, specType.getAttribute("specName").getColumnDescriptorName()));
		//type
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "typeDisplay"));
		//timebased info
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "thePersistInfo.createStamp"));
		// Create and modify stamps are selected so determineRanges and callers can work with the
		// spec's dates.
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "thePersistInfo.modifyStamp"));

		// Lifecycle state of the spec iteration, returned for display.
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "state.state"));
		
		// The aliased master id gives callers a key for the master row, independent of the
		// iteration columns above.
		statement.appendSelectColumn(new QueryColumn("FLEXSPECMASTER", FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id"));
		
		// Join Where Clause
		statement.appendAndIfNeeded();
		// Ties each spec iteration to its master row. Without this join every iteration would pair
		// with every master.
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "masterReference.key.id"), new QueryColumn("FLEXSPECMASTER", FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id"));
		statement.appendAndIfNeeded();
		// Keeps only the latest iteration of each spec, so a spec with several iterations yields
		// one row per master and version.
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecification.class, "iterationInfo.latest"), "1", "="));
		statement.appendAndIfNeeded();
		// Outer join to the creator user; the "(+)" side may be absent without dropping the spec
		// row.
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "iterationInfo.creator.key.id"), new QueryColumn(WTUser.class, "thePersistInfo.theObjectIdentifier.id(+)"));
		
		statement.appendAndIfNeeded();
		// The "wrk" checkout state marks a working copy. Excluding it stops a checked-out spec
		// from appearing twice, once as the original and once as its working copy.
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecification.class, "checkoutInfo.state"), "wrk", "<>"));
		
		

		
		//SourcingConfigs

		statement.appendFromTable(LCSSourcingConfig.class);
		// The sourcing configuration and its master are joined so each spec row carries the source
		// it belongs to and that source's name and primary flag.
		statement.appendFromTable(LCSSourcingConfigMaster.class);

		
		// Source branch, master and object ids allow the row's sourcing configuration to be
		// rebuilt later.
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, "iterationInfo.branchId"));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, "masterReference.key.id"));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, "thePersistInfo.theObjectIdentifier.id"));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, "state.state"));
		// primarySource and sourcingConfigName live on the master, so they are the same for every
		// iteration of the source.
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfigMaster.class, "primarySource"));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfigMaster.class, "sourcingConfigName"));

		statement.appendAndIfNeeded();
		// Pairs each sourcing configuration iteration with its master row.
		statement.appendJoin(new QueryColumn(LCSSourcingConfig.class, "masterReference.key.id"), new QueryColumn(LCSSourcingConfigMaster.class, "thePersistInfo.theObjectIdentifier.id"));

		//specs sourcing configs links
		statement.appendAndIfNeeded();
		// A spec points at its source through specSourceReference, which holds the sourcing
		// configuration master id. This join is what limits each spec row to its own source.
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "specSourceReference.key.id"), new QueryColumn(LCSSourcingConfigMaster.class, "thePersistInfo.theObjectIdentifier.id"));

		statement.appendAndIfNeeded();
		// As with specs, only the latest source iteration is kept, so a source adds one row per
		// spec rather than one per iteration.
		statement.appendCriteria(new Criteria(new QueryColumn(LCSSourcingConfig.class, "iterationInfo.latest"), "1", "="));
		statement.appendAndIfNeeded();
		// Working copies of the source are dropped so checked-out sources do not repeat each spec
		// row.
		statement.appendCriteria(new Criteria(new QueryColumn(LCSSourcingConfig.class, "checkoutInfo.state"), "wrk", "<>"));
		

		
		//add the product join
		FlexTypeAttribute prodNameAtt = prodObjectType.getAttribute("productName");
		// The product iteration table, plus its part master under the PRODUCTMASTER alias,
		// supplies product names and ids and the owner join below.
		statement.appendFromTable(LCSProduct.class);
		statement.appendFromTable(LCSPartMaster.class, "PRODUCTMASTER");
		statement.appendSelectColumn(new QueryColumn(LCSProduct.class, "thePersistInfo.theObjectIdentifier.id"));
		// The product name column comes from the chosen product type, so a subtype-specific column
		// descriptor is used when a product or productTypeId was given.
		statement.appendSelectColumn(new QueryColumn(LCSProduct.class, prodNameAtt.getColumnDescriptorName()));
		statement.appendSelectColumn(new QueryColumn(LCSProduct.class, "iterationInfo.branchId"));
		statement.appendSelectColumn(new QueryColumn(LCSProduct.class, "masterReference.key.id"));
		// The master name is selected as well; it is the first key of the default sort at the end
		// of the method.
		statement.appendSelectColumn(new QueryColumn("PRODUCTMASTER", LCSPartMaster.class, "name"));
		statement.appendAndIfNeeded();
		// Pairs each product iteration with its PRODUCTMASTER row.
		statement.appendJoin(new QueryColumn(LCSProduct.class, "masterReference.key.id"), new QueryColumn("PRODUCTMASTER", LCSPartMaster.class, "thePersistInfo.theObjectIdentifier.id"));
		
		statement.appendAndIfNeeded();
		// Working copies of products are excluded, as for specs and sources.
		statement.appendCriteria(new Criteria(new QueryColumn(LCSProduct.class, "checkoutInfo.state"), "wrk", "<>"));

		statement.appendAndIfNeeded();
		// Latest iteration only, so each product master contributes one row.
		statement.appendCriteria(new Criteria(new QueryColumn(LCSProduct.class, "iterationInfo.latest"), "1", "="));
		statement.appendAndIfNeeded();
		// Limits products to version "A". Together with the latest-iteration rule, this leaves one
		// product row per master.
		statement.appendCriteria(new Criteria(new QueryColumn(LCSProduct.class, "versionInfo.identifier.versionId"), "A", "="));

		//product spec links
		statement.appendAndIfNeeded();
		// Specs reference their owning product through specOwnerReference, which holds the product
		// master id; this join links each spec to its owner.
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "specOwnerReference.key.id"), new QueryColumn("PRODUCTMASTER", LCSPartMaster.class, "thePersistInfo.theObjectIdentifier.id"));
		// Only when a product id was supplied is the search narrowed to that product. The value is
		// bound through "?" as a Long built from the master's numeric object id.
		if(productMaster != null){

			statement.appendAndIfNeeded();
			statement.appendCriteria(new Criteria(new QueryColumn("PRODUCTMASTER", LCSPartMaster.class, "thePersistInfo.theObjectIdentifier.id"), "?", "="), Long.valueOf(FormatHelper.getNumericObjectIdFromObject(productMaster)));
		}
		
		// Everything in this block runs only for a season search. It adds three kinds of link
		// (source-to-season, spec-to-season, product-season), each filtered by the same season
		// master id, so a row survives only when its source, spec and product are all in that
		// season.
		if(seasonMaster!=null){
			
			statement.appendFromTable(LCSSourceToSeasonLink.class);
			statement.appendFromTable(LCSSourceToSeasonLinkMaster.class);

			// Link ids and branch ids are selected so callers can load the source-to-season link
			// of each row.
			statement.appendSelectColumn(new QueryColumn(LCSSourceToSeasonLink.class, "thePersistInfo.theObjectIdentifier.id"));
			statement.appendSelectColumn(new QueryColumn(LCSSourceToSeasonLink.class, "iterationInfo.branchId"));
			statement.appendSelectColumn(new QueryColumn(LCSSourceToSeasonLinkMaster.class, "thePersistInfo.theObjectIdentifier.id"));
			
			statement.appendAndIfNeeded();
			// Latest iteration of the source-to-season link only.
			statement.appendCriteria(new Criteria(new QueryColumn(LCSSourceToSeasonLink.class, "iterationInfo.latest"), "1", "="));
			statement.appendAndIfNeeded();
			// The link master references the sourcing configuration master; this join ties the
			// season link to the row's source.
			statement.appendJoin(new QueryColumn(LCSSourceToSeasonLinkMaster.class, "sourcingConfigMasterReference.key.id"), new QueryColumn(LCSSourcingConfigMaster.class, "thePersistInfo.theObjectIdentifier.id"));
			
			statement.appendAndIfNeeded();
			// Restricts the source-to-season link to the searched season master.
			statement.appendCriteria(new Criteria(new QueryColumn(LCSSourceToSeasonLinkMaster.class, "seasonMasterReference.key.id"), "?", "="), Long.valueOf(FormatHelper.getNumericObjectIdFromObject(seasonMaster)));
			statement.appendAndIfNeeded();
			// Pairs the link iteration with its own master, which holds the source and season
			// references used above.
			statement.appendJoin(new QueryColumn(LCSSourceToSeasonLink.class, "masterReference.key.id"), new QueryColumn(LCSSourceToSeasonLinkMaster.class, "thePersistInfo.theObjectIdentifier.id"));
			
			//add spec to season join.
			
			statement.appendFromTable(FlexSpecToSeasonLink.class);
			// The spec-to-season link id is returned so callers can open the link for the row's
			// spec and season.
			statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "thePersistInfo.theObjectIdentifier.id"));
			statement.appendAndIfNeeded();
			// roleA of the spec-to-season link is the spec master, so this join needs the
			// FLEXSPECMASTER alias added at the top.
			statement.appendJoin(new QueryColumn("FLEXSPECMASTER", FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id"), new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"));
			statement.appendAndIfNeeded();
			// roleB of the spec-to-season link is the season master; only specs linked to the
			// searched season remain.
			statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"), "?", "="), FormatHelper.getNumericObjectIdFromObject(seasonMaster));


			//join the Product Season Link
			statement.appendFromTable(LCSProductSeasonLink.class);
			// The product-season link's id, class name, effect-in date and prodState are returned
			// for display and for loading the link.
			statement.appendSelectColumn(new QueryColumn(LCSProductSeasonLink.class, "thePersistInfo.theObjectIdentifier.id"));
			statement.appendSelectColumn(new QueryColumn(LCSProductSeasonLink.class, "thePersistInfo.theObjectIdentifier.classname"));
			statement.appendSelectColumn(new QueryColumn(LCSProductSeasonLink.class, "effectInDate"));
			statement.appendSelectColumn(new QueryColumn(LCSProductSeasonLink.class, "prodState"));
			statement.appendAndIfNeeded();
			// The product-season link's roleA points at the product's placeholder master rather
			// than its part master, so the join uses placeholderMasterReference.
			statement.appendJoin(new QueryColumn(LCSProductSeasonLink.class, "roleAObjectRef.key.id"), new QueryColumn(LCSProduct.class, "placeholderMasterReference.key.id"));
			statement.appendAndIfNeeded();
			// roleB of the product-season link is the season master, the same id bound for the
			// other two links.
			statement.appendCriteria(new Criteria(new QueryColumn(LCSProductSeasonLink.class, "roleBObjectRef.key.id"), "?", "="), FormatHelper.getNumericObjectIdFromObject(seasonMaster));
			
			//only product season links without an effect out date
			statement.appendAndIfNeeded();
			statement.appendCriteria(new Criteria(new QueryColumn(LCSProductSeasonLink.class, "effectOutDate"), "", "IS NULL"));

			//end product season link
		}
		//end product join

		//set the date ranges
		determineRanges(criteria, statement);

		

		

		//Add the flex type criteria.
		//Add flex type info if specified.
		if (criteria != null) {

			//dont add search criteria if the saved library search is used.
			if(filter==null){
				// A null filter means the search is driven by the values typed into criteria. The
				// spec name value is looked up under the attribute's search-result index key and
				// matched against the root spec name column.
				this.addPossibleSearchCriteria(new QueryColumn(FlexSpecification.class, specType.getAttribute("specName").getColumnDescriptorName()), criteria.get(specNameAtt.getSearchResultIndex()) + "", statement);
				// Source names are matched through the statement's own addPossibleSearchCriteria,
				// with an extra true flag, rather than the helper used on the neighbouring lines;
				// the key is the table.column form of the source name.
				statement.addPossibleSearchCriteria(new QueryColumn(LCSSourcingConfigMaster.class, "sourcingConfigName"), criteria.get("LCSSOURCINGCONFIGMASTER.SOURCINGCONFIGNAME") + "", true);
				// The product name criterion is read under the product name attribute's
				// search-result index and applied to that attribute's column.
				this.addPossibleSearchCriteria(new QueryColumn(LCSProduct.class, prodNameAtt.getColumnDescriptorName()), criteria.get(prodNameAtt.getSearchResultIndex()) + "", statement);
			}
			
			//add flex type info if a flex type is provided
			if (objectType != null) {
				// addFlexTypeInformation is only reached when a type is given, so a null
				// objectType leaves out both the type restriction and every attribute criterion
				// and result column below.
				addFlexTypeInformation(statement, FlexSpecification.class);

				// One generator serves every call below. Scope and level are state held on it and
				// carry over from call to call, so each block sets both before using it.
				FlexTypeGenerator flexg = new FlexTypeGenerator();

				//****  BEGIN WHERE CLAUSES for Flex Specification and its child objects  ****		
				if (filter == null) {
					
					//add spec attributes to where clause
					statement = flexg.generateSearchCriteria(objectType, statement, criteria);
					
					//add sourcing config attributes to where clause
					flexg.setScope("SOURCING_CONFIG_SCOPE");
					flexg.setLevel("PRODUCT");
					// Sourcing configuration attributes are searched under SOURCING_CONFIG_SCOPE
					// with level PRODUCT, against the type chosen near the top.
					statement = flexg.generateSearchCriteria(sourcingConfigType, statement, criteria);
					
					//add product attributes to where clause
					flexg.setScope("PRODUCT");
					flexg.setLevel("PRODUCT");
					// Product attributes are searched against the chosen product type under the
					// PRODUCT scope.
					statement = flexg.generateSearchCriteria(prodObjectType, statement, criteria);
					
					//add season/product attributes to where clause
					if(season!=null){
						// Season-scoped product attributes are stored on the product-season link,
						// which is joined only for a season search; hence this block runs only
						// when a season was loaded.
						flexg.setScope("PRODUCT-SEASON");
						flexg.setLevel("PRODUCT");
						statement = flexg.generateSearchCriteria(prodObjectType, statement, criteria);
					}
				} else {
					// A template filter does not add SQL of its own. Its parameters are merged
					// with a read-only view of criteria and then go through the same four
					// generateSearchCriteria passes as typed criteria.
					if (FiltersList.TEMPLATE_FILTER_TYPE.equals(filter.getFilterType())) {
						// criteria is wrapped as unmodifiable so the helper cannot change the
						// caller's map while building the parameters.
						Map<String, String> templateFilterParameters = TemplateFilterHelper.getTemplateFilterParameters(filter, Collections.unmodifiableMap(criteria));
						//add spec attributes to where clause
						statement = flexg.generateSearchCriteria(objectType, statement, templateFilterParameters);
						//add sourcing config attributes to where clause
						flexg.setScope("SOURCING_CONFIG_SCOPE");
						flexg.setLevel("PRODUCT");
						statement = flexg.generateSearchCriteria(sourcingConfigType, statement, templateFilterParameters);
						//add product attributes to where clause
						flexg.setScope("PRODUCT");
						flexg.setLevel("PRODUCT");
						statement = flexg.generateSearchCriteria(prodObjectType, statement, templateFilterParameters);
						//add season/product attributes to where clause
						if(season!=null){
							flexg.setScope("PRODUCT-SEASON");
							flexg.setLevel("PRODUCT");
							statement = flexg.generateSearchCriteria(prodObjectType, statement, templateFilterParameters);
						}
					} else {
						//add spec attributes to where clause
						flexg.addFlexTypeCriteria(statement, objectType, null);
						//add sourcing config attributes to where clause
						flexg.setScope("SOURCING_CONFIG_SCOPE");
						flexg.setLevel("PRODUCT");
						// For other saved filters, addFlexTypeCriteria is called with no alias for
						// each type. The filter's own conditions are added later through
						// addFilterCriteria.
						flexg.addFlexTypeCriteria(statement, sourcingConfigType, null);
						//add product attributes to where clause
						flexg.setScope("PRODUCT");
						flexg.setLevel("PRODUCT");
						flexg.addFlexTypeCriteria(statement, prodObjectType, null);
						//add season/product attributes to where clause
						if(season!=null){
							flexg.setScope("PRODUCT-SEASON");
							flexg.setLevel("PRODUCT");
							flexg.addFlexTypeCriteria(statement, prodObjectType, null);
						}
					}
				}

				//****  END WHERE CLAUSES for Flex Specification and its child objects  ****

				//****  BEGIN SELECTED ATTRIBUTES for Flex Specification and its child objects  ****

				//add spec selected attributes

				flexg.setScope(null);
				// Scope and level are cleared so the spec's own columns are not read under the
				// product settings left by the criteria block.
				flexg.setLevel(null);
				// Adds a SELECT column for each requested attribute of the spec type. Each later
				// call does the same for another type and scope, so attsCol may mix attributes of
				// several types.
				statement = flexg.createSearchResultsQueryColumns(attsCol, objectType, statement);

				//add sourcing config selected attributes


				flexg.setScope("SOURCING_CONFIG_SCOPE");
				flexg.setLevel("PRODUCT");
				// Source columns use SOURCING_CONFIG_SCOPE, matching the scope used for source
				// criteria.
				statement = flexg.createSearchResultsQueryColumns(attsCol, sourcingConfigType, statement);

				//add product selected attributes
				flexg.setScope("PRODUCT");
				flexg.setLevel("PRODUCT");
				// Product columns under the PRODUCT scope.
				statement = flexg.createSearchResultsQueryColumns(attsCol, prodObjectType, statement);


				//add season/product selected attributes
				if(season!=null){
					// Product-season columns are added only for a season search, since their table
					// is joined only then.
					flexg.setScope("PRODUCT-SEASON");
					flexg.setLevel("PRODUCT");
					statement = flexg.createSearchResultsQueryColumns(attsCol, prodObjectType, statement);
				}



				//****  END SELECTED ATTRIBUTES for Flex Specification and its child objects  ****




			}

			//Add possible sorting information if specified.
			addPossibleSort(criteria.get("sortBy1") + "", statement, CASE_INSENSITIVE_SORT);

		}

		//Apply Saved Library Filter if specified.
		
		if(filter!=null && !FiltersList.TEMPLATE_FILTER_TYPE.equals(filter.getFilterType())){
			// Non-template saved filters add their criteria here. Template filters are skipped
			// because their values already went through generateSearchCriteria above.
			filter.addFilterCriteria(statement);
		}

		//let the query plugins adjust the query for vendor users
		
		ClientContext lcsContext = ClientContext.getContext();
		// For vendor users the statement is passed to the query plugins under the
		// FlexSpecQuery.findSpecsByCriteria event. The plugin's return value replaces the
		// statement, so a plugin may return a different one.
		if(lcsContext.isVendor){
			statement = LCSQueryPluginManager.handleEvent("FlexSpecQuery.findSpecsByCriteria", statement, null);
		}

		//default sort: product name, sourcing config name, spec name
		statement.appendSortBy(new QueryColumn("PRODUCTMASTER", LCSPartMaster.class, "name"), CASE_INSENSITIVE_SORT);
		// These default sort keys come after any sortBy1 sort added earlier, so they order rows
		// only when that sort ties. For example, two rows for the same product master name are
		// ordered by source name, then by spec name.
		statement.appendSortBy(new QueryColumn(LCSSourcingConfigMaster.class, "sourcingConfigName"), CASE_INSENSITIVE_SORT);
		// NAME_ATTRIBUTE is the root spec name column set by the static block.
		statement.appendSortBy(new QueryColumn(FlexSpecification.class, NAME_ATTRIBUTE), CASE_INSENSITIVE_SORT);

		return statement;

	}

	/**
	 * This method executes a search query by specified criteria map to search method.
	 * @return      An SearchResults Object containing the results of the query.
	 * @see SearchResults
	 * @param criteria a Map containing key-value pairs for search columns
	 * @param objectType the FlexType to search
	 * @param attsCol a Collection that defines the columns to be displayed in the results
	 * @param filter a FiltersList that contains filtering criteria for the search
	 * @exception WTException Any problems encountered performing the query.
	 */
	public SearchResults findSpecificationsByCriteria(Map criteria, FlexType objectType, Collection attsCol, FiltersList filter) throws WTException {
		// Delegates with no facet keys, so no facets are set on the statement.
		return findSpecificationsByCriteria(criteria, objectType, attsCol, filter,null);
	}

	public SearchResults findSpecificationsByCriteria(Map criteria, FlexType objectType, Collection attsCol, FiltersList filter,Collection<String> facetKeys) throws WTException {
		// Builds the statement through findSpecificationsByCriteriaQuery and runs it directly.
		return LCSQuery.runDirectQuery(findSpecificationsByCriteriaQuery(criteria, objectType, attsCol, filter,facetKeys));
	}

	
	/**
	 * Builds the query for specifications matching the given criteria, joined with their
	 * sourcing configurations, products and seasons.
	 *
	 * @param criteriaMap		Name/value pairs that should be used to limit the resulting specs
	 * @param flexType			Specification type whose criteria and columns are added
	 * @param attsCol			Attributes to add as result columns
	 * @param filter			Optional filter applied to the query
	 * @param facetKeys			Optional facet keys
	 * @return					The prepared query statement
	 * @throws wt.util.WTException
	 */
	public PreparedQueryStatement findSpecificationsByCriteriaQuery( Map criteriaMap,
			 FlexType flexType ,
			 Collection<String> attsCol ,FiltersList filter, Collection<String> facetKeys) throws wt.util.WTException {

		// The method builds the view-based spec search. It differs from findSpecsByCriteriaQuery
		// in that it always joins seasons through inner joins, so only specs linked to at least
		// one season appear, one row per season. Types come from criteria ids or root types, not
		// from loaded objects. The query is DISTINCT, can carry facets, adds season attribute
		// criteria and columns, and is capped by SPEC_QUERY_LIMIT.
		FlexType seasonType = null;
		FlexType sourceType = null;
		FlexType productType = null;

		// Without a seasonTypeId the root Season type is used, so season criteria and the season
		// name column come from root attributes.
		if ( !FormatHelper.hasContent( criteriaMap.get( "seasonTypeId" ) + "" ) ){
			seasonType = FlexTypeCache.getFlexTypeRoot("Season");
		} else {
			seasonType = FlexTypeCache.getFlexType( criteriaMap.get( "seasonTypeId" ) + "");
		}

		// The product type is read from productTypeId or falls back to the root Product type; no
		// product is loaded here.
		if (!FormatHelper.hasContent( criteriaMap.get( "productTypeId" ) + "" ) ) {
			productType = FlexTypeCache.getFlexTypeRoot("Product");
		}else {
			productType = FlexTypeCache.getFlexType( criteriaMap.get( "productTypeId" ) + "" );
		}

		if ( !FormatHelper.hasContent(criteriaMap.get("sourceTypeId") + "")) {

			// As in the other search, the sourcing configuration type comes from the product
			// type's SOURCING_CONFIG_TYPE_ID reference unless sourceTypeId is given.
			sourceType = productType.getReferencedFlexType("SOURCING_CONFIG_TYPE_ID");
		}else {
			sourceType = FlexTypeCache.getFlexType( criteriaMap.get( "sourceTypeId" ) + "");
		}
		PreparedQueryStatement statement = new PreparedQueryStatement();

		// The season, product-season and source-season joins can produce identical rows, and
		// DISTINCT collapses them into one.
		statement.setDistinct(true);
		statement.appendFromTable(FlexSpecification.class);
		statement.appendFromTable(WTUser.class);

		// Branch, master and object ids let each row be turned back into a versioned or exact spec
		// reference.
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, "masterReference.key.id" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, "thePersistInfo.theObjectIdentifier.id" ) );

		FlexType specType = FlexTypeCache.getFlexTypeRoot("Specification");
		// Spec name column from the root Specification type, the same column NAME_ATTRIBUTE holds.
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, specType.getAttribute("specName").getColumnDescriptorName() ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, "typeDisplay" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, "thePersistInfo.createStamp" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, "thePersistInfo.modifyStamp" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, "state.state" ) );

		statement.appendAndIfNeeded();
		// Latest spec iteration only.
		statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecification.class, "iterationInfo.latest" ), "1", "=" ) );
		statement.appendAndIfNeeded();
		// Outer join to the creator; "(+)" marks the user side as optional.
		statement.appendJoin( new QueryColumn(FlexSpecification.class, "iterationInfo.creator.key.id"), new QueryColumn(WTUser.class, "thePersistInfo.theObjectIdentifier.id(+)")  );
		statement.appendAndIfNeeded();
		// Working copies of specs are left out so checked-out specs appear once.
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecification.class, "checkoutInfo.state"), "wrk","<>"));

		statement.appendFromTable(LCSSourcingConfig.class);
		// Sourcing configuration and master tables, joined below to the spec's source reference.
		statement.appendFromTable(LCSSourcingConfigMaster.class);

		statement.appendSelectColumn( new QueryColumn( LCSSourcingConfig.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( LCSSourcingConfig.class, "masterReference.key.id" ) );
		statement.appendSelectColumn( new QueryColumn( LCSSourcingConfig.class, "thePersistInfo.theObjectIdentifier.id" ) );

		statement.appendSelectColumn(  new QueryColumn( LCSSourcingConfigMaster.class, "primarySource" ) );
		statement.appendSelectColumn(  new QueryColumn( LCSSourcingConfigMaster.class, "sourcingConfigName") );
		// The source name comes from the name attribute of the chosen sourcing configuration type,
		// unlike the master-level sourcingConfigName above it.
		statement.appendSelectColumn( new QueryColumn( LCSSourcingConfig.class, sourceType.getAttribute("name").getColumnDescriptorName() ) );
		statement.appendSelectColumn( new QueryColumn( LCSSourcingConfig.class, "thePersistInfo.createStamp") );
		statement.appendSelectColumn( new QueryColumn( LCSSourcingConfig.class, "thePersistInfo.modifyStamp") );
		statement.appendSelectColumn( new QueryColumn( LCSSourcingConfig.class, "state.state" ) );

		statement.appendAndIfNeeded();
		// Pairs each source iteration with its master.
		statement.appendJoin( new QueryColumn( LCSSourcingConfig.class, "masterReference.key.id" ), new QueryColumn( LCSSourcingConfigMaster.class, "thePersistInfo.theObjectIdentifier.id") );
		statement.appendAndIfNeeded();
		// specSourceReference holds the source master id, which links each spec to its own source.
		statement.appendJoin( new QueryColumn( FlexSpecification.class, "specSourceReference.key.id"), new QueryColumn( LCSSourcingConfigMaster.class, "thePersistInfo.theObjectIdentifier.id"  ) );
		statement.appendAndIfNeeded();
		// Latest source iteration only.
		statement.appendCriteria( new Criteria( new QueryColumn( LCSSourcingConfig.class, "iterationInfo.latest"), "1", "="  ) );
		statement.appendAndIfNeeded();
		// Excludes source working copies.
		statement.appendCriteria( new Criteria( new QueryColumn( LCSSourcingConfig.class, "checkoutInfo.state"), "wrk", "<>"  ) );

		FlexTypeAttribute productNameAtt = productType.getAttribute("productName");
		// Kept in a local because the default product sort at the end reuses this column.
		String productNameAttribute = productNameAtt.getColumnDescriptorName();

		// The prodarev table is added under the alias LCSProduct, so the LCSProduct.class column
		// references below are written against it.
		statement.appendFromTable( "prodarev", "LCSProduct" );

		statement.appendSelectColumn( new QueryColumn( LCSProduct.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( LCSProduct.class, productNameAttribute ) );
		statement.appendSelectColumn( new QueryColumn( LCSProduct.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( LCSProduct.class, "masterReference.key.id" ) );
		// partPrimaryImageURL is named by its raw column on the alias rather than through a class
		// attribute path.
		statement.appendSelectColumn( new QueryColumn( "LCSProduct", "partPrimaryImageURL" ) );
		statement.appendSelectColumn( new QueryColumn( LCSProduct.class, "thePersistInfo.createStamp" ) );
		statement.appendSelectColumn( new QueryColumn( LCSProduct.class, "thePersistInfo.modifyStamp" ) );
		statement.appendSelectColumn( new QueryColumn( LCSProduct.class, "state.state" ) );

		// The spec owner reference is joined to the product's master reference, so each spec row
		// carries the product that owns it.
		statement.appendJoin( new QueryColumn( FlexSpecification.class, "specOwnerReference.key.id"),  new QueryColumn( LCSProduct.class, "masterReference.key.id"  ) );

		// SpecToLatestIterSeason is added under the FlexSpecToSeasonLink alias and provides season
		// name, season branch id and link id per spec-season pair.
		statement.appendFromTable( "SpecToLatestIterSeason", "FlexSpecToSeasonLink" );

		statement.appendSelectColumn( new QueryColumn( "FlexSpecToSeasonLink", "seasonName" ) );
		statement.appendSelectColumn( new QueryColumn( "FlexSpecToSeasonLink", "seasonBranchId" ) );
		statement.appendSelectColumn( new QueryColumn( "FlexSpecToSeasonLink", "idA2A2" ) );

		// LatestIterLCSSeason under the LCSSeason alias supplies season iteration columns,
		// including the name column of the chosen season type.
		statement.appendFromTable( "LatestIterLCSSeason", "LCSSeason" );

		statement.appendSelectColumn( new QueryColumn( LCSSeason.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( LCSSeason.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( LCSSeason.class, seasonType.getAttribute("seasonName").getColumnDescriptorName() ));

		// productseasonlink under the LCSProductSeasonLink alias; its idA2A2 and stamps are
		// returned for each row.
		statement.appendFromTable("productseasonlink", "LCSProductSeasonLink");

		statement.appendSelectColumn( new QueryColumn( "LCSProductSeasonLink" ,"idA2A2" ) );
		statement.appendSelectColumn( new QueryColumn( LCSProductSeasonLink.class ,"thePersistInfo.createStamp" ) );
		statement.appendSelectColumn( new QueryColumn( LCSProductSeasonLink.class ,"thePersistInfo.modifyStamp" ) );

		// lcssourcetoseasonlink_eff under the LCSSourceToSeasonLink alias; its id, stamps and
		// state are returned.
		statement.appendFromTable("lcssourcetoseasonlink_eff", "LCSSourceToSeasonLink");

		statement.appendSelectColumn(  new QueryColumn( "LCSSourceToSeasonLink" ,"idA2A2") );
		statement.appendSelectColumn( new QueryColumn( LCSSourceToSeasonLink.class,"thePersistInfo.createStamp") );
		statement.appendSelectColumn ( new QueryColumn( LCSSourceToSeasonLink.class,"thePersistInfo.modifyStamp") );
		statement.appendSelectColumn ( new QueryColumn( LCSSourceToSeasonLink.class,"state.state" ));

		// These joins tie every season table to one season master. The spec-season row joins the
		// spec master; the product-season link joins the product's placeholder master and that
		// season (idA3B5); the source-season link joins the same season and the row's source
		// master; the season iteration joins that season's master. A row appears only when spec,
		// product and source are all in the same season.
		statement.appendJoin( new QueryColumn( FlexSpecToSeasonLink.class, "roleAObjectRef.key.id" ),  new QueryColumn( FlexSpecification.class, "masterReference.key.id"   ) );
		statement.appendJoin( new QueryColumn( LCSProductSeasonLink.class, "roleAObjectRef.key.id"), new QueryColumn( LCSProduct.class, "placeholderMasterReference.key.id"  ) );
		// Joining the product-season link on the spec-season link's season master keeps the
		// product and the spec in the same season.
		statement.appendJoin( new QueryColumn( "FlexSpecToSeasonLink" , "seasonMasterId" ), new QueryColumn( "LCSProductSeasonLink" , "idA3B5") );
		// The source-to-season link must share that season master as well, so sources not in the
		// spec's season drop out.
		statement.appendJoin( new QueryColumn( "FlexSpecToSeasonLink" , "seasonMasterId" ), new QueryColumn( "LCSSourceToSeasonLink" , "seasonMasterId" ) );
		statement.appendJoin( new QueryColumn( "LCSSourceToSeasonLink", "sourcingConfigMasterId" ), new QueryColumn( LCSSourcingConfig.class, "masterReference.key.id") );
		statement.appendJoin( new QueryColumn( LCSSeason.class, "masterReference.key.id" ), new QueryColumn( "FlexSpecToSeasonLink", "seasonMasterId"  ) );

        // Facet keys are copied into a Vector because setFacets takes one.
        if (facetKeys != null) {
            statement.setFacets(new Vector<String>(facetKeys));
        }

		// Adds the date range conditions read from the criteria map.
		determineRanges( criteriaMap, statement );

		// criteriaMap was already dereferenced above, so this check guards only the calls inside
		// this block.
		if(criteriaMap!=null){

			//if they sent in a FlexType Append them.
			if( flexType!=null ) {
				addFlexTypeInformation( statement, FlexSpecification.class );
				FlexTypeGenerator flexg = new FlexTypeGenerator();
				if(filter==null){
					// With no filter, the criteria map feeds five passes: spec type, source type,
					// product type (PRODUCT scope), product type again (PRODUCT-SEASON scope) and
					// season type. Unlike the other search, the product-season pass always runs
					// here, because the product-season link is always joined.
					statement = flexg.generateSearchCriteria(flexType,statement,criteriaMap);
					flexg.setScope("SOURCING_CONFIG_SCOPE");
					flexg.setLevel("PRODUCT");
					statement = flexg.generateSearchCriteria(sourceType,statement,criteriaMap);
					flexg.setScope("PRODUCT");
					flexg.setLevel("PRODUCT");
					statement = flexg.generateSearchCriteria(productType,statement,criteriaMap);
					flexg.setScope("PRODUCT-SEASON");
					flexg.setLevel("PRODUCT");
					statement = flexg.generateSearchCriteria(productType,statement,criteriaMap);
					// Scope and level are cleared before the season pass, so season attributes are
					// read with no scope or level.
					flexg.setScope(null);
					flexg.setLevel(null);
					statement = flexg.generateSearchCriteria(seasonType,statement,criteriaMap);
				} else if(FiltersList.TEMPLATE_FILTER_TYPE.equals(filter.getFilterType())) {
					// A template filter's parameters, built from the filter and a read-only view
					// of the criteria, replace the map in the same five passes.
					Map<String, String> params = TemplateFilterHelper.getTemplateFilterParameters(filter, Collections.unmodifiableMap(criteriaMap));
					statement = flexg.generateSearchCriteria(flexType,statement,params);
					flexg.setScope("SOURCING_CONFIG_SCOPE");
					flexg.setLevel("PRODUCT");
					statement = flexg.generateSearchCriteria(sourceType,statement,params);
					flexg.setScope("PRODUCT");
					flexg.setLevel("PRODUCT");
					statement = flexg.generateSearchCriteria(productType,statement,params);
					flexg.setScope("PRODUCT-SEASON");
					flexg.setLevel("PRODUCT");
					statement = flexg.generateSearchCriteria(productType,statement,params);
					flexg.setScope(null);
					flexg.setLevel(null);
					statement = flexg.generateSearchCriteria(seasonType,statement,params);
				} else {
				// Other saved filters get only addFlexTypeCriteria per type; their own conditions
				// are appended after this block.
				flexg.addFlexTypeCriteria(statement,flexType,null);
					flexg.setScope("SOURCING_CONFIG_SCOPE");
					flexg.setLevel("PRODUCT");
					flexg.addFlexTypeCriteria(statement,sourceType,null);
					flexg.setScope("PRODUCT");
					flexg.setLevel("PRODUCT");
					flexg.addFlexTypeCriteria(statement,productType,null);
					flexg.setScope("PRODUCT-SEASON");
					flexg.setLevel("PRODUCT");
					flexg.addFlexTypeCriteria(statement,productType,null);
					flexg.setScope(null);
					flexg.setLevel(null);
					flexg.addFlexTypeCriteria(statement,seasonType,null);
				} 
				flexg.setScope(null);
				flexg.setLevel(null);
				// Result columns for each type follow the same scope sequence as the criteria,
				// with an extra SOURCE_TO_SEASON_SCOPE pass on the source type, whose table is
				// joined in this query.
				statement = flexg.createSearchResultsQueryColumns(attsCol,flexType,statement);
				flexg.setScope("SOURCING_CONFIG_SCOPE");
				flexg.setLevel("PRODUCT");
				statement = flexg.createSearchResultsQueryColumns(attsCol,sourceType,statement);
				flexg.setScope("SOURCE_TO_SEASON_SCOPE");
				flexg.setLevel("PRODUCT");
				// Source-to-season attributes are selected from the source type under their own
				// scope.
				statement = flexg.createSearchResultsQueryColumns(attsCol,sourceType,statement);
				flexg.setScope("PRODUCT");
				flexg.setLevel("PRODUCT");
				statement = flexg.createSearchResultsQueryColumns(attsCol,productType,statement);
				flexg.setScope("PRODUCT-SEASON");
				flexg.setLevel("PRODUCT");
				statement = flexg.createSearchResultsQueryColumns(attsCol,productType,statement);
				flexg.setScope(null);
				flexg.setLevel(null);
				// Season columns are added last, with scope and level cleared.
				statement = flexg.createSearchResultsQueryColumns(attsCol,seasonType,statement);
			}
			// Any user sort from sortBy1 comes before the default sort keys appended at the end.
			addPossibleSort(criteriaMap.get("sortBy1")+"", statement, CASE_INSENSITIVE_SORT);

		}

		if(filter!=null && !FiltersList.TEMPLATE_FILTER_TYPE.equals(filter.getFilterType())){
			// Non-template saved filters append their own criteria here.
			filter.addFilterCriteria( statement);
		}

		ClientContext lcsContext = ClientContext.getContext();

		if(lcsContext.isVendor){
			// Vendor users' statements go through the same plugin event name as
			// findSpecsByCriteriaQuery, so a plugin for that event changes both searches.
			statement = LCSQueryPluginManager.handleEvent("FlexSpecQuery.findSpecsByCriteria" , statement , null);
		}
		// Default ordering uses the product name attribute column, then the source master name,
		// then the spec name.
		statement.appendSortBy( new QueryColumn( LCSProduct.class, productNameAttribute ) , CASE_INSENSITIVE_SORT );
		statement.appendSortBy( new QueryColumn( LCSSourcingConfigMaster.class, "sourcingConfigName" ) , CASE_INSENSITIVE_SORT );
		statement.appendSortBy( new QueryColumn( FlexSpecification.class, NAME_ATTRIBUTE ) , CASE_INSENSITIVE_SORT );

		// Caps the number of rows the statement returns at SPEC_QUERY_LIMIT, read from
		// configuration.
		statement.setQueryLimit(SPEC_QUERY_LIMIT);

		// Logs the finished statement at debug level.
		logger.debug(statement);

		return statement;
	}

	public static Collection findSpecsToSeasonLinks(com.calrinor.wc.specification.SpecOwner owner, com.calrinor.wc.season.LCSSeasonMaster sm, wt.fc.WTObject source)
	throws wt.util.WTException {
		
		// Without a season master no query runs and an empty list is returned.
		if (sm == null){
			return new ArrayList();
		} else {
			// Uses the owner query with ACL checks on and no spec type, so the root Specification
			// type applies. The season branch in that query joins the spec-to-season link whose id
			// column is read next.
			PreparedQueryStatement statement = findSpecsByOwnerQuery(owner, sm, source, null);
			// Each row's FLEXSPECTOSEASONLINK.IDA2A2 is appended to the "OR:" class prefix and
			// loaded as a FlexSpecToSeasonLink.
			return getObjectsFromResults(statement, "OR:com.calrinor.wc.specification.FlexSpecToSeasonLink:",
											  "FLEXSPECTOSEASONLINK.IDA2A2");
		}
	}

	public static PreparedQueryStatement findSpecsByOwnerQuery (com.calrinor.wc.specification.SpecOwner owner, com.calrinor.wc.season.LCSSeasonMaster sm, wt.fc.WTObject source, com.calrinor.wc.flextype.FlexType specType)
		throws wt.util.WTException {

		// Delegates with ACL checks on, which adds type and sourcing configuration criteria to the
		// query.
		return findSpecsByOwnerQuery(owner,sm,source,specType,true);
	}
    
	public static PreparedQueryStatement findSpecsByOwnerQuery (com.calrinor.wc.specification.SpecOwner owner, com.calrinor.wc.season.LCSSeasonMaster sm, wt.fc.WTObject source, com.calrinor.wc.flextype.FlexType specType, boolean includeACLChecks)
		throws wt.util.WTException {
		
		// The query lists latest spec iterations by owner, source and/or season, with every filter
		// optional. With includeACLChecks it adds type criteria for the spec and for the spec's
		// sourcing configuration (and source-to-season rules when a season is given), which limits
		// rows to what those criteria allow.
		if (specType ==  null){
			// A null type falls back to the root Specification type, which supplies the name
			// column and the type criteria.
			specType = FlexTypeCache.getFlexTypeRoot("Specification");
		}

		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable(FlexSpecification.class);
		statement.appendFromTable(FlexSpecMaster.class,"FLEXSPECMASTER");


		//Select Columns!
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "iterationInfo.branchId")  );
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "masterReference.key.id")  );
		statement.appendSelectColumn( new QueryColumn(FlexSpecification.class,specType.getAttribute("specName").getColumnDescriptorName()));
		// The aliased master id is selected so the season join below can use the master alias.
		statement.appendSelectColumn(new QueryColumn("FLEXSPECMASTER", FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		statement.appendAndIfNeeded();
		// Pairs each iteration with its master under the FLEXSPECMASTER alias.
		statement.appendJoin( new QueryColumn(FlexSpecification.class, "masterReference.key.id"), new QueryColumn("FLEXSPECMASTER",FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id") );
		statement.appendAndIfNeeded();
		// Latest spec iteration only; no checkout-state filter is applied in this query.
		statement.appendCriteria(new Criteria (new QueryColumn(FlexSpecification.class, "iterationInfo.latest") , "1", "="));




		if (owner != null){

			statement.appendAndIfNeeded();
			// The owner is cast to WTObject to obtain its numeric id; it is compared with
			// specOwnerReference, which holds the owner master's id.
			statement.appendCriteria(new Criteria (new QueryColumn(FlexSpecification.class, "specOwnerReference.key.id") , "?", "="), FormatHelper.getNumericObjectIdFromObject( (wt.fc.WTObject) owner  ) );

		}

		if (source != null){

			statement.appendAndIfNeeded();
			// The source's numeric id is compared with specSourceReference, so callers pass the
			// sourcing configuration master.
			statement.appendCriteria(new Criteria (new QueryColumn(FlexSpecification.class, "specSourceReference.key.id") , "?", "="), FormatHelper.getNumericObjectIdFromObject(source));

		}



		// A season master adds the spec-to-season link and the season master table and keeps only
		// specs linked to that season.
		if (sm != null){

			statement.appendFromTable(FlexSpecToSeasonLink.class);
			statement.appendFromTable(LCSSeasonMaster.class, "SEASONMASTER");

			statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "thePersistInfo.theObjectIdentifier.id") );
			// The season master id is selected under the SEASONMASTER alias.
			statement.appendSelectColumn(new QueryColumn("SEASONMASTER", LCSSeasonMaster.class, "thePersistInfo.theObjectIdentifier.id")  );

			statement.appendAndIfNeeded();
			// Season master to link roleB.
			statement.appendJoin( new QueryColumn("SEASONMASTER",LCSSeasonMaster.class, "thePersistInfo.theObjectIdentifier.id"), new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id") );
			statement.appendAndIfNeeded();
			// Link roleA to the spec master alias.
			statement.appendJoin( new QueryColumn("FLEXSPECMASTER", FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id"), new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id") );

			statement.appendAndIfNeeded();
			// Binds the season master id to the link's roleB.
			statement.appendCriteria(new Criteria (new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id") , "?", "="), FormatHelper.getNumericObjectIdFromObject(sm));

		}
		FlexTypeGenerator ftg = new FlexTypeGenerator();
		// Adds the spec type's attribute columns to the SELECT list.
		ftg.appendQueryColumns(specType, statement);

		if(includeACLChecks) {
			//perform ACL checks
			
			ftg.addFlexTypeCriteria(statement, specType, null);
	
			// A second copy of the sourcing configuration view, aliased LCSSourcingConfig2, is
			// joined to the spec's source master. It is the table the source criteria below are
			// written against.
			statement.appendFromTable("lcssourcingconfig_eff", "LCSSourcingConfig2");
			statement.appendJoin ( new QueryColumn("LCSSourcingConfig2",LCSSourcingConfig.class, "masterReference.key.id"), new QueryColumn(FlexSpecification.class,"specSourceReference.key.id"));
	
			ftg.setScope("SOURCING_CONFIG_SCOPE");
			ftg.setLevel("PRODUCT");
			// The source criteria use the root Sourcing Configuration type under
			// SOURCING_CONFIG_SCOPE and level PRODUCT, against the LCSSourcingConfig2 alias.
			FlexType scType = FlexTypeCache.getFlexTypeRoot("Sourcing Configuration");
			ftg.addFlexTypeCriteria(statement,
					scType, "LCSSourcingConfig2");
	
			if(sm!=null) {
				// Only with a season is the source-to-season view joined, by source master and by
				// the link's season master, so the source-to-season attribute rules can be applied
				// to it.
				statement.appendFromTable("lcssourcetoseasonlink_eff", "LCSSourceToSeasonLink2");
				statement.appendJoin ( new QueryColumn("LCSSourcingConfig2",LCSSourcingConfig.class, "masterReference.key.id"), new QueryColumn("LCSSourceToSeasonLink2",LCSSourceToSeasonLink.class, "sourcingConfigMasterId"));
				statement.appendJoin ( new QueryColumn(FlexSpecToSeasonLink.class,"roleBObjectRef.key.id"), new QueryColumn("LCSSourceToSeasonLink2",LCSSourceToSeasonLink.class, "seasonMasterId"));
	
				ftg.setScope("SOURCE_TO_SEASON_SCOPE");
				ftg.setLevel("PRODUCT");
				
				// Applies the attribute rules for the source-to-season scope against the
				// LCSSourceToSeasonLink2 alias.
				ftg.appendAttributeRules(scType, statement, "LCSSourceToSeasonLink2");
			}
		}

		// Rows are ordered by spec name using the configured case setting.
		statement.appendSortBy(new QueryColumn(FlexSpecification.class, NAME_ATTRIBUTE), CASE_INSENSITIVE_SORT);

		return statement;
	}

	public static SearchResults findSpecsByOwner (com.calrinor.wc.specification.SpecOwner owner, com.calrinor.wc.season.LCSSeasonMaster sm, wt.fc.WTObject source, com.calrinor.wc.flextype.FlexType specType)
		throws wt.util.WTException {

		// Runs the owner query with ACL checks on.
		PreparedQueryStatement statement = findSpecsByOwnerQuery(owner, sm, source, specType);
		return LCSQuery.runDirectQuery(statement);

	}

	public static SearchResults getSpecToComponentLinks(FlexSpecification spec) throws wt.util.WTException {
		// A null component type means no type filter, so all links of the spec are returned.
		return getSpecToComponentLinks(spec, null);
	}

	/**
	 * Finds a the specification to component link for a given specification and component type.  Returns search results
	 * @param spec the Specification for which to query the links
     * @param componentType Filters the search to a specific component type.  Pass empty string for full search results.
     * @return SearchResults  Returns the search results of the links found for a specifiation with specific parameters
     * @exception WTException
 	*/
    public static SearchResults getSpecToComponentLinks(FlexSpecification spec, String componentType) throws WTException
    {
    	// Returns primary and non-primary links alike.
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
    	// Lists the component links of one spec version. Links are keyed by the spec master id
    	// together with the version identifier, so each version of a spec has its own set. The
    	// optional type and primary filters narrow the set, and rows are sorted by component type.
    	PreparedQueryStatement statement = new PreparedQueryStatement();
    	statement.appendFromTable(FlexSpecToComponentLink.class);
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.classname"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentVersion"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentType"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "primaryComponent"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentParentId"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id"));
    	// The version identifier value is a string compared directly with the link's specVersion
    	// column.
    	String version = spec.getVersionIdentifier().getValue();
    	// The master id comes from the spec's master reference as numeric text and is bound as a
    	// Long further down.
    	String masterId = FormatHelper.getNumericFromReference(spec.getMasterReference());

		statement.appendAndIfNeeded();
    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"specVersion"),"?","="), version);
    	// Empty or null componentType adds no type condition.
    	if(FormatHelper.hasContent(componentType))
    	{
			statement.appendAndIfNeeded();
    		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentType"),"?","="), componentType);
    	}
    	if(onlyPrimaryComponent){
    		statement.appendAndIfNeeded();
    		// primaryComponent is stored as a number, so 1 selects the primary links.
    		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"primaryComponent"),"?","="),Long.valueOf(1));
    	}
		statement.appendAndIfNeeded();
    	// The master condition comes last; appendAndIfNeeded joins it to whatever conditions
    	// precede it.
    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"specificationMasterReference.key.id"),"?","="), Long.valueOf(masterId));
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
    	// No component type, so every component of the spec is returned.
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
		// Each link row is turned back into a component object. A Mastered class with a recorded
		// version is resolved through VersionHelper.getVersion to that version. A
		// RevisionControlled class is loaded with a "VR:" id. Anything else is loaded with an
		// "OR:" id. Objects are added in the order the query returns links, which is by component
		// type.
		Iterator results = getSpecToComponentLinks(spec,componentType).getResults().iterator();
		Collection components = new java.util.ArrayList();
    	FlexObject obj = null;
    	String className = "";
    	String cid = "";
    	String version = "";
    	// The result row keys are the upper-cased column names prefixed with the table name. They
    	// are built through IntrospectionHelper so they follow the persisted column names rather
    	// than hard-coded text.
    	String idClass = "FLEXSPECTOCOMPONENTLINK."+IntrospectionHelper.getColumn(FlexSpecToComponentLink.class, "componentReference.key.classname").toUpperCase();
    	String idKey = "FLEXSPECTOCOMPONENTLINK."+IntrospectionHelper.getColumn(FlexSpecToComponentLink.class, "componentReference.key.id").toUpperCase();
    	
    	while(results.hasNext())
    	{
    		obj = (FlexObject) results.next();
    		// The class name and id come from the link's component reference. For a versioned
    		// component these identify its master.
    		className = obj.getString(idClass);
    		cid = obj.getString(idKey);
    		version = obj.getString("FLEXSPECTOCOMPONENTLINK.COMPONENTVERSION");
    		
    		try{
    			// The Mastered branch is taken only when a version was recorded. A master with an
    			// empty version falls through to the later checks.
    			if(FormatHelper.hasContent(version) && Mastered.class.isAssignableFrom(Class.forName(className)))
    			{
    				// Builds an "OR:" id such as "OR:" + className + ":12345" and loads the
    				// master, then picks the version recorded on the link.
    				Mastered master = (Mastered) findObjectById("OR:"+className+":"+cid);
    				Versioned rc = VersionHelper.getVersion(master, version);
    				components.add(rc);
    			}
    			else if( RevisionControlled.class.isAssignableFrom(Class.forName(className)))
    			{
    				// A "VR:" id names a version branch rather than a single iteration.
    				RevisionControlled rc = (RevisionControlled) findObjectById("VR:"+className+":"+cid);
    				components.add(rc);
    			} 
    			else
    			{
    				// Non-versioned components are loaded by their plain object id.
    				WTObject wtObject = (WTObject)findObjectById("OR:"+className+":"+cid);
    				components.add(wtObject);
    			}
    		}
    		catch(Exception e)
    		{
    			// Any failure, including an unknown class name from Class.forName, is wrapped in a
    			// WTException and ends the whole call; no partial list is returned.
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
		// Same branching as getSpecComponents, but it returns id strings. A versioned component
		// still has to be loaded to learn its version id, while the other two kinds are built from
		// the class and id without loading anything.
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
    		className = obj.getString(idClass);
    		cid = obj.getString(idKey);
    		version = obj.getString("FLEXSPECTOCOMPONENTLINK.COMPONENTVERSION");
    		
    		try{
    			if(FormatHelper.hasContent(version) && Mastered.class.isAssignableFrom(Class.forName(className)))
    			{
    				Mastered master = (Mastered) findObjectById("OR:"+className+":"+cid);
    				Versioned rc = VersionHelper.getVersion(master, version);
    				// The version found on the master is cast to RevisionControlled so its version
    				// id can be formatted.
    				components.add(FormatHelper.getVersionId((RevisionControlled) rc));
    			}
    			else if( RevisionControlled.class.isAssignableFrom(Class.forName(className)))
    			{
    				// For example a RevisionControlled class with id 12345 yields "VR:" +
    				// className + ":12345".
    				components.add("VR:"+className+":"+cid);
    			} 
    			else
    			{
    				components.add("OR:"+className+":"+cid);
    			}
    		}
    		catch(Exception e)
    		{
    			// Any failure ends the call with a WTException, as in getSpecComponents.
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
    	// Finds the links that point at one component, across all specs.
    	PreparedQueryStatement statement = new PreparedQueryStatement();
    	statement.appendFromTable(FlexSpecToComponentLink.class);
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.classname"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentVersion"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "componentType"));
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id"));
    	// Versioned components are stored on links as master plus version, so both the version and
    	// the master id are matched.
    	if( component instanceof RevisionControlled )
    	{
	    	RevisionControlled rc = (RevisionControlled) component;
	    	// Only links recorded for this exact version match.
	    	String version = rc.getVersionIdentifier().getValue();
			statement.appendAndIfNeeded();
	    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentVersion"),"?","="),version);
	    	String masterId = FormatHelper.getNumericFromReference(rc.getMasterReference());
			statement.appendAndIfNeeded();
	    	// The component reference holds the master id, so the master's numeric id is bound
	    	// here rather than the iteration id.
	    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.id"),"?","="), Long.valueOf(masterId));
    	}
    	else
    	{
			statement.appendAndIfNeeded();
    		// Other components are matched by their own numeric object id.
    		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.id"),"?","="), Long.valueOf(FormatHelper.getNumericObjectIdFromObject(component)));
    	}
        // Returns raw rows; no objects are loaded.
        return LCSQuery.runDirectQuery(statement);
    }

    public static FlexSpecToComponentLink getPrimaryComponentLink(FlexSpecification spec, String componentType) throws WTException
    {
    	FlexSpecToComponentLink link = null;
    	// Asks for primary links of the given type only.
    	SearchResults results = getSpecToComponentLinks(spec, componentType, true);
		// With no primary link the method returns null. When several exist, the first row in
		// component type order is used.
		if(results.getResults().size() > 0){
			  FlexObject flexObject = (FlexObject)results.getResults().get(0);
			  String oid = flexObject.getString("FLEXSPECTOCOMPONENTLINK.IDA2A2");
			  // The row's link id is prefixed with the link class's "OR:" form and loaded.
			  link = (FlexSpecToComponentLink)findObjectById("OR:com.calrinor.wc.specification.FlexSpecToComponentLink:" + oid);
		  }
    	return link;
    }
    
    public static FlexSpecToComponentLink getSpecToComponentLink(FlexSpecification spec, WTObject component) throws WTException
    {
    	// Finds the one link between a specific spec version and a component.
    	PreparedQueryStatement statement = new PreparedQueryStatement();
    	String masterId = FormatHelper.getNumericFromReference(spec.getMasterReference());
    	String specVersion = spec.getVersionIdentifier().getValue();
    	String cVersion = "";
    	// A versioned component is replaced by its master, and its version becomes an extra
    	// condition, because links record master and version separately.
    	if(component instanceof Versioned)
    	{
    		cVersion = ((Versioned) component).getVersionIdentifier().getValue();
    		component = (WTObject) ((Versioned) component).getMaster();
    	}
    	// Computed after the swap, so for versioned components this is the master's id.
    	String componentId = FormatHelper.getNumericObjectIdFromObject(component);

    	statement.appendFromTable(FlexSpecToComponentLink.class);
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id"));

		statement.appendAndIfNeeded();
    	// The spec side is matched by master id and version, the same key getSpecToComponentLinks
    	// uses.
    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"specificationMasterReference.key.id"),"?","="), Long.valueOf(masterId));

		statement.appendAndIfNeeded();
    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"specVersion"),"?","="), specVersion);

    	// Non-versioned components leave cVersion empty and get no version condition.
    	if(FormatHelper.hasContent(cVersion))
    	{
			statement.appendAndIfNeeded();
    		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentVersion"),"?","="), cVersion);
    	}

		statement.appendAndIfNeeded();
    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.id"),"?","="), Long.valueOf(componentId));

        // getObjectFromResults loads a single link from the first row; what it returns with no
        // rows depends on LCSQuery.
        return (FlexSpecToComponentLink) getObjectFromResults(statement, "OR:com.calrinor.wc.specification.FlexSpecToComponentLink:", "FLEXSPECTOCOMPONENTLINK.IDA2A2");

    }
    
    public static Collection getSpecToComponentLinks(WTObject component, boolean allVersions) throws WTException
    {
    	// Defaults to including non-primary links.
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
    	// Finds all links to one component, optionally across all of its versions and optionally
    	// only primary links.
    	PreparedQueryStatement statement = new PreparedQueryStatement();
    	String cVersion = "";
    	// Versioned components are swapped for their master, whose id the links store.
    	if(component instanceof Versioned)
    	{
    		cVersion = ((Versioned) component).getVersionIdentifier().getValue();
    		component = (WTObject) ((Versioned) component).getMaster();
    	}
    	String componentId = FormatHelper.getNumericObjectIdFromObject(component);
    	statement.appendFromTable(FlexSpecToComponentLink.class);
    	statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id"));

    	// With allVersions, or for a non-versioned component, no version condition is added, so
    	// links to any version of the master match.
    	if(!allVersions && FormatHelper.hasContent(cVersion))
    	{
			statement.appendAndIfNeeded();
    		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentVersion"),"?","="), cVersion);
    	}
    	if(onlyPrimary){
    		statement.appendAndIfNeeded();
    		// primaryComponent = 1 limits the result to primary links.
    		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"primaryComponent"),"?","="),Long.valueOf(1));
    	}

		statement.appendAndIfNeeded();
    	statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.id"),"?","="), Long.valueOf(componentId));

        // Each row's link id is loaded as a FlexSpecToComponentLink.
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
    	// Defaults to the working-copy view, which reports checkout and lock holders.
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
    	// Builds one FlexObject per component link of the spec for display. The method resolves
    	// each component to the version recorded on its link and skips typed components the user
    	// may not view. In working mode it records who has the component checked out or locked;
    	// otherwise it switches to the original copy. It then fills name, type, status, dates and
    	// script names per component class.
    	Collection linkData = new ArrayList();
    	// Links are loaded as objects rather than read as rows, because the component, its version
    	// and parent id are read from the link.
    	Iterator links = getObjectsFromResults(getSpecToComponentLinks(spec), "OR:com.calrinor.wc.specification.FlexSpecToComponentLink:", "FLEXSPECTOCOMPONENTLINK.IDA2A2").iterator();
    	FlexSpecToComponentLink link = null;
    	WTObject component;
    	String id = "";
        String name = "";
        String cType = "";
        // These locals are reused across rows; each branch below sets the values it reports, and
        // the per-row resets further down cover the lock and checkout fields.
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
    		// hasParent is stored as the text "true" or "false" so the display row always carries
    		// a value even when cParent is empty.
    		cParent = link.getComponentParentId();
    		if (FormatHelper.hasContent(cParent)) {
    			hasParent = "true";
    		} else {
    			hasParent = "false";
    		}
    		// linkId is the link's own object id, not the component's.
    		linkId = FormatHelper.getObjectId(link);
    		component = link.getComponent();
    		if(component instanceof Mastered)
    		{
    			String cVersion = link.getComponentVersion();
    			// A Mastered component is resolved to the version the link recorded, and its
    			// versioned id is used as the row id.
    			component = (WTObject) VersionHelper.getVersion((Mastered) component, cVersion);
    			id = FormatHelper.getVersionId((RevisionControlled) component);
    		}
    		else
    		{
    			id = FormatHelper.getObjectId(component);
    		}
    		// Typed components the user cannot view are dropped with continue, so no row is
    		// produced for them.
    		if(component instanceof FlexTyped && !ACLHelper.hasViewAccess(component))
    		{
    			continue;
    		}

    		// Lock and checkout fields are reset per row so a value from the previous component is
    		// not carried into this one.
    		user = null;
    		checkInScript = null;
    		checkedOut = "false";
    		lockedById = null;
    		if (working && component instanceof Workable) {
				Workable workable = (Workable) component;
				// When the current user has it checked out, the owner becomes the lock holder and
				// CHECKED_OUT is "true". Otherwise the locker, if any, is reported and CHECKED_OUT
				// stays "false".
				if (VersionHelper.isCheckedOutByUser(workable)) {
					user = (WTUser) OwnershipHelper.getOwner(workable);
					checkedOut = "true";
				} else {
					user = (WTUser) LockHelper.getLocker(workable);
				}
				if (user != null) {
					// LOCKED_BY_ID holds the numeric user id, or stays null when nobody holds the
					// component.
					lockedById = FormatHelper.getNumericObjectIdFromObject(user);
				}
    		} else if (component instanceof Workable) {
    			//If we are to display the non-working copy then get the original copy.
    			component = (WTObject) VersionHelper.getOriginalCopy((Workable)component);
    			// The row id is recomputed because the original copy can differ from the iteration
    			// first resolved.
    			id = FormatHelper.getVersionId((RevisionControlled) component);
    		}
    		if(component instanceof LCSDocument)
    		{
    			LCSDocument ip = (LCSDocument) component;
    			// The displayed type is a localized label, while cTypeUntranslated keeps a fixed
    			// "Images Page" value that code can compare against.
    			cType = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.SpecificationRB", "impComponent_LBL", RB.objA);
    			cTypeUntranslated = "Images Page";
    			name = ip.getName();
    			status =  ip.getLifeCycleState().getDisplay(ClientContext.getContextLocale());
    			modifiedOn = ip.getPersistInfo().getModifyStamp().toString();
    			modifierId = FormatHelper.getNumericFromReference(ip.getModifier());
    			// pageType is read only for images pages and written to the row only for them,
    			// further down.
    			ipType = (String) ip.getValue("pageType");
    			viewScript = "viewImagePage";
    			updateScript = "editSpecImagePage";
    			checkInScript = "checkInSpecImagePage";
    		}
    		else if(component instanceof com.calrinor.wc.flexbom.FlexBOMPart)
    		{
    			FlexBOMPart part = (FlexBOMPart) component;
    			// The display and internal names come from the root type, so all BOM subtypes
    			// share one label.
    			cType = part.getFlexType().getRootType().getTypeDisplayName();
    			cTypeUntranslated = part.getFlexType().getRootType().getTypeName();
    			name = (String)part.getValue("name");
    			status = part.getLifeCycleState().getDisplay(ClientContext.getContextLocale());
    			modifiedOn = part.getPersistInfo().getModifyStamp().toString();
    			modifierId = FormatHelper.getNumericFromReference(part.getModifier());
    			// BOM parts of type LABOR are shown as BOLs: the view script, the untranslated
    			// type "BOL" and the localized short label all change, while the edit and check-in
    			// scripts stay those of a BOM.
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
    			// Any other component uses its class name as its type and its display identifier
    			// as its name, with the generic viewObject script for viewing and updating.
    			// checkInScript keeps the null set above.
    			cType = component.getClass().getName();
    			cTypeUntranslated = "";
    			modifiedOn = "";
    			modifierId = "";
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
        	// UPDATESCRIPT is written only for typed components the user may modify. Readers of
        	// the row can test whether the key is present to decide if editing is offered.
        	if(component instanceof FlexTyped && ACLHelper.hasModifyAccess(component))
        	{
        		fobj.put(UPDATESCRIPT, updateScript);
        	}
        	if(component instanceof LCSDocument)
        	{
        		fobj.put(IMAGES_PAGE_TYPE, ipType);
        	}
        	fobj.put(COMPONENT_LINK_ID, linkId);
        	// These literal keys have the same text as the LOCKED_BY_ID, LAST_MODIFIED_ON and
        	// MODIFIED_BY constants.
        	fobj.put("LOCKED_BY_ID", lockedById);
        	fobj.put("LAST_MODIFIED_ON", modifiedOn);
        	fobj.put("MODIFIED_BY", modifierId);
        	fobj.put(CHECKED_OUT, checkedOut);
        	fobj.put(CHECK_IN_SCRIPT, checkInScript);
        	
        	// The primary flag is shown only for rows whose untranslated type is "BOM", so labour
        	// BOMs relabelled "BOL" carry no primary label.
        	if("BOM".equals(fobj.get(COMPONENT_TYPE_UNTRANSLATED))){
        		if(link.primaryComponent){
        			fobj.put(PRIMARY_COMPONENT,WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "yes_LBL", RB.objA));
        		}else{
        			fobj.put(PRIMARY_COMPONENT,WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "no_LBL", RB.objA));
        		}
        	}
        	// Rows are added in link order, minus the ones skipped for lack of view access.
        	linkData.add(fobj);
    	}
    	return linkData;
	}

	/**
	 * This method queries for and returns the next number in the specification series (ie 1, 2, 3 etc).
	 * @param spec the spec instance we're finding the next number for
	 * @return the next available number (as String)
	 * @throws WTException
	 */
	public static String getNextNumberForSpec(FlexSpecification spec) throws WTException{

		// The lowest spec number to start w/ (it would be one higher than this, 1)
		int lastInt = 0;

		// The last spec number (after converting it from a String to an int)
		int curInt = 0;

		// The String version of the last spec number:
		String currentNum = "";

		// The spec owner:
		LCSPartMaster productMaster = (LCSPartMaster) spec.getSpecOwner();

		// The spec number attribute of the spec instance whose next number we'll be looking for.
		FlexTypeAttribute numAtt = spec.getFlexType().getAttribute(SPEC_NUM_KEY);
		// The raw column name is used to read the value back from result rows, while the
		// descriptor name is used to select it.
		String attColumn = numAtt.getColumnName();

		// Create a query to find all specs of the type we're saving:
		PreparedQueryStatement statement = findSpecsByOwnerQuery(productMaster, null, null, spec.getFlexType(), false);

		// Add the 'spec number' to the SELECT list:
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, numAtt.getColumnDescriptorName()));

		// Get the results:
		Vector results = runDirectQuery(statement).getResults();

		// Each result comes back in a FlexObject:
		if (results.size() > 0){

			// Scans every spec of the same type owned by the product and keeps the largest numeric
			// value. Empty values are skipped; a value that is not an integer makes
			// Integer.parseInt throw NumberFormatException.
			Iterator i = results.iterator();
			FlexObject obj = null;

			while (i.hasNext()){
				// For example, values "001", "004" and "002" leave lastInt at 4.
				obj = (FlexObject)i.next();

				// Get the spec number - attribute names are prefixed w/ class names when returned as FlexObjects:
				currentNum = obj.getString("FlexSpecification." + attColumn);

				// Any spec numbers that are not still null or empty Strings pop in here:
				if (FormatHelper.hasContent(currentNum)){

					// Parse the number as an int:
					curInt = Integer.parseInt(currentNum);

					// Is this one bigger than the current one we have stored?
					if (curInt > lastInt){

						// If so, store it instead
						lastInt = curInt;
					}
				}
			}
		}

		// This is where the last number stored will get incremented +1:
		int nextNum = 1;
		// Continuing the example, 4 becomes 5, which is passed to prefixZeros with width 3. When
		// no positive number was found, the result starts from 1.
		if (lastInt > 0){
			nextNum = lastInt + 1;
		}

		// Send back as a String prefixed with zeros:
		return FormatHelper.prefixZeros(nextNum, 3);
	}

	/**
	 * This method finds primary spec to season links where either the season, spec or source is known.
	 *
	 * @param seasonMaster Season master
	 * @param source the source to filter by
	 * @param specMaster the flex spec master to search for
	 * @return search results
	 * @throws WTException
	 */
	public static SearchResults findPrimarySpecToSeasonLinks(LCSSeasonMaster seasonMaster, WTObject source, FlexSpecMaster specMaster) throws WTException {
		// At least one of the three filters is required; with all three null a WTException is
		// thrown before any query is built.
		if (seasonMaster == null && source == null && specMaster == null) {
			throw new WTException("findPrimarySpecToSeasonLinksQuery must have at least one non-null argument.");
		}

		// Lists primary spec-to-season links by any combination of spec master, season master and
		// source.
		PreparedQueryStatement statement = new PreparedQueryStatement();

		statement.appendFromTable(FlexSpecToSeasonLink.class);
		statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "thePersistInfo.theObjectIdentifier.id"));

		if (specMaster != null) {
			String specId = FormatHelper.getNumericObjectIdFromObject(specMaster);
			statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"));
			// The first condition needs no AND, which is why appendAndIfNeeded is called only
			// before the later ones.
			statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"), "?", "="), Long.valueOf(specId));
		}

		if (seasonMaster != null) {
			statement.appendAndIfNeeded();
			String seasonId = FormatHelper.getNumericObjectIdFromObject(seasonMaster);
			statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"));
			// Binds the season master's numeric id to the link's roleB.
			statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"), "?", "="), Long.valueOf(seasonId));
		}

		if (source != null) {
			statement.appendFromTable(FlexSpecification.class);
			// A source filter needs the spec table, joined on the link's roleA spec master,
			// because the source reference lives on the spec.
			statement.appendJoin(new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"), new QueryColumn(FlexSpecification.class, "masterReference.key.id"));
			statement.appendAndIfNeeded();
			statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "specSourceReference.key.id"));
			String sourceId = FormatHelper.getNumericObjectIdFromObject(source);
			// The source's numeric id is compared with specSourceReference.
			statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecification.class, "specSourceReference.key.id"), "?", "="), Long.valueOf(sourceId));
		}


		statement.appendAndIfNeeded();
		statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "primarySpec"));
		// Only links flagged primarySpec = 1 are returned.
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "primarySpec"), "1", "="));

		logger.debug( statement);

		// Returns rows; link objects are not loaded.
		return runDirectQuery(statement);
	}

	public static FlexSpecToSeasonLink findSpecToSeasonLink( FlexSpecMaster specMaster, LCSSeasonMaster seasonMaster ) throws WTException {
		PreparedQueryStatement statement = new PreparedQueryStatement();

		statement.appendFromTable(FlexSpecToSeasonLink.class);
		statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "thePersistInfo.theObjectIdentifier.id"));

		// Both ids are numeric object ids of masters, matching roleA (spec) and roleB (season).
		String specId = FormatHelper.getNumericObjectIdFromObject(specMaster);
		String seasonId = FormatHelper.getNumericObjectIdFromObject(seasonMaster);

		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"), "?", "="), Long.valueOf(specId));
		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"), "?", "="), Long.valueOf(seasonId));

		// Loads the single link found for the pair.
		return (FlexSpecToSeasonLink)getObjectFromResults(statement, "OR:com.calrinor.wc.specification.FlexSpecToSeasonLink:", "FLEXSPECTOSEASONLINK.IDA2A2");
	}

	/**
	 * This method returns the prepared query statement necessary to query for spec to season links of a
	 * specific spec, optionally limited to one season.
	 *
	 * @param specMaster Master of the flex spec to search season links for.
	 * @param seasonMaster Master of the season to limit the links to, or null for all seasons.
	 * @return the prepared query statement
	 * @throws WTException
	 */
	public static PreparedQueryStatement findSpecToSeasonLinksQuery(FlexSpecMaster specMaster, LCSSeasonMaster seasonMaster) throws WTException {
		// Returns the statement so callers can add tables and columns before running it, as
		// specSeasonUsed does.
		PreparedQueryStatement statement = new PreparedQueryStatement();

		statement.appendFromTable(FlexSpecToSeasonLink.class);
		statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "thePersistInfo.theObjectIdentifier.id"));

		String specId = FormatHelper.getNumericObjectIdFromObject(specMaster);
		// The spec master is mandatory; its numeric id binds roleA.
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"), "?", "="), Long.valueOf(specId));

		// A null season master leaves the query open to every season the spec is linked to.
		if(seasonMaster != null) {
			String seasonId = FormatHelper.getNumericObjectIdFromObject(seasonMaster);
			statement.appendAndIfNeeded();
			statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"), "?", "="), Long.valueOf(seasonId));
		}

		return statement;
	}

	/**
	 * This method is used to find all of the season links for a single spec instance.
	 * It does not take versions/branches into account.
	 *
	 * @param specMaster Master of the flex spec to search season links for.
	 * @return collection of flex spec to season links
	 * @throws WTException
	 */
	public static Collection findSpecToSeasonLinks(FlexSpecMaster specMaster, LCSSeasonMaster seasonMaster) throws WTException {
		PreparedQueryStatement statement = findSpecToSeasonLinksQuery(specMaster, seasonMaster);
		// Loads each row's link by id.
		return getObjectsFromResults(statement, "OR:com.calrinor.wc.specification.FlexSpecToSeasonLink:", "FLEXSPECTOSEASONLINK.IDA2A2");
	}

	/**
	 * Loads the spec to spec links for a given spec.
	 */
	public static Collection findSpecToSpecLinks(FlexSpecification spec) throws WTException{
		// The spec goes into the parent argument, so the result lists links in which this spec is
		// the parent (roleB).
		PreparedQueryStatement statement = findSpecToSpecLinksQuery(null, spec);
		return runDirectQuery(statement).getResults();
	}

	public static Collection<FlexObject> specSeasonUsed(FlexSpecMaster specMaster) throws WTException {
		// Starts from all season links of the spec and adds the latest season iteration for each,
		// with its name column from the root Season type.
		PreparedQueryStatement statement = findSpecToSeasonLinksQuery(specMaster, null);
		FlexType seasonType = FlexTypeCache.getFlexTypeRoot("Season");
		statement.appendFromTable("LatestIterLCSSeason", "LCSSeason");
		statement.appendSelectColumn(new QueryColumn(LCSSeason.class, "iterationInfo.branchId"));
		statement.appendSelectColumn(new QueryColumn(LCSSeason.class, "thePersistInfo.theObjectIdentifier.id"));

		statement.appendSelectColumn(new QueryColumn(LCSSeason.class, seasonType.getAttribute("seasonName").getColumnDescriptorName()));
		// The season iteration's master is joined to the link's roleB season master.
		statement.appendJoin(new QueryColumn(LCSSeason.class, "masterReference.key.id"), new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"));

		FlexTypeGenerator flexg = new FlexTypeGenerator();
		FlexType flexType = FlexTypeCache.getFlexTypeFromPath("Season");
		// Adds type criteria for the Season type with an empty alias.
		statement = flexg.addFlexTypeCriteria( statement, flexType, "");

		logger.debug(statement);

		// Returns one row per linked season.
		return runDirectQuery(statement).getResults();

	}

	public static Collection specSeasonUsedReport(FlexSpecMaster specMaster) throws WTException{
		// Same season lookup as specSeasonUsed, but on the unaliased LatestIterLCSSeason view with
		// its raw name column and no type criteria.
		PreparedQueryStatement statement = findSpecToSeasonLinksQuery(specMaster, null);
		statement.appendFromTable("LatestIterLCSSeason");

		FlexType seasonType = FlexTypeCache.getFlexTypeRoot("Season");
		FlexTypeAttribute att = seasonType.getAttribute("seasonName");

		statement.appendSelectColumn(new QueryColumn("LatestIterLCSSeason", att.getColumnName()));
		statement.appendSelectColumn(new QueryColumn("LatestIterLCSSeason", LCSSeason.class, "iterationInfo.branchId"));
	    // Joins the season view's master to the link's roleB.
	    statement.appendJoin(new QueryColumn("LatestIterLCSSeason", LCSSeason.class, "masterReference.key.id"), new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"));

	    logger.debug(statement);

	    return runDirectQuery(statement).getResults();
	}


	public static SearchResults findExistingSpecs( WTObject owner, LCSSeason season, WTObject source) throws WTException {
		// Runs the query built by findExistingSpecsQuery.
		PreparedQueryStatement statement = findExistingSpecsQuery( owner, season, source);
		return runDirectQuery(statement);
	}

	public static PreparedQueryStatement findExistingSpecsQuery(WTObject owner, LCSSeason season, WTObject source ) throws WTException {

		// The owner must be RevisionControlled, since it is cast to that type to reach its master;
		// the master's numeric id is what specOwnerReference stores.
		String prodMasterId =  FormatHelper.getNumericObjectIdFromObject((WTObject) ((RevisionControlled)owner).getMaster());

		// Lists latest spec iterations owned by the product, with their master and source. Source
		// and season are optional filters: season alone adds a spec-to-season join, source alone
		// adds a source condition, and both add both.
		PreparedQueryStatement statement = new PreparedQueryStatement();

		statement.appendFromTable( FlexSpecification.class );
		statement.appendFromTable( FlexSpecMaster.class );
		statement.appendFromTable( LCSSourcingConfigMaster.class );

		statement.appendSelectColumn( new QueryColumn(FlexSpecification.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn(FlexSpecification.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn(FlexSpecification.class, "masterReference.key.id" ) );
		statement.appendSelectColumn( new QueryColumn(FlexSpecification.class, "state.state" ) );
		FlexType specType = FlexTypeCache.getFlexTypeRoot("Specification");
		statement.appendSelectColumn( new QueryColumn(FlexSpecification.class, specType.getAttribute("specName").getColumnDescriptorName() ) );

		statement.appendSelectColumn( new QueryColumn(FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn(LCSSourcingConfigMaster.class, "sourcingConfigName" ) );
		statement.appendSelectColumn( new QueryColumn(LCSSourcingConfigMaster.class, "thePersistInfo.theObjectIdentifier.id" ) );

		// Pairs each spec with its master.
		statement.appendJoin( new QueryColumn(FlexSpecification.class, "masterReference.key.id"), new QueryColumn(FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id"));
		// Joins the spec's source reference to the sourcing configuration master, so every row
		// carries a source name.
		statement.appendJoin( new QueryColumn(LCSSourcingConfigMaster.class, "thePersistInfo.theObjectIdentifier.id"), new QueryColumn(FlexSpecification.class, "specSourceReference.key.id"));

		statement.appendAndIfNeeded();
		// Latest iteration only.
		statement.appendCriteria( new Criteria(new QueryColumn(FlexSpecification.class, "iterationInfo.latest" ), "1", "=" ));

		statement.appendAndIfNeeded();
		// Binds the owner's master id.
		statement.appendCriteria(  new Criteria(new QueryColumn(FlexSpecification.class, "specOwnerReference.key.id" ), "?", "=" ),  Long.valueOf(prodMasterId));

		if ( source == null ){
			if ( season != null ){
				// With only a season, specs are kept when linked to that season's master.
				String seasonMasterId =  FormatHelper.getNumericObjectIdFromObject(season.getMaster());
				statement.appendFromTable( FlexSpecToSeasonLink.class );
				statement.appendJoin( new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"), new QueryColumn(FlexSpecification.class, "masterReference.key.id" ));
				statement.appendAndIfNeeded();
				statement.appendCriteria(  new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id" ), "?", "=" ),  Long.valueOf(seasonMasterId));
			}
		} else {

			if ( source instanceof RevisionControlled){
				// A versioned source is reduced to its master, because specSourceReference holds
				// the master id.
				source = (WTObject) ((RevisionControlled)source).getMaster();
			}

			String sourceId =  FormatHelper.getNumericObjectIdFromObject(source);

			if ( season == null ){
				statement.appendAndIfNeeded();
				// With only a source, specs are limited to that source.
				statement.appendCriteria(  new Criteria(new QueryColumn(FlexSpecification.class, "specSourceReference.key.id" ), "?", "=" ),  Long.valueOf(sourceId));
			} else {
				String seasonMasterId =  FormatHelper.getNumericObjectIdFromObject(season.getMaster());

				statement.appendAndIfNeeded();
				// With both, specs must match the source and be linked to the season.
				statement.appendCriteria(  new Criteria(new QueryColumn(FlexSpecification.class, "specSourceReference.key.id" ), "?", "=" ),  Long.valueOf(sourceId));
				statement.appendFromTable( FlexSpecToSeasonLink.class );
				statement.appendJoin( new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"), new QueryColumn(FlexSpecification.class, "masterReference.key.id" ));
				statement.appendAndIfNeeded();
				statement.appendCriteria(  new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id" ), "?", "=" ),  Long.valueOf(seasonMasterId));
			}

		}
		// Orders by spec name.
		statement.appendSortBy( new QueryColumn(FlexSpecification.class, NAME_ATTRIBUTE), CASE_INSENSITIVE_SORT);


		logger.debug(statement);

		return statement;
	}

	public static PreparedQueryStatement findExistingSpecsWithSeasonLinksQuery(WTObject owner, LCSSeason season, WTObject source ) throws WTException {

		// Adds the spec-to-season link id to the existing-specs query.
		PreparedQueryStatement statement = findExistingSpecsQuery( owner, season, source );

		// The link table is joined only when a season is given, so the column is added only then.
		if ( season != null ){
			statement.appendSelectColumn( new QueryColumn(FlexSpecToSeasonLink.class, "thePersistInfo.theObjectIdentifier.id" ) );
		}

		logger.debug(statement);

		return statement;
	}

	public static Collection findComponentsLinks( LCSPartMaster product, LCSPartMaster linkedProduct ) throws WTException {
		// Loads each row's component link.
		PreparedQueryStatement statement = findComponentsLinksQuery(product, linkedProduct );
		return getObjectsFromResults(statement, "OR:com.calrinor.wc.specification.FlexSpecToComponentLink:", "FLEXSPECTOCOMPONENTLINK.IDA2A2");
	}

	public static PreparedQueryStatement findComponentsLinksQuery( LCSPartMaster product, LCSPartMaster linkedProduct ) throws WTException {

		// Lists component links of latest spec iterations, optionally limited to specs owned by
		// one product master and to links whose parent is another product master.
		PreparedQueryStatement statement = new PreparedQueryStatement();

		// The latest-iteration spec view is aliased FlexSpecification so class-based columns
		// resolve to it.
		statement.appendFromTable( "LatestIterFlexSpecification", "FlexSpecification");
		statement.appendFromTable( FlexSpecToComponentLink.class );

		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentReference.key.classname" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentReference.key.id" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "primaryComponent" ) );

		FlexType specType = FlexTypeCache.getFlexTypeRoot("Specification");
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, specType.getAttribute("specName").getColumnDescriptorName() ) );
		statement.appendSelectColumn( new QueryColumn( "FlexSpecification", "branchIditerationInfo" ) );

		// Joins each link to the spec whose master it references.
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"), new QueryColumn(FlexSpecification.class, "masterReference.key.id"));

		if ( product != null  ){
			String oid = FormatHelper.getNumericObjectIdFromObject(product);

			statement.appendAndIfNeeded();
			// The owner's numeric id is matched against specOwnerReference.
			statement.appendCriteria( new Criteria( new QueryColumn(FlexSpecification.class, "specOwnerReference.key.id" ), "?", "=" ), Long.valueOf(oid) );
		}

		if (linkedProduct != null){
			// componentParentId holds a full object id string, so the linked product is matched
			// with getObjectId rather than a numeric id.
			String loid = FormatHelper.getObjectId(linkedProduct);
			statement.appendAndIfNeeded();
			statement.appendCriteria( new Criteria( new QueryColumn(FlexSpecToComponentLink.class, "componentParentId" ), "?", "=" ), loid);
		}

		logger.debug(statement);

		return statement;
	}

	public static PreparedQueryStatement componentWhereUsedQuery(WTObject component) throws WTException {

		// Lists every place a component is used: one row per spec, with the spec's product, source
		// and, where present, season. Rows are ordered by product name, source name, spec name and
		// season name.
		String oid = FormatHelper.getNumericObjectIdFromObject(component);

		FlexType sourceType = FlexTypeCache.getFlexTypeRoot("Sourcing Configuration");
		FlexType prodType = FlexTypeCache.getFlexTypeRoot("Product");

		PreparedQueryStatement statement = new PreparedQueryStatement();
		// Views stand in for the latest spec, latest-iteration season link, product revision and
		// effective sourcing configuration.
		statement.appendFromTable("LatestIterFlexSpecification");
		statement.appendFromTable( FlexSpecToComponentLink.class );
		statement.appendFromTable( "SpecToLatestIterSeason" );
		statement.appendFromTable("prodarev", "LCSProduct");
		statement.appendFromTable("lcssourcingconfig_eff", "LCSSourcingConfig");

		statement.appendSelectColumn( new QueryColumn(FlexSpecToComponentLink.class, "componentParentId") );

		FlexTypeAttribute nameAtt = prodType.getAttribute("productName");
		String nameColumn = nameAtt.getColumnDescriptorName();

		statement.appendSelectColumn( new QueryColumn(LCSProduct.class, nameColumn) );
		statement.appendSelectColumn( new QueryColumn(LCSProduct.class, "iterationInfo.branchId") );
		statement.appendSelectColumn( new QueryColumn(LCSProduct.class, "masterReference.key.id") );
		// Sorts are appended in the order product, source, spec, season, so that is the row order.
		statement.appendSortBy( new QueryColumn(LCSProduct.class, nameColumn) );

		nameAtt = sourceType.getAttribute("name");
		// The same local is reused for the source name column.
		nameColumn = nameAtt.getColumnDescriptorName();

		statement.appendSelectColumn( new QueryColumn(LCSSourcingConfig.class, nameColumn) );
		statement.appendSelectColumn( new QueryColumn(LCSSourcingConfig.class, "iterationInfo.branchId") );
		statement.appendSelectColumn( new QueryColumn(LCSSourcingConfig.class, "masterReference.key.id") );
		statement.appendSortBy( new QueryColumn(LCSSourcingConfig.class, nameColumn) );

		// Spec name and branch id are read from the LatestIterFlexSpecification view, using the
		// root spec name column.
		statement.appendSelectColumn( new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, NAME_ATTRIBUTE) );
		statement.appendSelectColumn( new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, "iterationInfo.branchId") );
		statement.appendSortBy( new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, NAME_ATTRIBUTE) );

	    statement.appendSelectColumn( new QueryColumn("SpecToLatestIterSeason", "seasonName" ));
	    statement.appendSelectColumn( new QueryColumn("SpecToLatestIterSeason", "seasonBranchId" ));
	    // Season name is the last sort key.
	    statement.appendSortBy(new QueryColumn("SpecToLatestIterSeason", "seasonName"));

	    // Joins each link to the latest spec of the master it references.
	    statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),
	    						new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, "masterReference.key.id"));
		// The "(+)" makes the season side optional, so specs with no season link still appear with
		// empty season columns.
		statement.appendJoin( new QueryColumn("SpecToLatestIterSeason", FlexSpecToSeasonLink.class, "roleAObjectRef.key.id(+)"),
						        new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, "masterReference.key.id"));
		// Joins the spec's owner and source masters to the product and source views.
		statement.appendJoin( new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, "specOwnerReference.key.id"), new QueryColumn(LCSProduct.class, "masterReference.key.id"));
		statement.appendJoin( new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, "specSourceReference.key.id"), new QueryColumn(LCSSourcingConfig.class, "masterReference.key.id"));


		statement.appendAndIfNeeded();
		// Binds the component's numeric id to the link's component reference; for a versioned
		// component this must be the master.
		statement.appendCriteria( new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"), "?", "="), Long.valueOf(oid));

		ClientContext lcsContext = ClientContext.getContext();
		if(lcsContext.isVendor){
			// For vendor users the plugins may replace the statement under the
			// componentWhereUsedQuery event.
			statement = LCSQueryPluginManager.handleEvent("FlexSpecQuery.componentWhereUsedQuery", statement, null);
		}

		logger.debug(statement);

		return statement;
	}

	public static Collection componentWhereUsed(WTObject component) throws WTException{
		// Returns rows only.
		PreparedQueryStatement statement = componentWhereUsedQuery(component);
		return runDirectQuery(statement).getResults();
	}

	public static PreparedQueryStatement getImagePageSpecToComponentLinkQuery(LCSProduct product, LCSSourcingConfig source, FlexSpecification spec) throws WTException{
		 // Delegates without the extra images page type access criteria.
		 return getImagePageSpecToComponentLinkQuery(  product,   source,   spec, false);

	}

	/**
	 * 	Returns query statement which links a spec to image pages
	 *
	 * @param product      - the product we are looking for
	 * @param source       - the sourcing config we are looking for
	 * @param spec         the specification we are looking for
	 * @param filterAccess whether to add the images page type access criteria
	 * @return the query statement
	 */
	public static PreparedQueryStatement getImagePageSpecToComponentLinkQuery(LCSProduct product,
																			  LCSSourcingConfig source,
																			  FlexSpecification spec,
																			  boolean filterAccess) throws WTException
	{
		// Lists images page links, joining each link to the document master and to the document
		// iteration whose version equals the link's componentVersion. It also joins the latest
		// spec iteration whose version equals the link's specVersion. Only the most specific of
		// spec, source or product is applied as a filter, in that order. With none given, every
		// images page link is returned.
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable( FlexSpecToComponentLink.class );
		statement.appendFromTable( WTDocumentMaster.class );
		statement.appendFromTable( LCSDocument.class );
		statement.appendFromTable( "LatestIterFlexSpecification", "FlexSpecification" );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "specificationMasterReference.key.id" ));

		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentType" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentParentId" ) );

        // The document name column comes from the root Document type.
        String nameAtt = FlexTypeCache.getFlexTypeRoot("Document").getAttribute("name").getColumnDescriptorName();

		statement.appendSelectColumn( new QueryColumn( LCSDocument.class, nameAtt ) );
		statement.appendSelectColumn( new QueryColumn( LCSDocument.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( LCSDocument.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( LCSDocument.class, "thePersistInfo.theObjectIdentifier.classname" ) );
		// thumbnailLocation is returned with each document row.
		statement.appendSelectColumn( new QueryColumn( LCSDocument.class, "thumbnailLocation" ) );
		statement.appendSelectColumn( new QueryColumn( LCSDocument.class, "masterReference.key.id" ) );
		statement.appendSelectColumn( new QueryColumn( WTDocumentMaster.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( WTDocumentMaster.class, "thePersistInfo.theObjectIdentifier.classname" ) );

		nameAtt = FlexTypeCache.getFlexTypeRoot("Specification").getAttribute("specName").getColumnDescriptorName();

		statement.appendSelectColumn( new QueryColumn( com.calrinor.wc.specification.FlexSpecification.class, NAME_ATTRIBUTE ) );
		statement.appendSelectColumn( new QueryColumn( com.calrinor.wc.specification.FlexSpecification.class, "iterationInfo.branchId" ) );

        // spec to component link joins
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),
                              new QueryColumn(WTDocumentMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		// check for latest
		statement.appendJoin( new QueryColumn(LCSDocument.class, "masterReference.key.id"),
							  new QueryColumn(WTDocumentMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		// Matching the document version with the link's componentVersion ties each row to the
		// version the spec recorded.
		statement.appendJoin( new QueryColumn(LCSDocument.class, "versionInfo.identifier.versionId"),
                              new QueryColumn(FlexSpecToComponentLink.class, "componentVersion" ) );
		
		// The spec view is joined on the link's spec master.
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),
							  new QueryColumn(FlexSpecification.class, "masterReference.key.id" ) );

		// check for latest
		statement.appendJoin( new QueryColumn(FlexSpecification.class, "versionInfo.identifier.versionId"),
				new QueryColumn(FlexSpecToComponentLink.class, "specVersion"  ));

		// last iteration
		statement.appendAndIfNeeded();
		// Latest iteration of the linked document version only.
		statement.appendCriteria( new Criteria( new QueryColumn( LCSDocument.class, "iterationInfo.latest" ), "1",  "=" ) );

		statement.appendAndIfNeeded();
		// Excludes document working copies so checked-out pages appear once.
		statement.appendCriteria( new Criteria( new QueryColumn( LCSDocument.class, "checkoutInfo.state" ), "wrk",  "<>" ) );
		// if a spec is specified, add it to the query.
		if ( spec != null )
		{
            // A spec wins over source and product; only its master is bound, and the other two
            // arguments are ignored.
            String specMasterId = FormatHelper.getNumericFromReference( spec.getMasterReference() );
			// restrict to the target spec
            statement.appendAndIfNeeded();

			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecToComponentLink.class, "specificationMasterReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf( specMasterId ) );
		}
		else if ( source != null )
		{
            // With no spec, a source limits rows to specs whose source master matches.
            String sourceMasterId = FormatHelper.getNumericFromReference( source.getMasterReference() );
			// restrict to the specs of the source
            statement.appendAndIfNeeded();
			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecification.class, "specSourceReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf( sourceMasterId ) );
		}
		else if ( product != null )
		{
            // With neither, a product limits rows to specs it owns.
            String prodMasterId = FormatHelper.getNumericFromReference( product.getMasterReference() );
			// restrict to the specs of the owner product
            statement.appendAndIfNeeded();
			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecification.class, "specOwnerReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf( prodMasterId ) );
		}
		FlexTypeGenerator flexg = new FlexTypeGenerator();

		if( spec==null ){
			// Spec type criteria are added only when no spec was named, with an empty criteria
			// map.
			statement =  flexg.generateSearchCriteria( FlexTypeCache.getFlexTypeRoot("Specification"), statement , new HashMap());
		}

		// Images Page type criteria are always added, also with an empty map.
		statement =  flexg.generateSearchCriteria( FlexTypeCache.getFlexTypeFromPath("Document\\Images Page"), statement , new HashMap());
		
		// filterAccess adds addFlexTypeCriteria for the Images Page type through a separate
		// generator with no scope.
		if(filterAccess) {
			FlexTypeGenerator ftg = new FlexTypeGenerator();
			
			ftg.setScope(null);
			ftg.addFlexTypeCriteria(statement, FlexTypeCache.getFlexTypeFromPath("Document\\Images Page"), null);
		}

		return statement;
	}

	/**
	 * 	Returns query statement which links a spec to componentlink's
	 *
	 * @param product - the product we are looking for
	 * @param source  - the sourcing config we are looking for
	 * @param spec    the specification we are looking for
	 * @return the query statement
	 */
	public static PreparedQueryStatement getBOMSpecToComponentLinkQuery(LCSProduct product,
																				   LCSSourcingConfig source,
																				   FlexSpecification spec) throws WTException
	{
		// Same shape as the images page query, for BOM parts: link to BOM master (aliased
		// BOMMASTER), BOM iteration of the recorded version and latest spec of the recorded spec
		// version, filtered by the most specific of spec, source or product.
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable( FlexSpecToComponentLink.class );
		statement.appendFromTable( FlexBOMPartMaster.class, "BOMMASTER" );
		statement.appendFromTable( FlexBOMPart.class );
		statement.appendFromTable( "LatestIterFlexSpecification", "FlexSpecification" );

		// default from the spec to component link layout
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id" ) );

		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "specificationMasterReference.key.id" ));
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentType" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentParentId" ) );

        // The BOM name column comes from the root BOM type.
        String nameAtt = FlexTypeCache.getFlexTypeRoot("BOM").getAttribute("name").getColumnDescriptorName();
		// from BOM Part
		statement.appendSelectColumn( new QueryColumn( FlexBOMPart.class, nameAtt ) );
		statement.appendSelectColumn( new QueryColumn( FlexBOMPart.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( FlexBOMPart.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( FlexBOMPart.class, "thePersistInfo.theObjectIdentifier.classname" ) );
		// bomType is returned so callers can tell LABOR parts apart, as getComponentReport does.
		statement.appendSelectColumn( new QueryColumn( FlexBOMPart.class, "bomType" ) );

		// from BOM Part master
		statement.appendSelectColumn( new QueryColumn( "BOMMASTER", FlexBOMPartMaster.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( "BOMMASTER", FlexBOMPartMaster.class, "thePersistInfo.theObjectIdentifier.classname" ) );

		nameAtt = FlexTypeCache.getFlexTypeRoot("Specification").getAttribute("specName").getColumnDescriptorName();
		// from Spec Part
		statement.appendSelectColumn( new QueryColumn( com.calrinor.wc.specification.FlexSpecification.class, nameAtt ) );
		// The spec branch id is read by its raw view column name.
		statement.appendSelectColumn( new QueryColumn( "FlexSpecification", "branchIditerationInfo" ) );

		// spec to component link joins
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),
                              new QueryColumn("BOMMASTER", FlexBOMPartMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		// check for last iteration
		statement.appendJoin( new QueryColumn(FlexBOMPart.class, "masterReference.key.id"),
							  new QueryColumn("BOMMASTER", FlexBOMPartMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		// Ties the BOM iteration to the version the link recorded.
		statement.appendJoin( new QueryColumn(FlexBOMPart.class, "versionInfo.identifier.versionId"),
                              new QueryColumn(FlexSpecToComponentLink.class, "componentVersion" ) );

		// check for latest
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),
							  new QueryColumn(FlexSpecification.class, "masterReference.key.id" ) );

		// check for latest
		statement.appendJoin( new QueryColumn("FlexSpecification", "versionIdA2versionInfo"),
				new QueryColumn(FlexSpecToComponentLink.class, "specVersion"  ));

		// last iteration
		statement.appendAndIfNeeded();
		// Latest iteration of that BOM version only.
		statement.appendCriteria( new Criteria( new QueryColumn( FlexBOMPart.class, "iterationInfo.latest" ), "1",  "=" ) );

		statement.appendAndIfNeeded();
		// BOM working copies are excluded.
		statement.appendCriteria( new Criteria( new QueryColumn( FlexBOMPart.class, "checkoutInfo.state" ), "wrk",  "<>" ) );
		// if a spec is specified, add it to the query.
		if ( spec != null )
		{
            // Spec takes precedence over source and product, as in the images page query.
            String specMasterId = FormatHelper.getNumericFromReference( spec.getMasterReference() );
			// restrict to the target spec
            statement.appendAndIfNeeded();

			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecToComponentLink.class, "specificationMasterReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf( specMasterId ) );
		}
		else if ( source != null )
		{
            // Source filter, used only when no spec is given.
            String sourceMasterId = FormatHelper.getNumericFromReference( source.getMasterReference() );
			// restrict to the specs of the source
            statement.appendAndIfNeeded();
			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecification.class, "specSourceReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf( sourceMasterId ) );
		}
		else if ( product != null )
		{
            // Product filter, used only when neither spec nor source is given.
            String prodMasterId = FormatHelper.getNumericFromReference( product.getMasterReference() );
			// restrict to the specs of the owner product
            statement.appendAndIfNeeded();
			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecification.class, "specOwnerReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf( prodMasterId ) );
		}
		
		FlexTypeGenerator flexg = new FlexTypeGenerator();

		if( spec==null ){
			// Spec type criteria only when no spec is named.
			statement =  flexg.generateSearchCriteria( FlexTypeCache.getFlexTypeRoot("Specification"), statement , new HashMap());
		}

		// BOM criteria are generated under BOM_SCOPE.
		flexg.setScope( "BOM_SCOPE" );
		
		statement =  flexg.generateSearchCriteria( FlexTypeCache.getFlexTypeRoot("BOM"), statement , new HashMap());
		
		return statement;
	}

	/**
	 * 	Returns query statement which links a spec to componentlink's
	 *
	 * @param product - the product we are looking for
	 * @param source  - the sourcing config we are looking for
	 * @param spec    the specification we are looking for
	 * @return the query statement
	 */
	public static PreparedQueryStatement getMeasurementsSpecToComponentLinkQuery(LCSProduct product,
																				   LCSSourcingConfig source,
																				   FlexSpecification spec) throws WTException
	{
		// Delegates with no effective date, so measurements of any creation time qualify.
		return getMeasurementsSpecToComponentLinkQuery(product, source, spec, null );
	}

	/**
	 * 	Returns query statement which links a spec to componentlink's
	 *
	 * @param product       - the product we are looking for
	 * @param source        - the sourcing config we are looking for
	 * @param spec          the specification we are looking for
	 * @param effectiveDate if set, only measurements created on or before this date
	 * @return the query statement
	 */
	public static PreparedQueryStatement getMeasurementsSpecToComponentLinkQuery(LCSProduct product,
																				   LCSSourcingConfig source,
																				   FlexSpecification spec, Date effectiveDate) throws WTException
	{
		// Same shape as the BOM query for measurements. It also returns measurementsName, sizeRun
		// and sampleSize, and can keep only measurements created on or before a date.
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable( FlexSpecToComponentLink.class );
		statement.appendFromTable( LCSMeasurementsMaster.class );
		statement.appendFromTable( LCSMeasurements.class );
		statement.appendFromTable( "LatestIterFlexSpecification", "FlexSpecification" );

		// default from the spec to component link layout
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id" ) );

		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "specificationMasterReference.key.id" ));
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentType" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentParentId" ) );

        // Measurements name column from the root Measurements type.
        String nameAtt = FlexTypeCache.getFlexTypeRoot("Measurements").getAttribute("name").getColumnDescriptorName();
		// from Measurements
		statement.appendSelectColumn( new QueryColumn( LCSMeasurements.class, nameAtt ) );
		statement.appendSelectColumn( new QueryColumn( LCSMeasurements.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( LCSMeasurements.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( LCSMeasurements.class, "thePersistInfo.theObjectIdentifier.classname" ) );

		// from Measurements master
		statement.appendSelectColumn( new QueryColumn( LCSMeasurementsMaster.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( LCSMeasurementsMaster.class, "thePersistInfo.theObjectIdentifier.classname" ) );
		// measurementsName is read from the master.
		statement.appendSelectColumn( new QueryColumn( LCSMeasurementsMaster.class, "measurementsName" ));
		statement.appendSelectColumn( new QueryColumn( LCSMeasurements.class, "sizeRun" ) );
		statement.appendSelectColumn( new QueryColumn( LCSMeasurements.class, "sampleSize" ) );

		nameAtt = FlexTypeCache.getFlexTypeRoot("Specification").getAttribute("specName").getColumnDescriptorName();
		// from Spec
		statement.appendSelectColumn( new QueryColumn( com.calrinor.wc.specification.FlexSpecification.class, nameAtt ) );
		statement.appendSelectColumn( new QueryColumn( "FlexSpecification", "branchIditerationInfo" ) );

		// spec to component link joins
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),
							  new QueryColumn(LCSMeasurementsMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		// check for last iteration
		statement.appendJoin( new QueryColumn(LCSMeasurements.class, "masterReference.key.id"),
							  new QueryColumn(LCSMeasurementsMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		// Ties the measurements iteration to the version recorded on the link.
		statement.appendJoin( new QueryColumn(LCSMeasurements.class, "versionInfo.identifier.versionId"),
							  new QueryColumn(FlexSpecToComponentLink.class, "componentVersion" ) );

		// check for latest
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),
							  new QueryColumn(FlexSpecification.class, "masterReference.key.id" ) );

		// check for latest
		statement.appendJoin( new QueryColumn("FlexSpecification", "versionIdA2versionInfo"),
							  new QueryColumn(FlexSpecToComponentLink.class, "specVersion"  ) );


		statement.appendAndIfNeeded();
		// Latest iteration of that version only.
		statement.appendCriteria( new Criteria( new QueryColumn( LCSMeasurements.class, "iterationInfo.latest" ), "1",  "=" ) );

		statement.appendAndIfNeeded();
		// Excludes measurements working copies.
		statement.appendCriteria( new Criteria( new QueryColumn( LCSMeasurements.class, "checkoutInfo.state" ), "wrk",  "<>" ) );
		// if a spec is specified, add it to the query.
		if ( spec != null )
		{
            // Spec, then source, then product, with only the first non-null one applied.
            String specMasterId = FormatHelper.getNumericFromReference( spec.getMasterReference() );
			// restrict to the target spec
            statement.appendAndIfNeeded();

			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecToComponentLink.class, "specificationMasterReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf( specMasterId ) );
		}
		else if ( source != null )
		{
            String sourceMasterId = FormatHelper.getNumericFromReference( source.getMasterReference() );
			// restrict to the specs of the source
            statement.appendAndIfNeeded();
			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecification.class, "specSourceReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf( sourceMasterId ) );
		}
		else if ( product != null )
		{
			// restrict to the specs of the owner product
            String prodMasterId = FormatHelper.getNumericFromReference( product.getMasterReference() );
            // Product filter, used only without spec or source.
            statement.appendAndIfNeeded();
			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecification.class, "specOwnerReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf( prodMasterId ) );
		}
		
		// only measurements created on or before the effective date
		if( effectiveDate != null ){
			statement.appendAndIfNeeded();
			// The effective date is bound against the creation stamp with "<="; for example a date
			// at the end of a day keeps measurements created that day.
			statement.appendCriteria( new Criteria( new QueryColumn( LCSMeasurements.class, "thePersistInfo.createStamp" ),
					"?", "<=" ),effectiveDate );
		}
		
		FlexTypeGenerator flexg = new FlexTypeGenerator();

		if( spec==null ){
			// Spec type criteria when no spec is named.
			statement =  flexg.generateSearchCriteria( FlexTypeCache.getFlexTypeRoot("Specification"), statement , new HashMap());
		}

		// Measurements criteria use PRODUCT_SCOPE.
		flexg.setScope( "PRODUCT_SCOPE" );
		statement =  flexg.generateSearchCriteria( FlexTypeCache.getFlexTypeRoot("Measurements"), statement , new HashMap());
		
		return statement;
	}
	
	/**
	 * 	Returns query statement which links a spec to componentlink's
	 *
	 * @param product - the product we are looking for
	 * @param source  - the sourcing config we are looking for
	 * @param spec    the specification we are looking for
	 * @return the query statement
	 */
	public static PreparedQueryStatement getConstructionSpecToComponentLinkQuery(LCSProduct product,
																				   LCSSourcingConfig source,
																				   FlexSpecification spec) throws WTException
	{
		// Same shape as the BOM query for construction info.
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable( FlexSpecToComponentLink.class );
		statement.appendFromTable( LCSConstructionInfoMaster.class );
		statement.appendFromTable( LCSConstructionInfo.class );
		statement.appendFromTable( "LatestIterFlexSpecification", "FlexSpecification" );

		// default from the spec to component link layout
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id" ) );
		
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "specificationMasterReference.key.id" ));
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentType" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentParentId" ) );

        // Construction name column from the root Construction type.
        String nameAtt = FlexTypeCache.getFlexTypeRoot("Construction").getAttribute("name").getColumnDescriptorName();
		// from Construction
		statement.appendSelectColumn( new QueryColumn( LCSConstructionInfo.class, nameAtt ) );
		statement.appendSelectColumn( new QueryColumn( LCSConstructionInfo.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( LCSConstructionInfo.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( LCSConstructionInfo.class, "thePersistInfo.theObjectIdentifier.classname" ) );

		// from Construction master
		statement.appendSelectColumn( new QueryColumn( LCSConstructionInfoMaster.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( LCSConstructionInfoMaster.class, "thePersistInfo.theObjectIdentifier.classname" ) );

        nameAtt = FlexTypeCache.getFlexTypeRoot("Specification").getAttribute("specName").getColumnDescriptorName();

		// from Spec Part
		statement.appendSelectColumn( new QueryColumn( com.calrinor.wc.specification.FlexSpecification.class, nameAtt ) );
		statement.appendSelectColumn( new QueryColumn( "FlexSpecification", "branchIditerationInfo" ) );

		// spec to component link joins
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),
							  new QueryColumn(LCSConstructionInfoMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		// check for last iteration
		statement.appendJoin( new QueryColumn(LCSConstructionInfo.class, "masterReference.key.id"),
							  new QueryColumn(LCSConstructionInfoMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		// Ties the construction iteration to the version recorded on the link.
		statement.appendJoin( new QueryColumn(LCSConstructionInfo.class, "versionInfo.identifier.versionId"),
							  new QueryColumn(FlexSpecToComponentLink.class, "componentVersion" ) );

		// check for latest
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),
							  new QueryColumn(FlexSpecification.class, "masterReference.key.id" ) );

		// check for latest
		statement.appendJoin( new QueryColumn("FlexSpecification", "versionIdA2versionInfo"),
							  new QueryColumn(FlexSpecToComponentLink.class, "specVersion"  ) );


		statement.appendAndIfNeeded();
		// Latest iteration only.
		statement.appendCriteria( new Criteria( new QueryColumn( LCSConstructionInfo.class, "iterationInfo.latest" ), "1",  "=" ) );

		statement.appendAndIfNeeded();
		// Excludes construction working copies.
		statement.appendCriteria( new Criteria( new QueryColumn( LCSConstructionInfo.class, "checkoutInfo.state" ), "wrk",  "<>" ) );
		// if a spec is specified, add it to the query.
		if ( spec != null )
		{
            // Spec, then source, then product, with only the first non-null one applied.
            String specMasterId = FormatHelper.getNumericFromReference( spec.getMasterReference() );
			// restrict to the target spec
            statement.appendAndIfNeeded();

			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecToComponentLink.class, "specificationMasterReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf( specMasterId ) );
		}
		else if ( source != null )
		{
            String sourceMasterId = FormatHelper.getNumericFromReference( source.getMasterReference() );
			// restrict to the specs of the source
            statement.appendAndIfNeeded();
			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecification.class, "specSourceReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf( sourceMasterId ) );
		}
		else if ( product != null )
		{
			// restrict to the specs of the product
            String prodMasterId = FormatHelper.getNumericFromReference(product.getMasterReference());
            // Product filter, used only without spec or source.
            statement.appendAndIfNeeded();
			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecification.class, "specOwnerReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf(prodMasterId)  );
		}
		
		FlexTypeGenerator flexg = new FlexTypeGenerator();

		if( spec==null ){
			// Spec type criteria when no spec is named.
			statement =  flexg.generateSearchCriteria( FlexTypeCache.getFlexTypeRoot("Specification"), statement , new HashMap());
		}

		// Construction criteria use the PRODUCT scope.
		flexg.setScope( "PRODUCT" );
		
		statement =  flexg.generateSearchCriteria( FlexTypeCache.getFlexTypeRoot("Construction"), statement , new HashMap());

		return statement;
	}

	/**
	 * Joins in the spec to the season. Table is called SpecToLatestIterSeason
	 * @throws WTException
	 **/
	private static void joinToSeason(PreparedQueryStatement statement, LCSSeason season) throws WTException {
		// Adds the season columns of SpecToLatestIterSeason to a component link query that already
		// has the FlexSpecification alias.
		String seasonMasterId = null;
		if(season != null) {
			seasonMasterId = FormatHelper.getNumericFromReference(season.getMasterReference());
		}

		statement.appendFromTable("SpecToLatestIterSeason");
		statement.appendSelectColumn(new QueryColumn("SpecToLatestIterSeason", "seasonName"));
		statement.appendSelectColumn(new QueryColumn("SpecToLatestIterSeason", "seasonBranchId"));
		statement.appendSelectColumn(new QueryColumn("SpecToLatestIterSeason", "idA2A2"));

		// With a season, the join is inner and the link's season master is bound, so only specs in
		// that season remain. Without one, the "(+)" outer join keeps specs with no season link,
		// their season columns left empty.
		if(FormatHelper.hasContent(seasonMasterId)) {
			statement.appendJoin(new QueryColumn("SpecToLatestIterSeason", FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"), new QueryColumn(FlexSpecification.class, "masterReference.key.id"));
			statement.appendAndIfNeeded();
			statement.appendCriteria(new Criteria(new QueryColumn("SpecToLatestIterSeason", FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"), "?", "="), Long.valueOf(seasonMasterId));
		}else {
			statement.appendJoin(new QueryColumn("SpecToLatestIterSeason", FlexSpecToSeasonLink.class, "roleAObjectRef.key.id(+)"), new QueryColumn(FlexSpecification.class, "masterReference.key.id"));
		}
	}

	/**
	 * Returns the FlexObject Collection against tables SpeclessImagePage, SpeclessBOM, SpeclessConstructionInfo and SpeclessMeasurements
	 * . Collection is unioned with standard spec/component query for easy reporting.
	 * @throws WTException
	 **/
	public static Collection getSpeclessComponents(LCSProduct product) throws WTException{
		//Labels
		String imageLabel = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.DocumentRB", "imagePage_PG_HEAD",RB.objA );
		// Runs four queries on the Specless views for the product's components of each kind. Each
		// result set is merged into one list through unionFlexObjects, with unionMap naming the
		// source columns and constantMap the fixed values. Both maps are reused and overwritten
		// per kind, so each union sees only the current kind's names and constants.
		String bomLabel = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexBOMRB", "bomColumnLabel",RB.objA );
		String constLabel = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.SpecificationRB", "construction_HEAD",RB.objA );
		String measLabel = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.SpecificationRB", "measurements_HEAD",RB.objA );

		// Numeric master id for the BOM, measurements and construction views, which filter on
		// prodMasterId.
		String masterId = FormatHelper.getNumericFromReference(product.getMasterReference());
		// Full object id of the master, which the images page view's ownerReference column is
		// compared with.
		String masterIdFull = FormatHelper.getObjectId(product.getMaster());
		Collection results = new ArrayList();
		HashMap<String, String> unionMap = new HashMap<String, String>();
		HashMap<String, Object> constantMap = new HashMap<String, Object>();

		//images
		PreparedQueryStatement statement = new PreparedQueryStatement();
		FlexTypeGenerator flexg = new FlexTypeGenerator();
		FlexType ipType = FlexTypeCache.getFlexTypeFromPath("Document\\Images Page");
		FlexTypeAttribute owneratt = ipType.getAttribute("ownerReference");
		statement.appendFromTable("SpeclessImagePage", "LCSDocument");
		statement.appendSelectColumn(new QueryColumn("LCSDocument", "branchIditerationInfo"));

		FlexType document = FlexTypeCache.getFlexTypeRoot("Document");
		FlexTypeAttribute documentName = document.getAttribute("name");
		String nameAtt =	documentName.getColumnDescriptorName();
		statement.appendSelectColumn(new QueryColumn(LCSDocument.class, nameAtt));
		// The images page owner column is compared with the full master id string.
		statement.appendCriteria(new Criteria(new QueryColumn("LCSDocument", owneratt.getColumnName()), "?", "="), masterIdFull);
		// Images Page type criteria with an empty map.
		statement = flexg.generateSearchCriteria(FlexTypeCache.getFlexTypeFromPath("Document\\Images Page"), statement, new HashMap());
		Collection qr =	runDirectQuery(statement).getResults();
		// Maps the document name and branch id onto COMPONENTNAME and COMPONENTID for the merged
		// rows.
		unionMap.put("COMPONENTNAME", "LCSDOCUMENT."+documentName.getColumnName().toUpperCase());
		unionMap.put("COMPONENTID", "LCSDOCUMENT.BRANCHIDITERATIONINFO");
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.document.LCSDocument:");
		constantMap.put("COMPONENTTYPE", imageLabel);
		constantMap.put("VIEWLINK", "viewImagePage");
		// Adds the image rows to results with the images page class, label and view script.
		FlexObjectUtil.unionFlexObjects(qr, results, unionMap, constantMap);

		//BOM
		statement = new PreparedQueryStatement();
		statement.appendFromTable("SpeclessBOM", "FlexBOMPart");
		statement.appendSelectColumn(new QueryColumn("FlexBOMPart", "branchId"));
		statement.appendSelectColumn(new QueryColumn("FlexBOMPart", "name"));
		// The BOM view is filtered on the product master's numeric id.
		statement.appendCriteria(new Criteria(new QueryColumn("FlexBOMPart", "prodMasterId"), "?", "="), Long.valueOf(masterId));

		// The generator keeps its scope between calls, so BOM_SCOPE is set here and replaced
		// before each later kind.
		flexg.setScope("BOM_SCOPE");
		statement = flexg.generateSearchCriteria(FlexTypeCache.getFlexTypeRoot("BOM"), statement, new HashMap());
		qr =	runDirectQuery(statement).getResults();
		unionMap.put("COMPONENTNAME", "FLEXBOMPART.NAME");
		unionMap.put("COMPONENTID", "FLEXBOMPART.BRANCHID");
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.flexbom.FlexBOMPart:");
		constantMap.put("COMPONENTTYPE", bomLabel);
		constantMap.put("VIEWLINK", "viewBOM");
		// BOM rows are appended after the image rows.
		FlexObjectUtil.unionFlexObjects(qr, results, unionMap, constantMap);

		//Measurements
		statement = new PreparedQueryStatement();
		statement.appendFromTable("SpeclessMeasurements", "LCSMeasurements");
		statement.appendSelectColumn(new QueryColumn("LCSMeasurements", "branchId"));
		statement.appendSelectColumn(new QueryColumn("LCSMeasurements", "name"));
		// Measurements filtered by product master id.
		statement.appendCriteria(new Criteria(new QueryColumn("LCSMeasurements", "prodMasterId"), "?", "="), Long.valueOf(masterId));
		flexg.setScope("PRODUCT_SCOPE");
		statement = flexg.generateSearchCriteria(FlexTypeCache.getFlexTypeRoot("Measurements"), statement, new HashMap());
		qr =	runDirectQuery(statement).getResults();
		unionMap.put("COMPONENTNAME", "LCSMEASUREMENTS.NAME");
		unionMap.put("COMPONENTID", "LCSMEASUREMENTS.BRANCHID");
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.measurements.LCSMeasurements:");
		constantMap.put("COMPONENTTYPE", measLabel);
		constantMap.put("VIEWLINK", "viewMeasurement");
		// Measurements rows follow the BOM rows.
		FlexObjectUtil.unionFlexObjects(qr, results, unionMap, constantMap);

		//Construction
		statement = new PreparedQueryStatement();
		statement.appendFromTable("SpeclessConstructionInfo", "LCSConstructionInfo");
		statement.appendSelectColumn(new QueryColumn("LCSConstructionInfo", "branchId"));
		statement.appendSelectColumn(new QueryColumn("LCSConstructionInfo", "name"));
		// Construction filtered by product master id.
		statement.appendCriteria(new Criteria(new QueryColumn("LCSConstructionInfo", "prodMasterId"), "?", "="), Long.valueOf(masterId));
		flexg.setScope("PRODUCT");
		statement = flexg.generateSearchCriteria(FlexTypeCache.getFlexTypeRoot("Construction"), statement, new HashMap());
		qr =	runDirectQuery(statement).getResults();
		unionMap.put("COMPONENTNAME", "LCSCONSTRUCTIONINFO.NAME");
		unionMap.put("COMPONENTID", "LCSCONSTRUCTIONINFO.BRANCHID");
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.construction.LCSConstructionInfo:");
		constantMap.put("COMPONENTTYPE", constLabel);
		constantMap.put("VIEWLINK", "viewConstruction");
		// Construction rows come last.
		FlexObjectUtil.unionFlexObjects(qr, results, unionMap, constantMap);

		return results;
	}
	/**
	 * Returns labeled data for reporting on spec/components. Goes against tables
	 * for documents, BOM, measurements and construction. Unions all results together.
	 * @throws WTException
	 **/
	public static Collection getComponentReport(LCSProduct product, LCSSourcingConfig source, FlexSpecification spec, LCSSeason season) throws WTException{
		// Reports all components, with neither parent filter applied.
		return FlexSpecQuery.getComponentReport(product, source, spec, season, false, false);
	}
	// Runs the images page, BOM, measurements and construction link queries, each joined to
	// seasons and optionally limited by parent. It merges their rows into one list with shared
	// SPEC and SEASON keys plus per-kind names and labels. LABOR BOMs are split out and labelled
	// as BOLs. With no source and no spec, and unless only other-product components are asked for,
	// the product's components not linked to any spec are appended.
	public static Collection getComponentReport(LCSProduct product, LCSSourcingConfig source, FlexSpecification spec, LCSSeason season, boolean onlyMyComponents, boolean onlyOtherProductComponents) throws WTException{
		//Labels
		String imageLabel = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.DocumentRB", "imagePage_PG_HEAD",RB.objA );
		String bomLabel = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexBOMRB", "bomColumnLabel",RB.objA );
		String bolLabel = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexBOMRB", "bolShort_LBL",RB.objA );

		String constLabel = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.SpecificationRB", "construction_HEAD",RB.objA );
		String measLabel = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.SpecificationRB", "measurements_HEAD",RB.objA );

		Collection results = new ArrayList();
		HashMap<String, String> unionMap = new HashMap<String, String>();
		HashMap<String, Object> constantMap = new HashMap<String, Object>();

		//Add spec/season information standard
		FlexType specificationType = FlexTypeCache.getFlexTypeRoot("Specification");
		FlexTypeAttribute specificationName = specificationType.getAttribute("specName");
		// These spec and season mappings stay in unionMap for all four kinds, so every merged row
		// carries spec and season ids and names.
		unionMap.put("SPECID", "FLEXSPECIFICATION.BRANCHIDITERATIONINFO");
		unionMap.put("SPECNAME", "FLEXSPECIFICATION."+specificationName.getColumnName().toUpperCase());
		unionMap.put("SEASONID", "SPECTOLATESTITERSEASON.SEASONBRANCHID");
		unionMap.put("SEASONAME", "SPECTOLATESTITERSEASON.SEASONNAME");
		unionMap.put("SPECSEASONID", "SPECTOLATESTITERSEASON.IDA2A2");
		
		//Fetch documents
		PreparedQueryStatement imagePagesStatement = FlexSpecQuery.getImagePageSpecToComponentLinkQuery(product, source, spec);
		// Adds season columns, outer-joined when season is null, so spec rows without a season
		// stay in the report.
		joinToSeason(imagePagesStatement, season);
		logger.debug("Doc Statement:");
		logger.debug(imagePagesStatement);
		// onlyMyComponents keeps links with no componentParentId and is checked first, so it wins
		// when both flags are true; onlyOtherProductComponents keeps links that have one.
		if(onlyMyComponents) {
			imagePagesStatement.appendAndIfNeeded();
			imagePagesStatement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentParentId"), "", "IS NULL"));	
		} else if (onlyOtherProductComponents) {
			imagePagesStatement.appendAndIfNeeded();
			imagePagesStatement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentParentId"), "", "IS NOT NULL"));
		}
		Collection imageResults =	runDirectQuery(imagePagesStatement).getResults();
		FlexType documentType = FlexTypeCache.getFlexTypeRoot("Document");
		FlexTypeAttribute documentName = documentType.getAttribute("name");
		unionMap.put("COMPONENTNAME", "LCSDOCUMENT."+documentName.getColumnName().toUpperCase());
		unionMap.put("COMPONENTID", "LCSDOCUMENT.BRANCHIDITERATIONINFO");
		// The COMPONENTPARENTID mapping set here stays in unionMap, so the BOM rows merged later
		// also carry it.
		unionMap.put("COMPONENTPARENTID", "FLEXSPECTOCOMPONENTLINK.COMPONENTPARENTID");
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.document.LCSDocument:");
		constantMap.put("COMPONENTTYPE", imageLabel);
		constantMap.put("VIEWLINK", "viewImagePage");

		FlexObjectUtil.unionFlexObjects(imageResults, results, unionMap, constantMap);

		//Fetch BOMS
		PreparedQueryStatement bomStatement = FlexSpecQuery.getBOMSpecToComponentLinkQuery(product, source, spec);
		joinToSeason(bomStatement, season);
		logger.debug("BOM Statement:");
		logger.debug(bomStatement);
		if(onlyMyComponents)  {
			bomStatement.appendAndIfNeeded();
			bomStatement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentParentId"), "", "IS NULL"));	
		}  else if (onlyOtherProductComponents) {
			bomStatement.appendAndIfNeeded();
			bomStatement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentParentId"), "", "IS NOT NULL"));
		}
		Collection bomResults = 	runDirectQuery(bomStatement).getResults();
		Collection<FlexObject> bolResults = new ArrayList<FlexObject>();
    	// LABOR BOM rows are moved out through the iterator's remove. For example, three BOM rows
    	// with one LABOR row leave two BOM rows and one BOL row.
    	for (Iterator i = bomResults.iterator(); i.hasNext();) {
			FlexObject obj = (FlexObject) i.next();
			if("LABOR".equals(obj.get("FLEXBOMPART.BOMTYPE"))){
				bolResults.add(obj);
				i.remove();
			}
		}

		FlexType bomType = FlexTypeCache.getFlexTypeRoot("BOM");
		FlexTypeAttribute bomName = bomType.getAttribute("name");
		unionMap.put("COMPONENTNAME", "FLEXBOMPART."+bomName.getColumnName().toUpperCase());
		unionMap.put("COMPONENTID", "FLEXBOMPART.BRANCHIDITERATIONINFO");
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.flexbom.FlexBOMPart:");
		constantMap.put("COMPONENTTYPE", bomLabel);
		constantMap.put("VIEWLINK", "viewBOM");

		FlexObjectUtil.unionFlexObjects(bomResults, results, unionMap, constantMap);
		// The BOL rows reuse the BOM column mappings and class, with only the view script and type
		// label changed.
		constantMap.put("VIEWLINK", "viewBOL");
		constantMap.put("COMPONENTTYPE", bolLabel);
		FlexObjectUtil.unionFlexObjects(bolResults, results, unionMap, constantMap);

		//Fetch Measurements
		PreparedQueryStatement meaStatement = FlexSpecQuery.getMeasurementsSpecToComponentLinkQuery(product, source, spec);
		// Season columns for measurements, as for the other kinds.
		joinToSeason(meaStatement, season);
		logger.debug("Measurements Statement:");
		logger.debug(meaStatement);
		if(onlyMyComponents)  {
			meaStatement.appendAndIfNeeded();
			meaStatement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentParentId"), "", "IS NULL"));	
		} else if (onlyOtherProductComponents) {
			meaStatement.appendAndIfNeeded();
			meaStatement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentParentId"), "", "IS NOT NULL"));
		}
		Collection meaResults = runDirectQuery(meaStatement).getResults();
		FlexType measurementType = FlexTypeCache.getFlexTypeRoot("Measurements");
		FlexTypeAttribute measurementName = measurementType.getAttribute("name");
		unionMap.put("COMPONENTNAME", "LCSMEASUREMENTS."+measurementName.getColumnName().toUpperCase());
		unionMap.put("COMPONENTID", "LCSMEASUREMENTS.BRANCHIDITERATIONINFO");
		// Measurements rows also take COMPONENTPARENTID from the link.
		unionMap.put("COMPONENTPARENTID", "FLEXSPECTOCOMPONENTLINK.COMPONENTPARENTID");
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.measurements.LCSMeasurements:");
		constantMap.put("COMPONENTTYPE", measLabel);
		constantMap.put("VIEWLINK", "viewMeasurement");

		FlexObjectUtil.unionFlexObjects(meaResults, results, unionMap, constantMap);

		//Fetch Construction Info
		PreparedQueryStatement conStatement = FlexSpecQuery.getConstructionSpecToComponentLinkQuery(product, source, spec);
		// Season columns for construction rows.
		joinToSeason(conStatement, season);
		logger.debug("Construction Statement:");
		logger.debug(conStatement);
		if(onlyMyComponents)  {
			conStatement.appendAndIfNeeded();
			conStatement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentParentId"), "", "IS NULL"));	
		} else if (onlyOtherProductComponents) {
			conStatement.appendAndIfNeeded();
			conStatement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentParentId"), "", "IS NOT NULL"));
		}
		Collection conResults = runDirectQuery(conStatement).getResults();
		FlexType constructionType = FlexTypeCache.getFlexTypeRoot("Construction");
		FlexTypeAttribute constructionName = constructionType.getAttribute("name");
		unionMap.put("COMPONENTNAME", "LCSCONSTRUCTIONINFO."+constructionName.getColumnName().toUpperCase());
		unionMap.put("COMPONENTID", "LCSCONSTRUCTIONINFO.BRANCHIDITERATIONINFO");
		unionMap.put("COMPONENTPARENTID", "FLEXSPECTOCOMPONENTLINK.COMPONENTPARENTID");
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.construction.LCSConstructionInfo:");
		constantMap.put("COMPONENTTYPE", constLabel);
		constantMap.put("VIEWLINK", "viewConstruction");

		// Construction rows are merged last among the linked components.
		FlexObjectUtil.unionFlexObjects(conResults, results, unionMap, constantMap);

		// union in components not linked to any spec
		if (!onlyOtherProductComponents && source == null && spec == null)
		{
			results.addAll(getSpeclessComponents(product));
		}
		return results;
	}

	/**
	 * Returns the spec-to-component link query for the given component type,
	 * joined to the season when one is given.
	 * @throws WTException
	 **/
	public static PreparedQueryStatement getSpecToComponentQuery(LCSProduct product, LCSSourcingConfig config, FlexSpecification spec, LCSSeason season, String componentType) throws WTException{
		PreparedQueryStatement statement = null;

		// Picks the component query by a case-insensitive type name: CONSTRUCTION, MEASUREMENTS,
		// IMAGES or BOM. Any other value logs a debug line and leaves statement null, which is
		// what is returned when no season is given.
		if("CONSTRUCTION".equalsIgnoreCase(componentType))
			statement = FlexSpecQuery.getConstructionSpecToComponentLinkQuery(product, config, spec);

		else if("MEASUREMENTS".equalsIgnoreCase(componentType))
			statement =	FlexSpecQuery.getMeasurementsSpecToComponentLinkQuery(product, config, spec);

		else if("IMAGES".equalsIgnoreCase(componentType))
			statement =	FlexSpecQuery.getImagePageSpecToComponentLinkQuery(product, config, spec);

		else if("BOM".equalsIgnoreCase(componentType))
			statement =	FlexSpecQuery.getBOMSpecToComponentLinkQuery(product, config, spec);

		else LCSLog.debug("Should not use this API without a componentType: FlexSpecQuery.getSpecToComponentQuery");

		// A season adds the inner season join that filters on that season's master.
		if(season != null)
			FlexSpecQuery.joinToSeason(statement, season);

		return statement;

	}

	public static Collection getSpecPossibleParentSpecs(FlexSpecification spec) throws WTException{
		// Uses the spec's owner as the product whose possible parent specs are listed.
		return FlexSpecQuery.getProdPossibleParentSpecs(spec.getSpecOwner());
	}

	public static Collection getProdPossibleParentSpecs(SpecOwner productMaster) throws WTException{
		PreparedQueryStatement statement = FlexSpecQuery.getProdPossibleParentSpecsQuery(productMaster);
		// Returns the raw rows of the query.
		Collection results =	runDirectQuery(statement).getResults();

		return results;
	}

	public static PreparedQueryStatement getProdPossibleParentSpecsQuery(SpecOwner productMaster) throws WTException{
		PreparedQueryStatement statement;

		// Starts from the linked-products statement for the owner. The joins below refer to its
		// PARENTPRODUCT alias, so that statement must provide it.
		statement = LCSProductQuery.getLinkedProductsQuery(FormatHelper.getObjectId((WTObject)productMaster), false, true, null);

		// Adds the latest spec view and effective sourcing configuration view under their class
		// aliases.
		statement.appendFromTable("LatestIterFlexSpecification", "FlexSpecification");
		statement.appendFromTable("lcssourcingconfig_eff", "LCSSourcingConfig");

		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, NAME_ATTRIBUTE));
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "thePersistInfo.theObjectIdentifier.id"));
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "iterationInfo.branchId"));
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "masterReference.key.id"));

		FlexType sourceType = FlexTypeCache.getFlexTypeRoot("Sourcing Configuration");
		String sourceNameColumn = sourceType.getAttribute("name").getColumnDescriptorName();
		// Source name column from the root Sourcing Configuration type.
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, sourceNameColumn));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, "thePersistInfo.theObjectIdentifier.id"));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, "iterationInfo.branchId"));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, "masterReference.key.id"));

		// Specs owned by the linked parent product are joined through its master reference.
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "specOwnerReference.key.id"), new QueryColumn("PARENTPRODUCT", LCSProduct.class, "masterReference.key.id"));
		// Each spec is paired with its source.
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "specSourceReference.key.id"), new QueryColumn(LCSSourcingConfig.class, "masterReference.key.id"));

		return statement;
	}

	/**
	 * @param spec
	 * @param parentSpec
	 * @return collection of FlexObjects
	 * @throws WTException
	 */
	public static Collection findSpecToSpecLinks(FlexSpecification spec, FlexSpecification parentSpec) throws WTException{
		PreparedQueryStatement statement = FlexSpecQuery.findSpecToSpecLinksQuery(spec, parentSpec);
		// Returns the raw rows.
		Collection results =	runDirectQuery(statement).getResults();

		return results;
	}

	public static PreparedQueryStatement findSpecToSpecLinksQuery(FlexSpecification spec,FlexSpecification parentSpec) throws WTException{
		PreparedQueryStatement pqs = new PreparedQueryStatement();
		// The spec-to-spec link holds the child spec master in roleA and the parent in roleB. The
		// latest spec view is joined twice, once as FlexSpecification for the child and once as
		// PARENTSPECIFICATION for the parent.
		pqs.appendFromTable(SpecToSpecLink.class);
		pqs.appendFromTable("LatestIterFlexSpecification","FlexSpecification");
		pqs.appendFromTable("LatestIterFlexSpecification","PARENTSPECIFICATION");
		
		pqs.appendSelectColumn(new QueryColumn(SpecToSpecLink.class,"thePersistInfo.theObjectIdentifier.id"));
		pqs.appendSelectColumn(new QueryColumn(FlexSpecification.class,"thePersistInfo.theObjectIdentifier.id"));
		pqs.appendSelectColumn(new QueryColumn("PARENTSPECIFICATION",FlexSpecification.class,"thePersistInfo.theObjectIdentifier.id"));
		
		pqs.appendSelectColumn(new QueryColumn("FlexSpecification","branchIditerationInfo"));
		pqs.appendSelectColumn(new QueryColumn("PARENTSPECIFICATION","branchIditerationInfo"));
		
		pqs.appendSelectColumn(new QueryColumn(FlexSpecification.class,"masterReference.key.id"));
		pqs.appendSelectColumn(new QueryColumn("PARENTSPECIFICATION",FlexSpecification.class,"masterReference.key.id"));
		
		FlexType specType = FlexTypeCache.getFlexTypeRoot("Specification");
		// The child's name uses the column descriptor while the parent's uses the raw column name
		// on its alias.
		pqs.appendSelectColumn(new QueryColumn(FlexSpecification.class,specType.getAttribute("specName").getColumnDescriptorName()));
		pqs.appendSelectColumn(new QueryColumn("PARENTSPECIFICATION",specType.getAttribute("specName").getColumnName()));
		
		// roleA to the child spec master.
		pqs.appendJoin(new QueryColumn(FlexSpecification.class,"masterReference.key.id"),new QueryColumn(SpecToSpecLink.class,"roleAObjectRef.key.id"));		
		// roleB to the parent spec master.
		pqs.appendJoin(new QueryColumn("PARENTSPECIFICATION",FlexSpecification.class,"masterReference.key.id"),new QueryColumn(SpecToSpecLink.class,"roleBObjectRef.key.id"));
		
		if(spec!=null){
			FlexSpecMaster master = spec.getMaster();						  				
			// A given spec fixes the child (roleA) master.
			pqs.appendCriteria(new Criteria( new QueryColumn(SpecToSpecLink.class,"roleAObjectRef.key.id"),"?","="),Long.valueOf(FormatHelper.getNumericObjectIdFromObject(master)));
		}
		if(parentSpec!=null){
			FlexSpecMaster master = parentSpec.getMaster();						  				
			// A given parent fixes the parent (roleB) master.
			pqs.appendCriteria(new Criteria( new QueryColumn(SpecToSpecLink.class,"roleBObjectRef.key.id"),"?","="),Long.valueOf(FormatHelper.getNumericObjectIdFromObject(master)));
		}
		
		return pqs;
	}

	public static final PreparedQueryStatement findSpecToSpecLinksQuery(LCSProduct product, LCSSeason season, LCSSourcingConfig source, FlexSpecification spec, boolean asParent, boolean asChild) throws WTException {

		// Builds spec-to-spec link rows with both sides fully described (spec, product, source and
		// season link). The role flags decide on which side each given object is matched: asParent
		// matches the parent side, asChild the child side, and with both the two matches are ORed
		// inside parentheses.
		PreparedQueryStatement pqs = new PreparedQueryStatement();
		pqs.appendFromTable(SpecToSpecLink.class);
		pqs.appendFromTable("LatestIterFlexSpecification","FlexSpecification");
		pqs.appendFromTable("LatestIterFlexSpecification","PARENTSPECIFICATION");
		// The product revision view is joined twice, for the child's and the parent's owner.
		pqs.appendFromTable("prodarev","LCSProduct");
		pqs.appendFromTable("prodarev","PARENTPRODUCT");

		// The effective sourcing configuration view is also joined twice.
		pqs.appendFromTable("lcssourcingconfig_eff","LCSSourcingConfig");
		pqs.appendFromTable("lcssourcingconfig_eff","PARENTSOURCINGCONFIG");

		pqs.appendSelectColumn(new QueryColumn(SpecToSpecLink.class,"thePersistInfo.theObjectIdentifier.id"));
		pqs.appendSelectColumn(new QueryColumn(FlexSpecification.class,"thePersistInfo.theObjectIdentifier.id"));
		pqs.appendSelectColumn(new QueryColumn("PARENTSPECIFICATION",FlexSpecification.class,"thePersistInfo.theObjectIdentifier.id"));
		pqs.appendSelectColumn(new QueryColumn("LCSProduct","idA2A2"));
		pqs.appendSelectColumn(new QueryColumn("PARENTPRODUCT","idA2A2"));
		
		pqs.appendSelectColumn(new QueryColumn("LCSSourcingConfig","idA2A2"));
		pqs.appendSelectColumn(new QueryColumn("PARENTSOURCINGCONFIG","idA2A2"));

		pqs.appendSelectColumn(new QueryColumn("FlexSpecification","branchIditerationInfo"));
		pqs.appendSelectColumn(new QueryColumn("PARENTSPECIFICATION","branchIditerationInfo"));
		pqs.appendSelectColumn(new QueryColumn("LCSProduct","branchIditerationInfo"));
		pqs.appendSelectColumn(new QueryColumn("PARENTPRODUCT","branchIditerationInfo"));
		pqs.appendSelectColumn(new QueryColumn("LCSSourcingConfig","branchIditerationInfo"));
		pqs.appendSelectColumn(new QueryColumn("PARENTSOURCINGCONFIG","branchIditerationInfo"));

		pqs.appendSelectColumn(new QueryColumn(FlexSpecification.class,"masterReference.key.id"));
		pqs.appendSelectColumn(new QueryColumn("PARENTSPECIFICATION",FlexSpecification.class,"masterReference.key.id"));
		pqs.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class,"masterReference.key.id"));
		pqs.appendSelectColumn(new QueryColumn("PARENTSOURCINGCONFIG",LCSSourcingConfig.class,"masterReference.key.id"));
		
		FlexType specType = FlexTypeCache.getFlexTypeRoot("Specification");
		pqs.appendSelectColumn(new QueryColumn(FlexSpecification.class,specType.getAttribute("specName").getColumnDescriptorName()));
		pqs.appendSelectColumn(new QueryColumn("PARENTSPECIFICATION",specType.getAttribute("specName").getColumnName()));

		// Product and source names use raw column names on their aliases.
		String columnName = FlexTypeCache.getFlexTypeRoot("Product").getAttribute("productName").getColumnName();
		pqs.appendSelectColumn(new QueryColumn("LCSProduct",columnName));
		pqs.appendSelectColumn(new QueryColumn("PARENTPRODUCT",columnName));

		columnName = FlexTypeCache.getFlexTypeRoot("Sourcing Configuration").getAttribute("name").getColumnName();
		pqs.appendSelectColumn(new QueryColumn("LCSSourcingConfig",columnName));
		pqs.appendSelectColumn(new QueryColumn("PARENTSOURCINGCONFIG",columnName));

		pqs.appendJoin(new QueryColumn(FlexSpecification.class,"masterReference.key.id"),new QueryColumn(SpecToSpecLink.class,"roleAObjectRef.key.id"));		
		pqs.appendJoin(new QueryColumn("PARENTSPECIFICATION",FlexSpecification.class,"masterReference.key.id"),new QueryColumn(SpecToSpecLink.class,"roleBObjectRef.key.id"));		
		// Each spec's owner is joined to its product view through the view's raw master reference
		// column.
		pqs.appendJoin(new QueryColumn(FlexSpecification.class,"specOwnerReference.key.id"),new QueryColumn("LCSProduct","idA3masterReference"));		
		pqs.appendJoin(new QueryColumn("PARENTSPECIFICATION",FlexSpecification.class,"specOwnerReference.key.id"),new QueryColumn("PARENTPRODUCT","idA3masterReference"));		
		// Each spec's source reference is joined to its source view's master.
		pqs.appendJoin(new QueryColumn(FlexSpecification.class,"specSourceReference.key.id"),new QueryColumn(LCSSourcingConfig.class,"masterReference.key.id"));		
		pqs.appendJoin(new QueryColumn("PARENTSPECIFICATION",FlexSpecification.class,"specSourceReference.key.id"),new QueryColumn("PARENTSOURCINGCONFIG",LCSSourcingConfig.class,"masterReference.key.id"));
		
		// Product match needs a flag. For example, with both flags and product branch 100 the
		// condition is (PARENTPRODUCT.branchIditerationInfo = 100 OR
		// LCSProduct.branchIditerationInfo = 100).
		if(product!=null && (asParent || asChild)){
			pqs.appendOpenParen();
			if(asParent){
				// Compared by branch id, so any iteration of the product on that branch matches.
				pqs.appendCriteria(new Criteria(new QueryColumn("PARENTPRODUCT","branchIditerationInfo"),"?","="),Long.valueOf(FormatHelper.getNumericVersionIdFromObject(product)));
			}

			if(asChild){
				pqs.appendOrIfNeeded();
				pqs.appendCriteria(new Criteria(new QueryColumn("LCSProduct","branchIditerationInfo"),"?","="),Long.valueOf(FormatHelper.getNumericVersionIdFromObject(product)));
			}

			pqs.appendClosedParen();
		}

		// Without a season, season rows are outer-joined only for the sides the flags ask about,
		// so links whose specs have no season link still appear.
		if(season == null){
			//no season given: outer-join the spec-to-season rows
			if(asChild){
				// asChild outer-joins the parent spec's season link under PARENTSPECTSL, keyed on
				// roleB.
				pqs.appendFromTable("SpecToLatestIterSeason", "PARENTSPECTSL");
				pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "idA2A2"));
				pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "idA3A5"));
				pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "idA3B5"));
				pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "seasonName"));
				pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "seasonBranchId"));
				pqs.appendJoin(new QueryColumn("PARENTSPECTSL", "idA3A5(+)"), new QueryColumn(SpecToSpecLink.class, "roleBObjectRef.key.id"));
			}

			if(asParent){
				// asParent outer-joins the child spec's season link under FLEXSPECTSL, keyed on
				// roleA.
				pqs.appendFromTable("SpecToLatestIterSeason", "FLEXSPECTSL");
				pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "idA2A2"));
				pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "idA3A5"));
				pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "idA3B5"));
				pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "seasonName"));
				pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "seasonBranchId"));
				pqs.appendJoin(new QueryColumn("FLEXSPECTSL", "idA3A5(+)"), new QueryColumn(SpecToSpecLink.class, "roleAObjectRef.key.id"));
			}


		} else {
			// With a season, both sides' season links are inner-joined.
			pqs.appendFromTable("SpecToLatestIterSeason", "PARENTSPECTSL");
			pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "idA2A2"));
			pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "idA3A5"));
			pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "idA3B5"));
			pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "seasonName"));
			pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "seasonBranchId"));
			pqs.appendJoin(new QueryColumn("PARENTSPECTSL", "idA3A5"), new QueryColumn(SpecToSpecLink.class, "roleBObjectRef.key.id"));

			pqs.appendFromTable("SpecToLatestIterSeason", "FLEXSPECTSL");
			pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "idA2A2"));
			pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "idA3A5"));
			pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "idA3B5"));
			pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "seasonName"));
			pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "seasonBranchId"));
			pqs.appendJoin(new QueryColumn("FLEXSPECTSL", "idA3A5"), new QueryColumn(SpecToSpecLink.class, "roleAObjectRef.key.id"));

			if(asParent || asChild){			  				
				// The season master id is then matched against the parent side, the child side, or
				// either, according to the flags.
				String seasonMasterId = FormatHelper.getNumericObjectIdFromObject(season.getMaster());
				pqs.appendAndIfNeeded();
				pqs.appendOpenParen();

				if(asParent){
					pqs.appendCriteria(new Criteria(new QueryColumn("PARENTSPECTSL","idA3B5"),"?","="),Long.valueOf(seasonMasterId));
				}

				if(asChild){
					pqs.appendOrIfNeeded();
					pqs.appendCriteria(new Criteria(new QueryColumn("FLEXSPECTSL","idA3B5"),"?","="),Long.valueOf(seasonMasterId));
				}

				pqs.appendClosedParen();
			}



		}

		// Source filter by branch id, grouped the same way as the product filter.
		if(source != null && (asParent || asChild)){
			pqs.appendAndIfNeeded();
			pqs.appendOpenParen();
			
			if(asParent){
				pqs.appendCriteria(new Criteria(new QueryColumn("PARENTSOURCINGCONFIG","branchIditerationInfo"),"?","="),Long.valueOf(FormatHelper.getNumericVersionIdFromObject(source)));
			}
			
			if(asChild){
				pqs.appendOrIfNeeded();
				pqs.appendCriteria(new Criteria(new QueryColumn("LCSSourcingConfig","branchIditerationInfo"),"?","="),Long.valueOf(FormatHelper.getNumericVersionIdFromObject(source)));
			}
			pqs.appendClosedParen();			
		}

		// Spec filter by branch id, grouped the same way.
		if(spec!=null && (asParent || asChild)){
			pqs.appendAndIfNeeded();
			pqs.appendOpenParen();
			if(asParent){
				pqs.appendCriteria(new Criteria(new QueryColumn("PARENTSPECIFICATION","branchIditerationInfo"),"?","="),(Long.valueOf(FormatHelper.getNumericVersionIdFromObject(spec))));
			}

			if(asChild){
				pqs.appendOrIfNeeded();
				pqs.appendCriteria(new Criteria(new QueryColumn("FlexSpecification","branchIditerationInfo"),"?","="),(Long.valueOf(FormatHelper.getNumericVersionIdFromObject(spec))));
			}
			pqs.appendClosedParen();			
		}

		return pqs;		
	}

	public static final Collection findSpecToSpecLinks(LCSProduct product, LCSSeason season, LCSSourcingConfig source, FlexSpecification spec, boolean asParent, boolean asChild) throws WTException{

		// Runs the six-argument query and reshapes each row from the given product's point of
		// view.
		Collection specToSpecLinks = LCSQuery.runDirectQuery(findSpecToSpecLinksQuery(product, season, source, spec, asParent, asChild)).getResults();

		Collection<FlexObject> processedLinks = new ArrayList<FlexObject>();

		FlexObject fo = null;
		FlexObject nfo = null;

		// The product's branch id is compared with each row's child product branch id to decide
		// which side of the link the product is on.
		String productBranchId = FormatHelper.getNumericVersionIdFromObject(product);

		// Upper-cased raw column names match the keys of the result rows.
		String specNameColumn = FlexTypeCache.getFlexTypeRoot("Specification").getAttribute("specName").getColumnName().toUpperCase();
		String prodNameColumn = FlexTypeCache.getFlexTypeRoot("Product").getAttribute("productName").getColumnName().toUpperCase();
		String scNameColumn = FlexTypeCache.getFlexTypeRoot("Sourcing Configuration").getAttribute("name").getColumnName().toUpperCase();

		String parentLinkLabel = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.ProductRB", "parentLink_LBL", RB.objA);
		String childLinkLabel = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.ProductRB", "childLink_LBL", RB.objA);

		Iterator it = specToSpecLinks.iterator();
		while(it.hasNext()){
			fo = (FlexObject)it.next();
			nfo = new FlexObject();

			// When the child product is the given one, the child spec is this product's and the
			// parent side is reported as the linked spec, with the parent-link label. Otherwise
			// the sides swap and the child-link label is used.
			if(productBranchId.equals(fo.get("LCSPRODUCT.BRANCHIDITERATIONINFO"))){
				nfo.put("SPECNAME", fo.get("FLEXSPECIFICATION." + specNameColumn));
				nfo.put("SPECID", fo.get("FLEXSPECIFICATION.BRANCHIDITERATIONINFO"));
				nfo.put("SPECSEASONID", fo.get("FLEXSPECTSL.IDA2A2"));
				// COMBINEDLINKEDSPECNAME joins product, source and spec names of the linked side
				// with " / ", for example "Shirt / Mill A / Proto".
				nfo.put("COMBINEDLINKEDSPECNAME", fo.get("PARENTPRODUCT." + prodNameColumn) + " / " + fo.get("PARENTSOURCINGCONFIG." + scNameColumn) + " / " + fo.get("PARENTSPECIFICATION." + specNameColumn));
				nfo.put("LINKEDSPECSEASONID", fo.get("PARENTSPECTSL.IDA2A2"));
				nfo.put("LINKEDSPECID", fo.get("PARENTSPECIFICATION.BRANCHIDITERATIONINFO"));
				nfo.put("LINKEDSPECNAME", fo.get("PARENTSPECIFICATION." + specNameColumn));
				nfo.put("LINKEDPRODUCTID", fo.get("PARENTPRODUCT.BRANCHIDITERATIONINFO"));
				nfo.put("LINKEDPRODUCTNAME", fo.get("PARENTPRODUCT." + prodNameColumn));
				nfo.put("LINKEDSOURCEID", fo.get("PARENTSOURCINGCONFIG.BRANCHIDITERATIONINFO"));
				nfo.put("LINKEDSOURCENAME", fo.get("PARENTSOURCINGCONFIG." + scNameColumn));
				nfo.put("LINKEDSEASONID", fo.get("PARENTSPECTSL.SEASONBRANCHID"));
				nfo.put("LINKEDSEASONNAME", fo.get("PARENTSPECTSL.SEASONNAME"));
				// ROLE holds the localized label text, not a code.
				nfo.put("ROLE", parentLinkLabel);
			} else {
				nfo.put("SPECNAME", fo.get("PARENTSPECIFICATION." + specNameColumn));
				nfo.put("SPECID", fo.get("PARENTSPECIFICATION.BRANCHIDITERATIONINFO"));
				nfo.put("SPECSEASONID", fo.get("PARENTSPECTSL.IDA2A2"));
				// Mirror of the branch above with the child side as the linked one.
				nfo.put("COMBINEDLINKEDSPECNAME", fo.get("LCSPRODUCT." + prodNameColumn) + " / " + fo.get("LCSSOURCINGCONFIG." + scNameColumn) + " / " + fo.get("FLEXSPECIFICATION." + specNameColumn));
				nfo.put("LINKEDSPECSEASONID", fo.get("FLEXSPECTSL.IDA2A2"));
				nfo.put("LINKEDSPECID", fo.get("FLEXSPECIFICATION.BRANCHIDITERATIONINFO"));
				nfo.put("LINKEDSPECNAME", fo.get("FLEXSPECIFICATION." + specNameColumn));
				nfo.put("LINKEDPRODUCTID", fo.get("LCSPRODUCT.BRANCHIDITERATIONINFO"));
				nfo.put("LINKEDPRODUCTNAME", fo.get("LCSPRODUCT." + prodNameColumn));
				nfo.put("LINKEDSOURCEID", fo.get("LCSSOURCINGCONFIG.BRANCHIDITERATIONINFO"));
				nfo.put("LINKEDSOURCENAME", fo.get("LCSSOURCINGCONFIG." + scNameColumn));
				nfo.put("LINKEDSEASONID", fo.get("FLEXSPECTSL.SEASONBRANCHID"));
				nfo.put("LINKEDSEASONNAME", fo.get("FLEXSPECTSL.SEASONNAME"));
				nfo.put("ROLE", childLinkLabel);
			}
			// One output row per link row.
			processedLinks.add(nfo);
		}

		return processedLinks;		

	}

	public static final Collection findSpecToSpecLinks(FlexSpecMaster parentMaster, FlexSpecMaster childMaster) throws WTException{
		// Loads each row's link by the link class id prefix.
		return getObjectsFromResults(findSpecToSpecLinksQuery(parentMaster,childMaster),"OR:com.calrinor.wc.specification.SpecToSpecLink:","SPECTOSPECLINK.IDA2A2");
	}
	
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

		// Lists spec-to-spec links, with both specs' names and ids and their owning products, for
		// a given parent master, a given child master, or both.
		PreparedQueryStatement statement = new PreparedQueryStatement();
	
		statement.appendFromTable(SpecToSpecLink.class);
		statement.appendFromTable("LatestIterFlexSpecification", "FlexSpecification");
		statement.appendFromTable("LatestIterFlexSpecification", "PARENTSPECIFICATION");
		// The product revision view is joined twice, for child and parent owners.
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
		// Spec and product names use raw column names on the aliases.
		String specNameColumn = FlexTypeCache.getFlexTypeRoot("Specification").getAttribute("specName").getColumnName();
		statement.appendSelectColumn(new QueryColumn("FlexSpecification",specNameColumn));
		statement.appendSelectColumn(new QueryColumn("PARENTSPECIFICATION",specNameColumn));
		String prodNameColumn = FlexTypeCache.getFlexTypeRoot("Product").getAttribute("productName").getColumnName();
		statement.appendSelectColumn(new QueryColumn("LCSProduct",prodNameColumn));
		statement.appendSelectColumn(new QueryColumn("PARENTPRODUCT",prodNameColumn));
		// Child spec to roleA, parent spec to roleB.
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "masterReference.key.id"), new QueryColumn(SpecToSpecLink.class, "roleAObjectRef.key.id"));
		statement.appendJoin(new QueryColumn("PARENTSPECIFICATION", FlexSpecification.class, "masterReference.key.id"), new QueryColumn(SpecToSpecLink.class, "roleBObjectRef.key.id"));
		// Each spec's owner joins its product view.
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "specOwnerReference.key.id"), new QueryColumn("LCSProduct", "idA3masterReference"));
		statement.appendJoin(new QueryColumn("PARENTSPECIFICATION", FlexSpecification.class, "specOwnerReference.key.id"), new QueryColumn("PARENTPRODUCT", "idA3masterReference"));

		// The parent master's numeric id is compared with the link's parent role, and the child
		// master's id with the link's child role.
		if (parentMaster != null) {
		    statement.appendCriteria(
		        new Criteria(new QueryColumn(SpecToSpecLink.class, "roleBObjectRef.key.id")
		                ,"?"
		                ,"="), Long.valueOf(FormatHelper.getNumericObjectIdFromObject(parentMaster)));
		}

		statement.appendAndIfNeeded();

		if (childMaster != null) {
		    statement.appendCriteria(
		        new Criteria(new QueryColumn(SpecToSpecLink.class, "roleAObjectRef.key.id")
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
	    // Lists component links of the specs that are children of a given parent spec, with each
	    // child's product name and master.
	    PreparedQueryStatement statement = new PreparedQueryStatement();
	    statement.appendFromTable(FlexSpecToComponentLink.class);
	    statement.appendFromTable(FlexSpecification.class);
	    // The unaliased prodarev view provides product names.
	    statement.appendFromTable("prodarev");
	    
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.classname"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.id"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentVersion"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentType"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentParentId"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"thePersistInfo.theObjectIdentifier.id"));
	    
	    FlexTypeAttribute prodName = FlexTypeCache.getFlexTypeRoot("Product").getAttribute("productName");
	    // Product name uses the raw column on prodarev.
	    statement.appendSelectColumn(new QueryColumn("prodarev",prodName.getColumnName()));
	    statement.appendSelectColumn(new QueryColumn("prodarev","idA3masterReference"));
	    statement.appendSelectColumn(new QueryColumn("prodarev","classnamekeymasterReference"));
	    
	    // The parent's version identifier is bound against each link's specVersion, so only links
	    // recorded under that version string match.
	    String version = parentSpec.getVersionIdentifier().getValue();
	    String masterId = FormatHelper.getNumericFromReference(parentSpec.getMasterReference());
	
	    
	    statement.appendAndIfNeeded();
	    // Version condition on the link.
	    statement.appendCriteria(
	        new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "specVersion")
	                ,"?"
	                ,"="), version);
	
	   // grab column with ref = masterId from links where roleB = parentspec
	    
	    PreparedQueryStatement linkedSpecStatement =  new PreparedQueryStatement();
	    // The subquery selects child masters (roleA) of links whose parent (roleB) is this spec's
	    // master.
	    linkedSpecStatement.appendFromTable(SpecToSpecLink.class);
	    linkedSpecStatement.appendSelectColumn(new QueryColumn(SpecToSpecLink.class,"roleAObjectRef.key.id"));
	    linkedSpecStatement.appendAndIfNeeded();
	    // The master id is placed in the criteria as literal text instead of a bound "?"
	    // parameter.
	    linkedSpecStatement.appendCriteria(     
	        new Criteria(new QueryColumn(SpecToSpecLink.class, "roleBObjectRef.key.id")
	                ,FormatHelper.getNumericFromOid(masterId)+""
	                ,"="));
	    // DISTINCT keeps each child master once in the IN list.
	    linkedSpecStatement.setDistinct(true);
	   // now check that spec master is contained in the list made above
	    statement.appendInCriteria(new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),
	            linkedSpecStatement);
	    
	   
	    
	    // Joins links to their spec iterations.
	    statement.appendJoin(new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),
	            new QueryColumn(FlexSpecification.class, "masterReference.key.id"));
	    
	    // Joins each spec's owner to the product view.
	    statement.appendJoin(new QueryColumn(FlexSpecification.class, "specOwnerReference.key.id"), new QueryColumn("prodarev", "idA3masterReference"));
	    statement.appendAndIfNeeded();
	    
	    // Latest spec iteration only, so each link contributes one row.
	    statement.appendCriteria(
	            new Criteria(new QueryColumn(FlexSpecification.class, "iterationInfo.latest")
	                    ,"1"
	                    ,"="));
	   
	    // Logs the formatted SQL at debug level.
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
		// Defaults to the working-copy view.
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
		// Produces the same display rows as getSpecToComponentObjectsData, from the component
		// links of the parent's child specs, with the child's product name added. The checkout
		// handling differs: a component checked out by anyone reports its working copy's owner,
		// and CHECKED_OUT is "true" only when the current user holds it.
		ArrayList<FlexObject> components = new ArrayList();
		// Query rows are read directly; each row's link is then loaded by id.
		Iterator links = runDirectQuery(getChildSpecComponentsQuery(parentSpec)).getResults().iterator();
		FlexSpecToComponentLink spLink = null;
		// These values are reused across rows, so each branch below sets the fields it reports.
		// For example, the catch-all branch clears modifiedOn, modifierId and cTypeUntranslated
		// rather than keep the previous component's values.
		String id = "", name = "", cType = "", cParent = null, hasParent = "false", cTypeUntranslated = "", ipType = "", status = "", viewScript = "";
		String updateScript = "", linkId = "", lockedById = "", modifiedOn = "", modifierId = "", checkInScript = "", checkedOut = "";
		FlexObject fobj = null, tempFobj = null;//to easily parse the row into a flexobject
		// Key for the product name column, prefixed with the PRODAREV view name as the result rows
		// are keyed.
		String prodNameColumn = "PRODAREV." + FlexTypeCache.getFlexTypeRoot("Product").getAttribute("productName").getColumnName();
		String prodName = "";
		WTUser user = null;
		
		while(links.hasNext()){
			tempFobj = (FlexObject)links.next();
			// The link's id column from the row is turned into a full object id and loaded.
			spLink =  (FlexSpecToComponentLink)findObjectById("OR:com.calrinor.wc.specification.FlexSpecToComponentLink:" + tempFobj.getString("FLEXSPECTOCOMPONENTLINK.IDA2A2"));
			cParent = spLink.getComponentParentId();
			if(FormatHelper.hasContent(cParent)){
				hasParent = "true";
			} else {
				hasParent = "false";//to ensure empty string doesn't cause problems
			}
			linkId = FormatHelper.getObjectId(spLink);//this returns the link id, not the component's id
			// The product name comes from the row, not from a loaded product.
			prodName = tempFobj.getString(prodNameColumn);
			WTObject component = spLink.getComponent();
			//return the version recorded on the link
			if(component instanceof Mastered){
			    String cVersion = spLink.getComponentVersion();
			    
			    // Resolves the component to the version the link recorded.
			    component = (WTObject)VersionHelper.getVersion((Mastered)component,cVersion);
			    id = FormatHelper.getVersionId((RevisionControlled)component);
			    
			   
			} else 
                id = FormatHelper.getObjectId(component);
			
			// Components the user cannot view are skipped.
			if(component instanceof FlexTyped && !ACLHelper.hasViewAccess(component)){
			    continue;
			}
			// Per-row reset of lock and checkout values.
			user = null;
			checkInScript =  null;
			checkedOut = "false";
			lockedById = null;
            if(workingCopy && component instanceof Workable){
                Workable workable = (Workable)component;
                // For a checked-out component the working copy is fetched and its owner reported.
                // Otherwise the locker, if any, is reported.
                if(VersionHelper.isCheckedOut(workable)){
                    workable =  VersionHelper.getWorkingCopy(workable);
                    user = (WTUser)(Object)OwnershipHelper.getOwner(workable);
                    // Only the current user's checkout sets CHECKED_OUT to "true".
                    if(VersionHelper.isCheckedOutByUser(workable)){
                        checkedOut = "true";
                    }
                } else
                    user = (WTUser)(Object)LockHelper.getLocker(workable);
                
                if(user!=null){
                    // Numeric id of the owner or locker.
                    lockedById = FormatHelper.getNumericObjectIdFromObject(user);
                }
            }
			else if(component instanceof Workable) {
			    // Non-working mode swaps in the original copy and recomputes its id.
			    component = (WTObject)VersionHelper.getOriginalCopy((Workable)component);
			    id = FormatHelper.getVersionId((RevisionControlled)component);
			}
			if(component instanceof LCSDocument){
				LCSDocument ip = (LCSDocument)component;
				// Localized label plus a fixed untranslated type for images pages.
				cType = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.SpecificationRB","impComponent_LBL", RB.objA);
				cTypeUntranslated = "Images Page";
				name = ip.getName();
				status = ip.getLifeCycleState().getDisplay(ClientContext.getContextLocale());
				modifiedOn = ip.getPersistInfo().getModifyStamp().toString();
				modifierId = FormatHelper.getNumericFromReference(ip.getModifier());
				// The page type is carried only for images pages.
				ipType = (String)ip.getValue("pageType");
				viewScript = "viewImagePage";
				updateScript = "editSpecImagePage";
				checkInScript = "checkInSpecImagePage";
			} else if(component instanceof FlexBOMPart){
				FlexBOMPart part = (FlexBOMPart)component;
				// Root type names so all BOM subtypes share a label.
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
					// LABOR parts are labelled as BOLs.
					cType = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexBOMRB","bolShort_LBL", RB.objA);
				} else
					viewScript = "viewBOM";
				updateScript = "editSpecBOM";
				checkInScript = "checkInSpecBOM";
			} else if((Object)component instanceof LCSConstructionInfo){
				// Construction info rows take the type, name, state, dates and scripts of
				// construction.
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
				// Measurements rows take the measurements scripts.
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
				// Generic fallback using the class name and display identifier.
				cType = component.getClass().getName();
				cTypeUntranslated = "";
				modifiedOn = "";
				modifierId = "";
				name = component.getDisplayIdentifier().toString();
				status = "";
				viewScript = "viewObject";
				updateScript = "viewObject";
			}
			// Builds the row with the same keys as getSpecToComponentObjectsData plus
			// PRODUCT_NAME.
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
			// Update script only with modify access on a typed component.
			if(component instanceof FlexTyped && ACLHelper.hasModifyAccess(component))
				fobj.put(UPDATESCRIPT, updateScript);
			// Images page type only for document components.
			if(component instanceof LCSDocument)
				fobj.put(IMAGES_PAGE_TYPE, ipType);
			fobj.put(COMPONENT_LINK_ID, linkId);
			fobj.put("LOCKED_BY_ID", lockedById);
			fobj.put("LAST_MODIFIED_ON", modifiedOn);
			fobj.put("MODIFIED_BY", modifierId);
			fobj.put(CHECKED_OUT, checkedOut);
			fobj.put(CHECK_IN_SCRIPT, checkInScript);
			// Rows follow the query's link order, minus skipped components.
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
			if(args.length > 0){
				// The first argument is an object id, loaded and cast to a product; the component
				// report runs with no source, spec or season.
				String oid = args[0];
				WTObject obj = (WTObject)findObjectById(oid);
				Collection results = FlexSpecQuery.getComponentReport((LCSProduct)obj,null,null,null);
				System.out.println("results:\n" + results);
			}
		} 
		catch(Exception e) {
			// Errors are printed and the process still exits with status 0.
			e.printStackTrace();
		}
		
		// Always ends the JVM after the attempt.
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
	    
	    // The product master's full object id is compared with componentParentId, which stores
	    // such ids as strings.
	    String oid = FormatHelper.getObjectId(product.getMaster());
	    
	    FlexType specType = FlexTypeCache.getFlexTypeRoot("Specification");
	    FlexType prodType = FlexTypeCache.getFlexTypeRoot("Product");
	    
	    // Lists links whose parent is the product, with each link's spec, the spec's owner product
	    // and its season, ordered by product name, spec name and season name.
	    PreparedQueryStatement statement= new PreparedQueryStatement();
	    
	    statement.appendFromTable("LatestIterFlexSpecification");
	    statement.appendFromTable(FlexSpecToComponentLink.class);
	    statement.appendFromTable("SpecToLatestIterSeason");
	    statement.appendFromTable("prodarev","LCSProduct");
	    
	    //fields for SpecComponentLink
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentParentId"));
	    // Component type, class name and id let callers tell kinds apart and load each component.
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentType"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.classname"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"componentReference.key.id"));
	    statement.appendSelectColumn(new QueryColumn(FlexSpecToComponentLink.class,"specificationMasterReference.key.id"));
	    
	    //fields for Product
	    
	    FlexTypeAttribute nameAtt = prodType.getAttribute("productName");
	    String nameColumn = nameAtt.getColumnName();
	    
	    // Product name via raw column on the prodarev alias.
	    statement.appendSelectColumn(new QueryColumn("LCSProduct",nameColumn));
	    statement.appendSelectColumn(new QueryColumn("LCSProduct","branchIditerationInfo"));
	    statement.appendSelectColumn(new QueryColumn("LCSProduct","idA3masterReference"));
	    
	    // Product name is the first sort key.
	    statement.appendSortBy(new QueryColumn("LCSProduct",nameColumn));
	    
	    //fields from Specification    

	    nameAtt = specType.getAttribute("specName");
	    nameColumn = nameAtt.getColumnName();
	    
	    // Spec name and branch id come from the latest spec view.
	    statement.appendSelectColumn(new QueryColumn("LatestIterFlexSpecification",nameColumn));
	    statement.appendSelectColumn(new QueryColumn("LatestIterFlexSpecification","branchIditerationInfo"));
	    
	    // Spec name is the second sort key.
	    statement.appendSortBy(new QueryColumn("LatestIterFlexSpecification",nameColumn));
	    
	    //fields from SpecToSeasonLink

	    statement.appendSelectColumn(new QueryColumn("SpecToLatestIterSeason", "seasonName"));
	    // Season branch id and link id are selected with the name.
	    statement.appendSelectColumn(new QueryColumn("SpecToLatestIterSeason", "seasonBranchId"));
	    statement.appendSelectColumn(new QueryColumn("SpecToLatestIterSeason", "idA2A2"));
	    
	    // Season name is the third sort key.
	    statement.appendSortBy(new QueryColumn("SpecToLatestIterSeason","seasonName"));
	    
	    //join component to spec line
	    statement.appendJoin(new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),new QueryColumn("LatestIterFlexSpecification","idA3masterReference"));
	    // The "(+)" outer join keeps specs with no season link.
	    statement.appendJoin(new QueryColumn("SpecToLatestIterSeason", FlexSpecToSeasonLink.class , "roleAObjectRef.key.id(+)"),new QueryColumn("LatestIterFlexSpecification","idA3masterReference"));
	    // The spec owner's master joins its product view.
	    statement.appendJoin(new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, "specOwnerReference.key.id"),new QueryColumn("LCSProduct", "idA3masterReference"));
	    statement.appendAndIfNeeded();
	    // Binds the product master's full id string.
	    statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class,
	    								"componentParentId"),"?","="),oid);
	   
	    
	    return statement;
	    
	}

	/**
	 * Finds the components (image pages, BOMs, measurements and constructions)
	 * linked to the specifications of a product.
	 * @param product
	 * @return a Collection of flex objects list
	 */
	public static Collection componentsWhereUsed(LCSProduct product) throws WTException {

		// Runs componentsWhereUsedQuery once per component kind, adds a componentType condition
		// and a join to that kind's latest non-working iteration, and merges the rows through
		// unionFlexObjects with product, spec and season keys shared across kinds.
		String  imageLabel 		= WTMessage.getLocalizedMessage("com.calrinor.wc.resource.DocumentRB", "imagePage_PG_HEAD", RB.objA);
		String  bomLabel 		= WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexBOMRB", "bomColumnLabel", RB.objA);
		String  constLabel 		= WTMessage.getLocalizedMessage("com.calrinor.wc.resource.SpecificationRB", "construction_HEAD", RB.objA);
		String  measLabel 		= WTMessage.getLocalizedMessage("com.calrinor.wc.resource.SpecificationRB", "measurements_HEAD", RB.objA);

		FlexType specType 		= FlexTypeCache.getFlexTypeRoot("Specification");
		// unionMap and constantMap are reused; each kind overwrites COMPONENTNAME, COMPONENTID and
		// the constants before merging.
		Collection components = new ArrayList();
		HashMap<String, String>  unionMap = new HashMap();
		HashMap<String, Object>  constantMap = new HashMap();

		//Begin Image Page Definition
		PreparedQueryStatement statement = componentsWhereUsedQuery(product);
		// The product name column comes from the given product's own type, to match the query's
		// select column.
		unionMap.put("PRODUCTNAME", "LCSPRODUCT." +  product.getFlexType().getAttribute("productName").getColumnName());
		unionMap.put("PRODUCTID", "LCSPRODUCT.BRANCHIDITERATIONINFO");
		unionMap.put("SPECNAME", "LATESTITERFLEXSPECIFICATION." +  specType.getAttribute("specName").getColumnName());
		unionMap.put("SEASONAME", "SPECTOLATESTITERSEASON.SEASONNAME");
		unionMap.put("SEASONID", "SPECTOLATESTITERSEASON.SEASONBRANCHID");
		unionMap.put("SPECSEASONID", "SPECTOLATESTITERSEASON.IDA2A2");
		unionMap.put("SPECID", "LATESTITERFLEXSPECIFICATION.BRANCHIDITERATIONINFO");

		FlexType tempType = FlexTypeCache.getFlexTypeFromPath("Document");

		statement.appendAndIfNeeded();
		// The componentType literal "IMAGES" keeps only images page links in this pass.
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentType"),"IMAGES","="));

		statement.appendFromTable(LCSDocument.class);
		// Links reference document masters, so each matches its document iterations; the latest
		// and non-working conditions leave one.
		statement.appendJoin(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),new QueryColumn(LCSDocument.class, "masterReference.key.id"));

		statement.appendSelectColumn(new QueryColumn(LCSDocument.class, tempType.getAttribute("name").getColumnDescriptorName()));
		statement.appendSelectColumn(new QueryColumn(LCSDocument.class, "iterationInfo.branchId"));

		statement.appendAndIfNeeded();
		// Latest document iteration only.
		statement.appendCriteria(new Criteria(new QueryColumn(LCSDocument.class, "iterationInfo.latest"),"1","="));

		statement.appendAndIfNeeded();
		// Excludes working copies.
		statement.appendCriteria(new Criteria(new QueryColumn(LCSDocument.class, "checkoutInfo.state"),"wrk","<>"));

		logger.debug("Image Page sql:");
		logger.debug(statement);

		// Merges image rows with the images page label, class and view script.
		Collection qr = LCSQuery.runDirectQuery(statement).getResults();
		unionMap.put("COMPONENTNAME", "LCSDOCUMENT." + tempType.getAttribute("name").getColumnName());
		unionMap.put("COMPONENTID", "LCSDOCUMENT.BRANCHIDITERATIONINFO");
		constantMap.put("COMPONENTTYPE", imageLabel);
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.document.LCSDocument:");
		constantMap.put("VIEWLINK", "viewImagePage");
		FlexObjectUtil.unionFlexObjects(qr,components,unionMap,constantMap);

		//Begin BOM Definition
		statement = componentsWhereUsedQuery(product);
		tempType = FlexTypeCache.getFlexTypeFromPath("BOM");

		statement.appendAndIfNeeded();
		// Second pass: BOM links only.
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentType"),"BOM","="));

		statement.appendFromTable(FlexBOMPart.class);
		// Joins BOM iterations through their master.
		statement.appendJoin(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),new QueryColumn(FlexBOMPart.class, "masterReference.key.id"));

		statement.appendSelectColumn(new QueryColumn(FlexBOMPart.class, tempType.getAttribute("name").getColumnDescriptorName()));
		statement.appendSelectColumn(new QueryColumn(FlexBOMPart.class, "iterationInfo.branchId"));

		statement.appendAndIfNeeded();
		// Latest, non-working BOM iteration.
		statement.appendCriteria(new Criteria(new QueryColumn(FlexBOMPart.class, "iterationInfo.latest"),"1","="));

		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(FlexBOMPart.class, "checkoutInfo.state"),"wrk","<>"));

		logger.debug("BOM sql:");
		logger.debug(statement);

		qr = LCSQuery.runDirectQuery(statement).getResults();
		unionMap.put("COMPONENTNAME", "FLEXBOMPART." + tempType.getAttribute("name").getColumnName());
		unionMap.put("COMPONENTID", "FLEXBOMPART.BRANCHIDITERATIONINFO");
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.flexbom.FlexBOMPart:");
		constantMap.put("COMPONENTTYPE", bomLabel);
		constantMap.put("VIEWLINK", "viewBOM");
		// BOM rows are appended after image rows; LABOR parts are not split out here.
		FlexObjectUtil.unionFlexObjects(qr,components,unionMap,constantMap);

		//Begin Measurements Definition
		statement = componentsWhereUsedQuery(product);
		tempType = FlexTypeCache.getFlexTypeFromPath("Measurements");

		statement.appendAndIfNeeded();
		// Third pass: measurements links only.
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentType"),"MEASUREMENTS","="));

		statement.appendFromTable(LCSMeasurements.class);
		statement.appendJoin(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),new QueryColumn(LCSMeasurements.class, "masterReference.key.id"));

		statement.appendSelectColumn(new QueryColumn(LCSMeasurements.class, tempType.getAttribute("name").getColumnDescriptorName()));
		statement.appendSelectColumn(new QueryColumn(LCSMeasurements.class, "iterationInfo.branchId"));

		statement.appendAndIfNeeded();
		// Latest, non-working measurements iteration.
		statement.appendCriteria(new Criteria(new QueryColumn(LCSMeasurements.class, "iterationInfo.latest"),"1","="));

		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(LCSMeasurements.class, "checkoutInfo.state"),"wrk","<>"));

		logger.debug("Measurements sql:");
		logger.debug(statement);

		qr = LCSQuery.runDirectQuery(statement).getResults();
		unionMap.put("COMPONENTNAME", "LCSMEASUREMENTS." + tempType.getAttribute("name").getColumnName());
		unionMap.put("COMPONENTID", "LCSMEASUREMENTS.BRANCHIDITERATIONINFO");
		constantMap.put("COMPONENTTYPE", measLabel);
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.measurements.LCSMeasurements:");
		constantMap.put("VIEWLINK", "viewMeasurement");
		// Measurements rows follow BOM rows.
		FlexObjectUtil.unionFlexObjects(qr,components,unionMap,constantMap);

		//Begin Construction Definition
		statement = componentsWhereUsedQuery(product);
		tempType = FlexTypeCache.getFlexTypeFromPath("Construction");

		statement.appendAndIfNeeded();
		// Last pass: construction links only.
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentType"),"CONSTRUCTION","="));
		statement.appendFromTable(LCSConstructionInfo.class);
		statement.appendJoin(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),new QueryColumn(LCSConstructionInfo.class, "masterReference.key.id"));

		statement.appendSelectColumn(new QueryColumn(LCSConstructionInfo.class, tempType.getAttribute("name").getColumnDescriptorName()));
		statement.appendSelectColumn(new QueryColumn(LCSConstructionInfo.class, "iterationInfo.branchId"));

		statement.appendAndIfNeeded();
		// Latest, non-working construction iteration.
		statement.appendCriteria(new Criteria(new QueryColumn(LCSConstructionInfo.class, "iterationInfo.latest"),"1","="));

		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(LCSConstructionInfo.class, "checkoutInfo.state"),"wrk","<>"));

		logger.debug("Construction sql:");
		logger.debug(statement);

		qr = LCSQuery.runDirectQuery(statement).getResults();
		unionMap.put("COMPONENTNAME", "LCSCONSTRUCTIONINFO." + tempType.getAttribute("name").getColumnName());
		unionMap.put("COMPONENTID", "LCSCONSTRUCTIONINFO.BRANCHIDITERATIONINFO");
		constantMap.put("COMPONENTTYPE", constLabel);
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.construction.LCSConstructionInfo:");
		constantMap.put("VIEWLINK", "viewConstruction");
		// Construction rows come last.
		FlexObjectUtil.unionFlexObjects(qr,components,unionMap,constantMap);

		return components;
	}

	/**
	 * Generates a PreparedQueryStatement which returns the latest iterations of the
	 * specifications matching the given user criteria.
	 * @return a PreparedQueryStatement selecting the spec name and branch id of matching specifications.
	 * @throws WTException
	 */
	public static PreparedQueryStatement findExistingSpecsQuery(Map parameters) throws WTException{
		// Returns the spec name and branch id of latest spec iterations filtered by the user
		// criteria in parameters.
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable(FlexSpecification.class);
		FlexType specType = FlexTypeCache.getFlexTypeRoot("Specification");
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, specType.getAttribute("specName").getColumnDescriptorName()));
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "iterationInfo.branchId"));
		// Adds the latest-iteration clause for the spec table.
		statement.addLatestIterationClause(FlexSpecification.class);
		// Appends the user's criteria against the FlexSpecification table, passing the idA3A12
		// column name along with them.
		FlexTypeGenerator.appendUserCriteria(statement, "FlexSpecification", parameters, "idA3A12");
		logger.debug(statement);
		return statement;
	}

}
