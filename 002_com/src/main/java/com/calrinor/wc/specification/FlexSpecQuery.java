package com.calrinor.wc.specification;

import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.client.web.FlexTypeGenerator;
import com.calrinor.wc.client.web.TemplateFilterHelper;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.foundation.LCSQueryPluginManager;
import com.calrinor.wc.part.LCSPartMaster;
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.report.FiltersList;
import com.calrinor.wc.season.LCSProductSeasonLink;
import com.calrinor.wc.season.LCSSeason;
import com.calrinor.wc.season.LCSSeasonMaster;
import com.calrinor.wc.sourcing.LCSSourceToSeasonLink;
import com.calrinor.wc.sourcing.LCSSourceToSeasonLinkMaster;
import com.calrinor.wc.sourcing.LCSSourcingConfig;
import com.calrinor.wc.sourcing.LCSSourcingConfigMaster;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.RequestHelper;

import java.io.Externalizable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import wt.log4j.LogR;
import wt.org.WTUser;
import wt.util.WTException;

/**
 * 
 * This is an instance of the LCSQuery class used for complex querying. It is used to search for specifications by season, product and search criteria.
 * 
 * 
 */
public class FlexSpecQuery extends com.calrinor.wc.foundation.LCSQuery implements Externalizable{

	private static final String CLASSNAME = FlexSpecQuery.class.getName();
	private static final Logger logger = LogR.getLogger(CLASSNAME);
	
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
	
	static String NAME_ATTRIBUTE = null;
	
	public static final String SPEC_NUM_KEY;
	
	public static final int SPEC_QUERY_LIMIT;
	
	static{
		// The configured limit defaults to 1000 when the property is unset.
		SPEC_QUERY_LIMIT = LCSProperties.get("com.calrinor.wc.specification.FlexSpecQuery.queryLimit", 1000);
		CASE_INSENSITIVE_SORT = LCSProperties.getBoolean("com.calrinor.wc.specification.FlexSpecQuery.caseInsensitiveSort");
		// The spec number attribute key defaults to "number".
		SPEC_NUM_KEY = LCSProperties.get("com.calrinor.wc.specification.FlexSpecification.numberAttributeKey","number");
		// A failure here is only printed, leaving NAME_ATTRIBUTE null for the default sort in
		// findSpecsByCriteriaQuery.
		try{
			FlexType specFT = FlexTypeCache.getFlexTypeFromPath("Specification");
			NAME_ATTRIBUTE = specFT.getAttribute("specName").getColumnDescriptorName();
		}catch(Exception e){ e.printStackTrace();}
	}


	public SearchResults findSpecsByCriteria(HttpServletRequest request, FlexType objectType, Collection attsCol, FiltersList filter) throws WTException{
		// Request parameters are hashed into a map so the map-based overload does the work; no id
		// collection is passed.
		return findSpecsByCriteria(RequestHelper.hashRequest(request), objectType, attsCol, filter, null);
	}
	
	
	public SearchResults findSpecsByCriteria(Map criteria, FlexType objectType, Collection attsCol, FiltersList filter) throws WTException{

		return findSpecsByCriteria(criteria, objectType, attsCol, filter, null);
	}
	
	public SearchResults findSpecsByCriteria(Map criteria, FlexType objectType, Collection attsCol, FiltersList filter, Collection oids) throws WTException{
		// The statement is built and then run directly as a single query.
		SearchResults results = LCSQuery.runDirectQuery(findSpecsByCriteriaQuery(criteria, objectType, attsCol, filter, oids));
		return results;
	}
	
