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
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.report.FiltersList;
import com.calrinor.wc.season.LCSProductSeasonLink;
import com.calrinor.wc.season.LCSSeason;
import com.calrinor.wc.season.LCSSeasonMaster;
import com.calrinor.wc.sourcing.LCSSourceToSeasonLink;
import com.calrinor.wc.sourcing.LCSSourcingConfig;
import com.calrinor.wc.sourcing.LCSSourcingConfigMaster;
import com.calrinor.wc.util.FormatHelper;

import java.io.Externalizable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import wt.fc.WTObject;
import wt.log4j.LogR;
import wt.org.WTUser;
import wt.util.WTException;

/**
 * Provides query functionality for flexspecifications
 */
public class FlexSpecQuery extends LCSQuery implements Externalizable {

	private static final Logger logger = LogR.getLogger(FlexSpecQuery.CLASSNAME);

	private static final boolean CASE_INSENSITIVE_SORT;
	static String NAME_ATTRIBUTE;
	
	/** Query limit for specification searches */
	public static final int SPEC_QUERY_LIMIT;

	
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

		FlexType seasonType = null;
		FlexType sourceType = null;
		FlexType productType = null;

		if ( !FormatHelper.hasContent( criteriaMap.get( "seasonTypeId" ) + "" ) ){
			seasonType = FlexTypeCache.getFlexTypeRoot("Season");
		} else {
			seasonType = FlexTypeCache.getFlexType( criteriaMap.get( "seasonTypeId" ) + "");
		}

		if (!FormatHelper.hasContent( criteriaMap.get( "productTypeId" ) + "" ) ) {
			productType = FlexTypeCache.getFlexTypeRoot("Product");
		}else {
			productType = FlexTypeCache.getFlexType( criteriaMap.get( "productTypeId" ) + "" );
		}

		if ( !FormatHelper.hasContent(criteriaMap.get("sourceTypeId") + "")) {

			// With no sourceTypeId given, the source type comes from the product type, so the
			// product type must be resolved first.
			sourceType = productType.getReferencedFlexType("SOURCING_CONFIG_TYPE_ID");
		}else {
			sourceType = FlexTypeCache.getFlexType( criteriaMap.get( "sourceTypeId" ) + "");
		}
		PreparedQueryStatement statement = new PreparedQueryStatement();