	public PreparedQueryStatement findSpecsByCriteriaQuery(Map criteria, FlexType objectType, Collection attsCol, FiltersList filter,
			Collection oids) throws WTException {
		

		//Get the Spec Name Attribute
		FlexTypeAttribute specNameAtt = objectType.getAttribute("specName");
		
		//Get the criteria
		String seasonOid = criteria.get("seasonId") + "";
		// Concatenating with "" turns a missing key into the text "null", not null, so hasContent
		// below is the only check on whether a season or product id was supplied.
		String productOid = criteria.get("productId") + "";
		
		LCSSeason season = null;
		LCSProduct product = null;
		LCSSeasonMaster seasonMaster = null;
		LCSPartMaster productMaster = null;
		FlexType sourcingConfigType = null;
		FlexType prodObjectType = null;
		
		if(FormatHelper.hasContent(seasonOid)){
			season = (LCSSeason)findObjectById(seasonOid);
			seasonMaster = season.getMaster();
		}
		if(FormatHelper.hasContent(productOid)){
			product = (LCSProduct)findObjectById(productOid);
			productMaster = product.getMaster();
		}

		// Product type is chosen in this order: the given product's own type, then the
		// productTypeId criterion, then the Product root type.
		if(product!=null && product.getFlexType()!=null){
			prodObjectType = product.getFlexType();
		}else{
			if(FormatHelper.hasContent(criteria.get("productTypeId") + "")){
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
			// An explicit sourceTypeId overrides the sourcing-config type that is otherwise taken
			// from the product type.
			sourcingConfigType = FlexTypeCache.getFlexType(criteria.get("sourceTypeId") + "");
		}

		


		PreparedQueryStatement statement = new PreparedQueryStatement();

		// Select From Tables
		statement.appendFromTable(FlexSpecification.class);
		statement.appendFromTable(WTUser.class);
		// The FLEXSPECMASTER alias must match the alias strings used in the select and join
		// columns below.
		statement.appendFromTable(FlexSpecMaster.class, "FLEXSPECMASTER");

		// Select from Columns
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "iterationInfo.branchId"));
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "masterReference.key.id"));
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "thePersistInfo.theObjectIdentifier.id"));
		
		FlexType specType = FlexTypeCache.getFlexTypeRoot("Specification");

		//Colum for specName
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, specType.getAttribute("specName").getColumnDescriptorName()));
		//type
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "typeDisplay"));
		//timebased info
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "thePersistInfo.createStamp"));
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "thePersistInfo.modifyStamp"));

		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "state.state"));
		
		statement.appendSelectColumn(new QueryColumn("FLEXSPECMASTER", FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id"));
		
		// Join Where Clause
		statement.appendAndIfNeeded();
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "masterReference.key.id"), new QueryColumn("FLEXSPECMASTER", FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id"));
		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecification.class, "iterationInfo.latest"), "1", "="));
		statement.appendAndIfNeeded();
		// The "(+)" suffix is Oracle outer-join syntax on the WTUser side, so a spec whose creator
		// has no matching user row is still returned rather than dropped.
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "iterationInfo.creator.key.id"), new QueryColumn(WTUser.class, "thePersistInfo.theObjectIdentifier.id(+)"));
		
		statement.appendAndIfNeeded();
		// Together with latest = 1, this keeps a single row per spec by leaving out rows in the
		// "wrk" checkout state.
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecification.class, "checkoutInfo.state"), "wrk", "<>"));
		
		

		
		//SourcingConfigs

		statement.appendFromTable(LCSSourcingConfig.class);
		statement.appendFromTable(LCSSourcingConfigMaster.class);

		
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, "iterationInfo.branchId"));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, "masterReference.key.id"));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, "thePersistInfo.theObjectIdentifier.id"));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, "state.state"));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfigMaster.class, "primarySource"));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfigMaster.class, "sourcingConfigName"));

		statement.appendAndIfNeeded();
		statement.appendJoin(new QueryColumn(LCSSourcingConfig.class, "masterReference.key.id"), new QueryColumn(LCSSourcingConfigMaster.class, "thePersistInfo.theObjectIdentifier.id"));

		//specs sourcing configs links
		statement.appendAndIfNeeded();
		// The spec points at the sourcing-config master, not at an iteration, so the latest and
		// non-"wrk" conditions below are needed to get one config row per spec.
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "specSourceReference.key.id"), new QueryColumn(LCSSourcingConfigMaster.class, "thePersistInfo.theObjectIdentifier.id"));

		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(LCSSourcingConfig.class, "iterationInfo.latest"), "1", "="));
		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(LCSSourcingConfig.class, "checkoutInfo.state"), "wrk", "<>"));
		

		
		//add the product join
		FlexTypeAttribute prodNameAtt = prodObjectType.getAttribute("productName");
		statement.appendFromTable(LCSProduct.class);
		// The PRODUCTMASTER alias must match the alias strings used in the joins, the product
		// filter and the default sort.
		statement.appendFromTable(LCSPartMaster.class, "PRODUCTMASTER");
		statement.appendSelectColumn(new QueryColumn(LCSProduct.class, "thePersistInfo.theObjectIdentifier.id"));
		statement.appendSelectColumn(new QueryColumn(LCSProduct.class, prodNameAtt.getColumnDescriptorName()));
		statement.appendSelectColumn(new QueryColumn(LCSProduct.class, "iterationInfo.branchId"));
		statement.appendSelectColumn(new QueryColumn(LCSProduct.class, "masterReference.key.id"));
		statement.appendSelectColumn(new QueryColumn("PRODUCTMASTER", LCSPartMaster.class, "name"));
		statement.appendAndIfNeeded();
		statement.appendJoin(new QueryColumn(LCSProduct.class, "masterReference.key.id"), new QueryColumn("PRODUCTMASTER", LCSPartMaster.class, "thePersistInfo.theObjectIdentifier.id"));
		
		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(LCSProduct.class, "checkoutInfo.state"), "wrk", "<>"));

		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(LCSProduct.class, "iterationInfo.latest"), "1", "="));
		statement.appendAndIfNeeded();
		// Only products whose version identifier is "A" are joined.
		statement.appendCriteria(new Criteria(new QueryColumn(LCSProduct.class, "versionInfo.identifier.versionId"), "A", "="));

		//product spec links
		statement.appendAndIfNeeded();
		// Specs are owned by the product master, not by an iteration, so every product iteration
		// matches this join; the latest, version "A" and non-"wrk" conditions above keep it to one
		// product row.
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "specOwnerReference.key.id"), new QueryColumn("PRODUCTMASTER", LCSPartMaster.class, "thePersistInfo.theObjectIdentifier.id"));
		if(productMaster != null){

			statement.appendAndIfNeeded();
			// The product filter is a bound parameter holding the master's numeric id as a Long.
			statement.appendCriteria(new Criteria(new QueryColumn("PRODUCTMASTER", LCSPartMaster.class, "thePersistInfo.theObjectIdentifier.id"), "?", "="), Long.valueOf(FormatHelper.getNumericObjectIdFromObject(productMaster)));
		}
		
		// The season tables, joins and selected columns exist only when a season is given, so the
		// result columns differ between season and non-season searches.
		if(seasonMaster!=null){
			
			statement.appendFromTable(LCSSourceToSeasonLink.class);
			statement.appendFromTable(LCSSourceToSeasonLinkMaster.class);

			statement.appendSelectColumn(new QueryColumn(LCSSourceToSeasonLink.class, "thePersistInfo.theObjectIdentifier.id"));
			statement.appendSelectColumn(new QueryColumn(LCSSourceToSeasonLink.class, "iterationInfo.branchId"));
			statement.appendSelectColumn(new QueryColumn(LCSSourceToSeasonLinkMaster.class, "thePersistInfo.theObjectIdentifier.id"));
			
			statement.appendAndIfNeeded();
			statement.appendCriteria(new Criteria(new QueryColumn(LCSSourceToSeasonLink.class, "iterationInfo.latest"), "1", "="));
			statement.appendAndIfNeeded();
			statement.appendJoin(new QueryColumn(LCSSourceToSeasonLinkMaster.class, "sourcingConfigMasterReference.key.id"), new QueryColumn(LCSSourcingConfigMaster.class, "thePersistInfo.theObjectIdentifier.id"));
			
			statement.appendAndIfNeeded();
			// All three season conditions bind the same season-master numeric id: source-to-season
			// link, spec-to-season link and product-season link.
			statement.appendCriteria(new Criteria(new QueryColumn(LCSSourceToSeasonLinkMaster.class, "seasonMasterReference.key.id"), "?", "="), Long.valueOf(FormatHelper.getNumericObjectIdFromObject(seasonMaster)));
			statement.appendAndIfNeeded();
			statement.appendJoin(new QueryColumn(LCSSourceToSeasonLink.class, "masterReference.key.id"), new QueryColumn(LCSSourceToSeasonLinkMaster.class, "thePersistInfo.theObjectIdentifier.id"));
			
			//add spec to season join.
			
			statement.appendFromTable(FlexSpecToSeasonLink.class);
			statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "thePersistInfo.theObjectIdentifier.id"));
			statement.appendAndIfNeeded();
			statement.appendJoin(new QueryColumn("FLEXSPECMASTER", FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id"), new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"));
			statement.appendAndIfNeeded();
			statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"), "?", "="), FormatHelper.getNumericObjectIdFromObject(seasonMaster));


			//join the Product Season Link
			statement.appendFromTable(LCSProductSeasonLink.class);
			statement.appendSelectColumn(new QueryColumn(LCSProductSeasonLink.class, "thePersistInfo.theObjectIdentifier.id"));
			statement.appendSelectColumn(new QueryColumn(LCSProductSeasonLink.class, "thePersistInfo.theObjectIdentifier.classname"));
			statement.appendSelectColumn(new QueryColumn(LCSProductSeasonLink.class, "effectInDate"));
			statement.appendSelectColumn(new QueryColumn(LCSProductSeasonLink.class, "prodState"));
			statement.appendAndIfNeeded();
			// The product-season link is joined on the product's placeholder master reference, not
			// on its master reference.
			statement.appendJoin(new QueryColumn(LCSProductSeasonLink.class, "roleAObjectRef.key.id"), new QueryColumn(LCSProduct.class, "placeholderMasterReference.key.id"));
			statement.appendAndIfNeeded();
			statement.appendCriteria(new Criteria(new QueryColumn(LCSProductSeasonLink.class, "roleBObjectRef.key.id"), "?", "="), FormatHelper.getNumericObjectIdFromObject(seasonMaster));
			
			//only product season links without an effect out date
			statement.appendAndIfNeeded();
			// Only product-season links with no effect-out date are kept, so products removed from
			// the season drop out even when their spec is still linked to it.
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
				this.addPossibleSearchCriteria(new QueryColumn(FlexSpecification.class, specType.getAttribute("specName").getColumnDescriptorName()), criteria.get(specNameAtt.getSearchResultIndex()) + "", statement);
				statement.addPossibleSearchCriteria(new QueryColumn(LCSSourcingConfigMaster.class, "sourcingConfigName"), criteria.get("LCSSOURCINGCONFIGMASTER.SOURCINGCONFIGNAME") + "", true);
				this.addPossibleSearchCriteria(new QueryColumn(LCSProduct.class, prodNameAtt.getColumnDescriptorName()), criteria.get(prodNameAtt.getSearchResultIndex()) + "", statement);
			}
			
			//add flex type info if a flex type is provided
			if (objectType != null) {
				addFlexTypeInformation(statement, FlexSpecification.class);

				FlexTypeGenerator flexg = new FlexTypeGenerator();

				//****  BEGIN WHERE CLAUSES for Flex Specification and its child objects  ****		
				if (filter == null) {
					
					//add spec attributes to where clause
					statement = flexg.generateSearchCriteria(objectType, statement, criteria);
					
					//add sourcing config attributes to where clause
					flexg.setScope("SOURCING_CONFIG_SCOPE");
					flexg.setLevel("PRODUCT");
					statement = flexg.generateSearchCriteria(sourcingConfigType, statement, criteria);
					
					//add product attributes to where clause
					flexg.setScope("PRODUCT");
					flexg.setLevel("PRODUCT");
					statement = flexg.generateSearchCriteria(prodObjectType, statement, criteria);
					
					//add season/product attributes to where clause
					if(season!=null){
						// Product-season attributes are only searchable when a season was found,
						// because the season tables are only joined in that case.
						flexg.setScope("PRODUCT-SEASON");
						flexg.setLevel("PRODUCT");
						statement = flexg.generateSearchCriteria(prodObjectType, statement, criteria);
					}
				} else {
					if (FiltersList.TEMPLATE_FILTER_TYPE.equals(filter.getFilterType())) {
						// The criteria are wrapped read-only, so the template helper cannot change
						// the caller's map; the returned parameters replace the criteria for every
						// where-clause step in this branch.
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
				flexg.setLevel(null);
				statement = flexg.createSearchResultsQueryColumns(attsCol, objectType, statement);

				//add sourcing config selected attributes


				flexg.setScope("SOURCING_CONFIG_SCOPE");
				flexg.setLevel("PRODUCT");
				statement = flexg.createSearchResultsQueryColumns(attsCol, sourcingConfigType, statement);

				//add product selected attributes
				flexg.setScope("PRODUCT");
				flexg.setLevel("PRODUCT");
				statement = flexg.createSearchResultsQueryColumns(attsCol, prodObjectType, statement);


				//add season/product selected attributes
				if(season!=null){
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
			filter.addFilterCriteria(statement);
		}

		//let the query plugins adjust the query for vendor users
		
		ClientContext lcsContext = ClientContext.getContext();
		// Vendor users get the query passed through the plugin manager under this event name,
		// which may replace the statement; the default sort is appended after the plugins run.
		if(lcsContext.isVendor){
			statement = LCSQueryPluginManager.handleEvent("FlexSpecQuery.findSpecsByCriteria", statement, null);
		}

		//default sort: product name, sourcing config name, spec name
		statement.appendSortBy(new QueryColumn("PRODUCTMASTER", LCSPartMaster.class, "name"), CASE_INSENSITIVE_SORT);
		statement.appendSortBy(new QueryColumn(LCSSourcingConfigMaster.class, "sourcingConfigName"), CASE_INSENSITIVE_SORT);
		// NAME_ATTRIBUTE comes from the static block; if that lookup failed it is still null here.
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
		return findSpecificationsByCriteria(criteria, objectType, attsCol, filter,null);
	}

	public SearchResults findSpecificationsByCriteria(Map criteria, FlexType objectType, Collection attsCol, FiltersList filter,Collection<String> facetKeys) throws WTException {
		SearchResults results = LCSQuery.runDirectQuery(findSpecificationsByCriteriaQuery(criteria, objectType, attsCol, filter,facetKeys));
		return results;
	}

}