		// Each spec can join to several season, product-season and source-to-season links, so
		// identical rows can come back; distinct collapses them into one.
		statement.setDistinct(true);
		statement.appendFromTable(FlexSpecification.class);
		statement.appendFromTable(WTUser.class);

		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, "masterReference.key.id" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, "thePersistInfo.theObjectIdentifier.id" ) );

		FlexType specType = FlexTypeCache.getFlexTypeRoot("Specification");
		// The spec name column is looked up from the root Specification type's definition, not
		// written here.
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, specType.getAttribute("specName").getColumnDescriptorName() ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, "typeDisplay" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, "thePersistInfo.createStamp" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, "thePersistInfo.modifyStamp" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, "state.state" ) );

		statement.appendAndIfNeeded();
		statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecification.class, "iterationInfo.latest" ), "1", "=" ) );
		statement.appendAndIfNeeded();
		// The (+) marks an outer join on the user table, so a spec is still returned when its
		// creator has no matching user row.
		statement.appendJoin( new QueryColumn(FlexSpecification.class, "iterationInfo.creator.key.id"), new QueryColumn(WTUser.class, "thePersistInfo.theObjectIdentifier.id(+)")  );
		statement.appendAndIfNeeded();
		// Only latest iterations are kept, and rows in the wrk checkout state are left out.
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecification.class, "checkoutInfo.state"), "wrk","<>"));

		statement.appendFromTable(LCSSourcingConfig.class);
		statement.appendFromTable(LCSSourcingConfigMaster.class);

		statement.appendSelectColumn( new QueryColumn( LCSSourcingConfig.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( LCSSourcingConfig.class, "masterReference.key.id" ) );
		statement.appendSelectColumn( new QueryColumn( LCSSourcingConfig.class, "thePersistInfo.theObjectIdentifier.id" ) );

		statement.appendSelectColumn(  new QueryColumn( LCSSourcingConfigMaster.class, "primarySource" ) );
		statement.appendSelectColumn(  new QueryColumn( LCSSourcingConfigMaster.class, "sourcingConfigName") );
		statement.appendSelectColumn( new QueryColumn( LCSSourcingConfig.class, sourceType.getAttribute("name").getColumnDescriptorName() ) );
		statement.appendSelectColumn( new QueryColumn( LCSSourcingConfig.class, "thePersistInfo.createStamp") );
		statement.appendSelectColumn( new QueryColumn( LCSSourcingConfig.class, "thePersistInfo.modifyStamp") );
		statement.appendSelectColumn( new QueryColumn( LCSSourcingConfig.class, "state.state" ) );

		statement.appendAndIfNeeded();
		statement.appendJoin( new QueryColumn( LCSSourcingConfig.class, "masterReference.key.id" ), new QueryColumn( LCSSourcingConfigMaster.class, "thePersistInfo.theObjectIdentifier.id") );
		statement.appendAndIfNeeded();
		// The spec points at the sourcing config master rather than an iteration, so the join goes
		// through the master and the latest-iteration criteria below pick one config row.
		statement.appendJoin( new QueryColumn( FlexSpecification.class, "specSourceReference.key.id"), new QueryColumn( LCSSourcingConfigMaster.class, "thePersistInfo.theObjectIdentifier.id"  ) );
		statement.appendAndIfNeeded();
		statement.appendCriteria( new Criteria( new QueryColumn( LCSSourcingConfig.class, "iterationInfo.latest"), "1", "="  ) );
		statement.appendAndIfNeeded();
		statement.appendCriteria( new Criteria( new QueryColumn( LCSSourcingConfig.class, "checkoutInfo.state"), "wrk", "<>"  ) );

		FlexTypeAttribute productNameAtt = productType.getAttribute("productName");
		String productNameAttribute = productNameAtt.getColumnDescriptorName();

		// The table is added under the alias LCSProduct, and every later LCSProduct column and
		// join resolves against that alias.
		statement.appendFromTable( "prodarev", "LCSProduct" );

		statement.appendSelectColumn( new QueryColumn( LCSProduct.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( LCSProduct.class, productNameAttribute ) );
		statement.appendSelectColumn( new QueryColumn( LCSProduct.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( LCSProduct.class, "masterReference.key.id" ) );
		statement.appendSelectColumn( new QueryColumn( "LCSProduct", "partPrimaryImageURL" ) );
		statement.appendSelectColumn( new QueryColumn( LCSProduct.class, "thePersistInfo.createStamp" ) );
		statement.appendSelectColumn( new QueryColumn( LCSProduct.class, "thePersistInfo.modifyStamp" ) );
		statement.appendSelectColumn( new QueryColumn( LCSProduct.class, "state.state" ) );

		statement.appendJoin( new QueryColumn( FlexSpecification.class, "specOwnerReference.key.id"),  new QueryColumn( LCSProduct.class, "masterReference.key.id"  ) );

		statement.appendFromTable( "SpecToLatestIterSeason", "FlexSpecToSeasonLink" );

		statement.appendSelectColumn( new QueryColumn( "FlexSpecToSeasonLink", "seasonName" ) );
		statement.appendSelectColumn( new QueryColumn( "FlexSpecToSeasonLink", "seasonBranchId" ) );
		statement.appendSelectColumn( new QueryColumn( "FlexSpecToSeasonLink", "idA2A2" ) );

		statement.appendFromTable( "LatestIterLCSSeason", "LCSSeason" );

		statement.appendSelectColumn( new QueryColumn( LCSSeason.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( LCSSeason.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( LCSSeason.class, seasonType.getAttribute("seasonName").getColumnDescriptorName() ));

		statement.appendFromTable("productseasonlink", "LCSProductSeasonLink");

		statement.appendSelectColumn( new QueryColumn( "LCSProductSeasonLink" ,"idA2A2" ) );
		statement.appendSelectColumn( new QueryColumn( LCSProductSeasonLink.class ,"thePersistInfo.createStamp" ) );
		statement.appendSelectColumn( new QueryColumn( LCSProductSeasonLink.class ,"thePersistInfo.modifyStamp" ) );

		statement.appendFromTable("lcssourcetoseasonlink_eff", "LCSSourceToSeasonLink");

		statement.appendSelectColumn(  new QueryColumn( "LCSSourceToSeasonLink" ,"idA2A2") );
		statement.appendSelectColumn( new QueryColumn( LCSSourceToSeasonLink.class,"thePersistInfo.createStamp") );
		statement.appendSelectColumn ( new QueryColumn( LCSSourceToSeasonLink.class,"thePersistInfo.modifyStamp") );
		statement.appendSelectColumn ( new QueryColumn( LCSSourceToSeasonLink.class,"state.state" ));

		// These joins tie every link to the same season master, so each row is one consistent
		// combination of spec, product, sourcing config and season. The product-season link is
		// joined through the product's placeholder master.
		statement.appendJoin( new QueryColumn( FlexSpecToSeasonLink.class, "roleAObjectRef.key.id" ),  new QueryColumn( FlexSpecification.class, "masterReference.key.id"   ) );
		statement.appendJoin( new QueryColumn( LCSProductSeasonLink.class, "roleAObjectRef.key.id"), new QueryColumn( LCSProduct.class, "placeholderMasterReference.key.id"  ) );
		statement.appendJoin( new QueryColumn( "FlexSpecToSeasonLink" , "seasonMasterId" ), new QueryColumn( "LCSProductSeasonLink" , "idA3B5") );
		statement.appendJoin( new QueryColumn( "FlexSpecToSeasonLink" , "seasonMasterId" ), new QueryColumn( "LCSSourceToSeasonLink" , "seasonMasterId" ) );
		statement.appendJoin( new QueryColumn( "LCSSourceToSeasonLink", "sourcingConfigMasterId" ), new QueryColumn( LCSSourcingConfig.class, "masterReference.key.id") );
		statement.appendJoin( new QueryColumn( LCSSeason.class, "masterReference.key.id" ), new QueryColumn( "FlexSpecToSeasonLink", "seasonMasterId"  ) );

        if (facetKeys != null) {
            statement.setFacets(new Vector<String>(facetKeys));
        }

		determineRanges( criteriaMap, statement );

		if(criteriaMap!=null){

			//if they sent in a FlexType Append them.
			if( flexType!=null ) {
				addFlexTypeInformation( statement, FlexSpecification.class );
				FlexTypeGenerator flexg = new FlexTypeGenerator();
				// With no filter, all criteria come from criteriaMap. Each call uses the scope and
				// level set just before it. The product type is applied twice, once at PRODUCT
				// scope and once at PRODUCT-SEASON scope.
				if(filter==null){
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
					flexg.setScope(null);
					flexg.setLevel(null);
					statement = flexg.generateSearchCriteria(seasonType,statement,criteriaMap);
				} else if(FiltersList.TEMPLATE_FILTER_TYPE.equals(filter.getFilterType())) {
					// The helper gets a read-only view, so it cannot change the caller's map.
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
					statement = flexg.generateSearchCriteria(seasonType,statement,criteriaMap);
				} else {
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
				// The scope and level are reset so the spec columns are not read at the last scope
				// set above.
				flexg.setScope(null);
				flexg.setLevel(null);
				statement = flexg.createSearchResultsQueryColumns(attsCol,flexType,statement);
				flexg.setScope("SOURCING_CONFIG_SCOPE");
				flexg.setLevel("PRODUCT");
				statement = flexg.createSearchResultsQueryColumns(attsCol,sourceType,statement);
				// The source type is added twice, once for sourcing config attributes and once for
				// source-to-season attributes.
				flexg.setScope("SOURCE_TO_SEASON_SCOPE");
				flexg.setLevel("PRODUCT");
				statement = flexg.createSearchResultsQueryColumns(attsCol,sourceType,statement);
				flexg.setScope("PRODUCT");
				flexg.setLevel("PRODUCT");
				statement = flexg.createSearchResultsQueryColumns(attsCol,productType,statement);
				flexg.setScope("PRODUCT-SEASON");
				flexg.setLevel("PRODUCT");
				statement = flexg.createSearchResultsQueryColumns(attsCol,productType,statement);
				flexg.setScope(null);
				flexg.setLevel(null);
				statement = flexg.createSearchResultsQueryColumns(attsCol,seasonType,statement);
			}
			// A missing sortBy1 is turned into the text "null" before it is passed on.
			addPossibleSort(criteriaMap.get("sortBy1")+"", statement, CASE_INSENSITIVE_SORT);

		}

		// Template filters were already applied through the parameter map above, so they are
		// skipped here.
		if(filter!=null && !FiltersList.TEMPLATE_FILTER_TYPE.equals(filter.getFilterType())){
			filter.addFilterCriteria( statement);
		}

		ClientContext lcsContext = ClientContext.getContext();

		// The plugin hook runs only in a vendor context and may replace the statement.
		if(lcsContext.isVendor){
			statement = LCSQueryPluginManager.handleEvent("FlexSpecQuery.findSpecsByCriteria" , statement , null);
		}
		// These sorts follow any sort added from sortBy1: product name, then sourcing config name,
		// then spec name.
		statement.appendSortBy( new QueryColumn( LCSProduct.class, productNameAttribute ) , CASE_INSENSITIVE_SORT );
		statement.appendSortBy( new QueryColumn( LCSSourcingConfigMaster.class, "sourcingConfigName" ) , CASE_INSENSITIVE_SORT );
		statement.appendSortBy( new QueryColumn( FlexSpecification.class, NAME_ATTRIBUTE ) , CASE_INSENSITIVE_SORT );

		// The number of rows returned is capped at SPEC_QUERY_LIMIT.
		statement.setQueryLimit(SPEC_QUERY_LIMIT);

		logger.debug(statement);

		return statement;
	}

	/**
	 * Returns the spec-to-season links for the given owner, season master and source. With no
	 * season master, it returns an empty list, because the link id column is only selected when a
	 * season master is given.
	 */
	public static Collection findSpecsToSeasonLinks(com.calrinor.wc.specification.SpecOwner owner, com.calrinor.wc.season.LCSSeasonMaster sm, wt.fc.WTObject source)
	throws wt.util.WTException {
		
		if (sm == null){
			return new ArrayList();
		} else {
			PreparedQueryStatement statement = findSpecsByOwnerQuery(owner, sm, source, null);
			// The link objects are built from the FLEXSPECTOSEASONLINK.IDA2A2 column with the
			// class prefix shown.
			return getObjectsFromResults(statement, "OR:com.calrinor.wc.specification.FlexSpecToSeasonLink:",
											  "FLEXSPECTOSEASONLINK.IDA2A2");
		}
	}

	/**
	 * Same as the full form below, with ACL checks included.
	 */
	public static PreparedQueryStatement findSpecsByOwnerQuery (com.calrinor.wc.specification.SpecOwner owner, com.calrinor.wc.season.LCSSeasonMaster sm, wt.fc.WTObject source, com.calrinor.wc.flextype.FlexType specType)
		throws wt.util.WTException {

		return findSpecsByOwnerQuery(owner,sm,source,specType,true);
	}
    
	/**
	 * Builds a query for the latest spec iterations. A null owner, source or season master leaves
	 * that condition off, and a null specType falls back to the root Specification type.
	 */
	public static PreparedQueryStatement findSpecsByOwnerQuery (com.calrinor.wc.specification.SpecOwner owner, com.calrinor.wc.season.LCSSeasonMaster sm, wt.fc.WTObject source, com.calrinor.wc.flextype.FlexType specType, boolean includeACLChecks)
		throws wt.util.WTException {
		
		if (specType ==  null){
			specType = FlexTypeCache.getFlexTypeRoot("Specification");
		}

		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable(FlexSpecification.class);
		// The alias FLEXSPECMASTER is referred to by name in the joins below, so it must match.
		statement.appendFromTable(FlexSpecMaster.class,"FLEXSPECMASTER");


		//Select Columns!
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "iterationInfo.branchId")  );
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "masterReference.key.id")  );
		statement.appendSelectColumn( new QueryColumn(FlexSpecification.class,specType.getAttribute("specName").getColumnDescriptorName()));
		statement.appendSelectColumn(new QueryColumn("FLEXSPECMASTER", FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		statement.appendAndIfNeeded();
		statement.appendJoin( new QueryColumn(FlexSpecification.class, "masterReference.key.id"), new QueryColumn("FLEXSPECMASTER",FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id") );
		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria (new QueryColumn(FlexSpecification.class, "iterationInfo.latest") , "1", "="));




		if (owner != null){

			statement.appendAndIfNeeded();
			// The owner is cast to WTObject to get its numeric id, which is bound to the ?
			// placeholder.
			statement.appendCriteria(new Criteria (new QueryColumn(FlexSpecification.class, "specOwnerReference.key.id") , "?", "="), FormatHelper.getNumericObjectIdFromObject( (wt.fc.WTObject) owner  ) );

		}

		if (source != null){

			statement.appendAndIfNeeded();
			statement.appendCriteria(new Criteria (new QueryColumn(FlexSpecification.class, "specSourceReference.key.id") , "?", "="), FormatHelper.getNumericObjectIdFromObject(source));

		}



		// The season link table is joined only when a season master is given. Without one, a spec
		// is not multiplied by its seasons.
		if (sm != null){

			statement.appendFromTable(FlexSpecToSeasonLink.class);
			statement.appendFromTable(LCSSeasonMaster.class, "SEASONMASTER");

			statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "thePersistInfo.theObjectIdentifier.id") );
			statement.appendSelectColumn(new QueryColumn("SEASONMASTER", LCSSeasonMaster.class, "thePersistInfo.theObjectIdentifier.id")  );

			statement.appendAndIfNeeded();
			statement.appendJoin( new QueryColumn("SEASONMASTER",LCSSeasonMaster.class, "thePersistInfo.theObjectIdentifier.id"), new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id") );
			statement.appendAndIfNeeded();
			statement.appendJoin( new QueryColumn("FLEXSPECMASTER", FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id"), new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id") );

			statement.appendAndIfNeeded();
			statement.appendCriteria(new Criteria (new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id") , "?", "="), FormatHelper.getNumericObjectIdFromObject(sm));

		}
		FlexTypeGenerator ftg = new FlexTypeGenerator();
		ftg.appendQueryColumns(specType, statement);

		// ACL checks add type criteria for the spec and for its sourcing config. The sourcing
		// config is joined under the alias LCSSourcingConfig2.
		if(includeACLChecks) {
			//perform ACL checks
			
			ftg.addFlexTypeCriteria(statement, specType, null);
	
			statement.appendFromTable("lcssourcingconfig_eff", "LCSSourcingConfig2");
			statement.appendJoin ( new QueryColumn("LCSSourcingConfig2",LCSSourcingConfig.class, "masterReference.key.id"), new QueryColumn(FlexSpecification.class,"specSourceReference.key.id"));
	
			ftg.setScope("SOURCING_CONFIG_SCOPE");
			ftg.setLevel("PRODUCT");
			FlexType scType = FlexTypeCache.getFlexTypeRoot("Sourcing Configuration");
			ftg.addFlexTypeCriteria(statement,
					scType, "LCSSourcingConfig2");
	
			// Source-to-season rules need the season side of the spec-to-season link, so they
			// apply only when that link was joined above.
			if(sm!=null) {
				statement.appendFromTable("lcssourcetoseasonlink_eff", "LCSSourceToSeasonLink2");
				statement.appendJoin ( new QueryColumn("LCSSourcingConfig2",LCSSourcingConfig.class, "masterReference.key.id"), new QueryColumn("LCSSourceToSeasonLink2",LCSSourceToSeasonLink.class, "sourcingConfigMasterId"));
				statement.appendJoin ( new QueryColumn(FlexSpecToSeasonLink.class,"roleBObjectRef.key.id"), new QueryColumn("LCSSourceToSeasonLink2",LCSSourceToSeasonLink.class, "seasonMasterId"));
	
				ftg.setScope("SOURCE_TO_SEASON_SCOPE");
				ftg.setLevel("PRODUCT");
				
				// The rules are taken from the sourcing configuration type at source-to-season
				// scope and applied to the LCSSourceToSeasonLink2 alias.
				ftg.appendAttributeRules(scType, statement, "LCSSourceToSeasonLink2");
			}
		}

		statement.appendSortBy(new QueryColumn(FlexSpecification.class, NAME_ATTRIBUTE), CASE_INSENSITIVE_SORT);

		return statement;
	}

	/**
	 * Runs the owner query with ACL checks included.
	 */
	public static SearchResults findSpecsByOwner (com.calrinor.wc.specification.SpecOwner owner, com.calrinor.wc.season.LCSSeasonMaster sm, wt.fc.WTObject source, com.calrinor.wc.flextype.FlexType specType)
		throws wt.util.WTException {

		PreparedQueryStatement statement = findSpecsByOwnerQuery(owner, sm, source, specType);
		return LCSQuery.runDirectQuery(statement);

	}

	/**
	 * Passes null as the second argument.
	 */
	public static SearchResults getSpecToComponentLinks(FlexSpecification spec) throws wt.util.WTException {
		return getSpecToComponentLinks(spec, null);
	}
}
