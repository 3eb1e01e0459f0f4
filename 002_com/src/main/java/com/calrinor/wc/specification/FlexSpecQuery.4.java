package com.calrinor.wc.specification;

import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.client.web.FlexTypeGenerator;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.FlexObject;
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
import com.calrinor.wc.season.LCSSeason;
import com.calrinor.wc.season.LCSSeasonMaster;
import com.calrinor.wc.sourcing.LCSSourcingConfig;
import com.calrinor.wc.sourcing.LCSSourcingConfigMaster;
import com.calrinor.wc.util.FormatHelper;

import java.io.Externalizable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import wt.enterprise.RevisionControlled;
import wt.fc.WTObject;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * These are static query builders and runners for specifications and their links to seasons and
 * components. The ...Query methods return statements that callers can extend before running them.
 */
public class FlexSpecQuery extends LCSQuery implements Externalizable {

	private static final Logger logger = LogR.getLogger(CLASSNAME);

	private static final boolean CASE_INSENSITIVE_SORT;


	static String NAME_ATTRIBUTE;

	public static final String SPEC_NUM_KEY;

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
		// Row keys are built from the raw column name with a "FlexSpecification." prefix. The
		// descriptor name is only used for the SELECT, so both names must refer to the same
		// attribute.
		String attColumn = numAtt.getColumnName();

		// Create a query to find all specs of the type we're saving:
		PreparedQueryStatement statement = findSpecsByOwnerQuery(productMaster, null, null, spec.getFlexType(), false);

		// Add the 'spec number' to the SELECT list:
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, numAtt.getColumnDescriptorName()));

		// Get the results:
		Vector results = runDirectQuery(statement).getResults();

		// Each result comes back in a FlexObject:
		if (results.size() > 0){

			// Every spec of this owner and type is scanned, and the largest number is kept. A
			// value with content that is not an integer makes Integer.parseInt throw
			// NumberFormatException, which aborts the whole lookup.
			Iterator i = results.iterator();
			FlexObject obj = null;

			while (i.hasNext()){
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
		// If no spec has a positive number, which includes an empty result, the series starts at
		// 1. Otherwise it is the highest plus one, so existing "001", "004" and "002" give 5.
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
		// Without at least one filter the query would return every primary link in the system, so
		// this case is rejected.
		if (seasonMaster == null && source == null && specMaster == null) {
			throw new WTException("findPrimarySpecToSeasonLinksQuery must have at least one non-null argument.");
		}

		PreparedQueryStatement statement = new PreparedQueryStatement();

		statement.appendFromTable(FlexSpecToSeasonLink.class);
		statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "thePersistInfo.theObjectIdentifier.id"));

		if (specMaster != null) {
			String specId = FormatHelper.getNumericObjectIdFromObject(specMaster);
			statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"));
			statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"), "?", "="), Long.valueOf(specId));
		}

		if (seasonMaster != null) {
			// appendAndIfNeeded adds AND only after an earlier criterion. That is why each
			// optional filter can be present or absent in any combination.
			statement.appendAndIfNeeded();
			String seasonId = FormatHelper.getNumericObjectIdFromObject(seasonMaster);
			statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"));
			statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"), "?", "="), Long.valueOf(seasonId));
		}

		// The source reference is stored on the spec, not on the link, so the spec table is joined
		// to the link by master id before the source can be filtered.
		if (source != null) {
			statement.appendFromTable(FlexSpecification.class);
			statement.appendJoin(new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"), new QueryColumn(FlexSpecification.class, "masterReference.key.id"));
			statement.appendAndIfNeeded();
			statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "specSourceReference.key.id"));
			String sourceId = FormatHelper.getNumericObjectIdFromObject(source);
			statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecification.class, "specSourceReference.key.id"), "?", "="), Long.valueOf(sourceId));
		}


		statement.appendAndIfNeeded();
		statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "primarySpec"));
		// The primary flag is compared to the literal 1 rather than a bound parameter. Only links
		// marked as primary are returned.
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "primarySpec"), "1", "="));

		logger.debug( statement);

		return runDirectQuery(statement);
	}

	public static FlexSpecToSeasonLink findSpecToSeasonLink( FlexSpecMaster specMaster, LCSSeasonMaster seasonMaster ) throws WTException {
		PreparedQueryStatement statement = new PreparedQueryStatement();

		statement.appendFromTable(FlexSpecToSeasonLink.class);
		statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "thePersistInfo.theObjectIdentifier.id"));

		String specId = FormatHelper.getNumericObjectIdFromObject(specMaster);
		String seasonId = FormatHelper.getNumericObjectIdFromObject(seasonMaster);

		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"), "?", "="), Long.valueOf(specId));
		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"), "?", "="), Long.valueOf(seasonId));

		// The link object is rebuilt from the selected id column with the link class prefix. Both
		// masters are required, since each id is parsed with Long.valueOf.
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
		// specMaster is required. seasonMaster is optional and, when null, leaves the query
		// returning links to every season.
		PreparedQueryStatement statement = new PreparedQueryStatement();

		statement.appendFromTable(FlexSpecToSeasonLink.class);
		statement.appendSelectColumn(new QueryColumn(FlexSpecToSeasonLink.class, "thePersistInfo.theObjectIdentifier.id"));

		String specId = FormatHelper.getNumericObjectIdFromObject(specMaster);
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"), "?", "="), Long.valueOf(specId));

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
		return getObjectsFromResults(statement, "OR:com.calrinor.wc.specification.FlexSpecToSeasonLink:", "FLEXSPECTOSEASONLINK.IDA2A2");
	}

	/**
	 * Loads the spec to spec links for a given spec.
	 */
	public static Collection findSpecToSpecLinks(FlexSpecification spec) throws WTException{
		// This returns the raw FlexObject rows of the query, not link objects.
		PreparedQueryStatement statement = findSpecToSpecLinksQuery(null, spec);
		return runDirectQuery(statement).getResults();
	}

	public static Collection<FlexObject> specSeasonUsed(FlexSpecMaster specMaster) throws WTException {
		PreparedQueryStatement statement = findSpecToSeasonLinksQuery(specMaster, null);
		FlexType seasonType = FlexTypeCache.getFlexTypeRoot("Season");
		// The season view is aliased as LCSSeason, so the LCSSeason.class columns below read the
		// latest season iteration. Seasons are joined to links through the season master.
		statement.appendFromTable("LatestIterLCSSeason", "LCSSeason");
		statement.appendSelectColumn(new QueryColumn(LCSSeason.class, "iterationInfo.branchId"));
		statement.appendSelectColumn(new QueryColumn(LCSSeason.class, "thePersistInfo.theObjectIdentifier.id"));

		statement.appendSelectColumn(new QueryColumn(LCSSeason.class, seasonType.getAttribute("seasonName").getColumnDescriptorName()));
		statement.appendJoin(new QueryColumn(LCSSeason.class, "masterReference.key.id"), new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"));

		FlexTypeGenerator flexg = new FlexTypeGenerator();
		FlexType flexType = FlexTypeCache.getFlexTypeFromPath("Season");
		// The generator returns the statement with Season type criteria added, and the result must
		// replace the local variable.
		statement = flexg.addFlexTypeCriteria( statement, flexType, "");

		logger.debug(statement);

		return runDirectQuery(statement).getResults();

	}

	public static Collection specSeasonUsedReport(FlexSpecMaster specMaster) throws WTException{
		PreparedQueryStatement statement = findSpecToSeasonLinksQuery(specMaster, null);
		// No alias is given here, so each column names the view explicitly. The season name is
		// selected by raw column name rather than descriptor name.
		statement.appendFromTable("LatestIterLCSSeason");

		FlexType seasonType = FlexTypeCache.getFlexTypeRoot("Season");
		FlexTypeAttribute att = seasonType.getAttribute("seasonName");

		statement.appendSelectColumn(new QueryColumn("LatestIterLCSSeason", att.getColumnName()));
		statement.appendSelectColumn(new QueryColumn("LatestIterLCSSeason", LCSSeason.class, "iterationInfo.branchId"));
	    statement.appendJoin(new QueryColumn("LatestIterLCSSeason", LCSSeason.class, "masterReference.key.id"), new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"));

	    logger.debug(statement);

	    return runDirectQuery(statement).getResults();
	}


	public static SearchResults findExistingSpecs( WTObject owner, LCSSeason season, WTObject source) throws WTException {
		PreparedQueryStatement statement = findExistingSpecsQuery( owner, season, source);
		return runDirectQuery(statement);
	}

	/**
	 * The owner must be RevisionControlled, because the cast fails otherwise. Specs are matched on
	 * the owner's master id and limited to the latest iteration. The source and season filters
	 * apply independently: none, season only, source only, or both.
	 */
	public static PreparedQueryStatement findExistingSpecsQuery(WTObject owner, LCSSeason season, WTObject source ) throws WTException {

		String prodMasterId =  FormatHelper.getNumericObjectIdFromObject((WTObject) ((RevisionControlled)owner).getMaster());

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

		statement.appendJoin( new QueryColumn(FlexSpecification.class, "masterReference.key.id"), new QueryColumn(FlexSpecMaster.class, "thePersistInfo.theObjectIdentifier.id"));
		// This is an inner join, so a spec whose source reference has no matching sourcing config
		// master is left out of the results.
		statement.appendJoin( new QueryColumn(LCSSourcingConfigMaster.class, "thePersistInfo.theObjectIdentifier.id"), new QueryColumn(FlexSpecification.class, "specSourceReference.key.id"));

		statement.appendAndIfNeeded();
		statement.appendCriteria( new Criteria(new QueryColumn(FlexSpecification.class, "iterationInfo.latest" ), "1", "=" ));

		statement.appendAndIfNeeded();
		statement.appendCriteria(  new Criteria(new QueryColumn(FlexSpecification.class, "specOwnerReference.key.id" ), "?", "=" ),  Long.valueOf(prodMasterId));

		if ( source == null ){
			if ( season != null ){
				String seasonMasterId =  FormatHelper.getNumericObjectIdFromObject(season.getMaster());
				statement.appendFromTable( FlexSpecToSeasonLink.class );
				statement.appendJoin( new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"), new QueryColumn(FlexSpecification.class, "masterReference.key.id" ));
				statement.appendAndIfNeeded();
				statement.appendCriteria(  new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id" ), "?", "=" ),  Long.valueOf(seasonMasterId));
			}
		} else {

			// specSourceReference points at the sourcing config master (see the join above), so a
			// versioned source is reduced to its master before its id is compared.
			if ( source instanceof RevisionControlled){
				source = (WTObject) ((RevisionControlled)source).getMaster();
			}

			String sourceId =  FormatHelper.getNumericObjectIdFromObject(source);

			if ( season == null ){
				statement.appendAndIfNeeded();
				statement.appendCriteria(  new Criteria(new QueryColumn(FlexSpecification.class, "specSourceReference.key.id" ), "?", "=" ),  Long.valueOf(sourceId));
			} else {
				String seasonMasterId =  FormatHelper.getNumericObjectIdFromObject(season.getMaster());

				statement.appendAndIfNeeded();
				statement.appendCriteria(  new Criteria(new QueryColumn(FlexSpecification.class, "specSourceReference.key.id" ), "?", "=" ),  Long.valueOf(sourceId));
				statement.appendFromTable( FlexSpecToSeasonLink.class );
				statement.appendJoin( new QueryColumn(FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"), new QueryColumn(FlexSpecification.class, "masterReference.key.id" ));
				statement.appendAndIfNeeded();
				statement.appendCriteria(  new Criteria(new QueryColumn(FlexSpecToSeasonLink.class, "roleBObjectRef.key.id" ), "?", "=" ),  Long.valueOf(seasonMasterId));
			}

		}
		// The order is by spec name, with case sensitivity set by CASE_INSENSITIVE_SORT.
		statement.appendSortBy( new QueryColumn(FlexSpecification.class, NAME_ATTRIBUTE), CASE_INSENSITIVE_SORT);


		logger.debug(statement);

		return statement;
	}

	public static PreparedQueryStatement findExistingSpecsWithSeasonLinksQuery(WTObject owner, LCSSeason season, WTObject source ) throws WTException {

		PreparedQueryStatement statement = findExistingSpecsQuery( owner, season, source );

		if ( season != null ){
			// The link table is in the FROM list only when a season was given. Selecting its id
			// without a season would name a table that is not in the query.
			statement.appendSelectColumn( new QueryColumn(FlexSpecToSeasonLink.class, "thePersistInfo.theObjectIdentifier.id" ) );
		}

		logger.debug(statement);

		return statement;
	}

	public static Collection findComponentsLinks( LCSPartMaster product, LCSPartMaster linkedProduct ) throws WTException {
		PreparedQueryStatement statement = findComponentsLinksQuery(product, linkedProduct );
		return getObjectsFromResults(statement, "OR:com.calrinor.wc.specification.FlexSpecToComponentLink:", "FLEXSPECTOCOMPONENTLINK.IDA2A2");
	}

	public static PreparedQueryStatement findComponentsLinksQuery( LCSPartMaster product, LCSPartMaster linkedProduct ) throws WTException {

		PreparedQueryStatement statement = new PreparedQueryStatement();

		// The latest-iteration view is aliased as FlexSpecification, so class-based
		// FlexSpecification columns resolve to the latest iteration of each spec.
		statement.appendFromTable( "LatestIterFlexSpecification", "FlexSpecification");
		statement.appendFromTable( FlexSpecToComponentLink.class );

		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentReference.key.classname" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentReference.key.id" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "primaryComponent" ) );

		FlexType specType = FlexTypeCache.getFlexTypeRoot("Specification");
		statement.appendSelectColumn( new QueryColumn( FlexSpecification.class, specType.getAttribute("specName").getColumnDescriptorName() ) );
		statement.appendSelectColumn( new QueryColumn( "FlexSpecification", "branchIditerationInfo" ) );

		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"), new QueryColumn(FlexSpecification.class, "masterReference.key.id"));

		if ( product != null  ){
			String oid = FormatHelper.getNumericObjectIdFromObject(product);

			statement.appendAndIfNeeded();
			statement.appendCriteria( new Criteria( new QueryColumn(FlexSpecification.class, "specOwnerReference.key.id" ), "?", "=" ), Long.valueOf(oid) );
		}

		// The linked product is matched on its full object id string, unlike the numeric ids bound
		// elsewhere in this class.
		if (linkedProduct != null){
			String loid = FormatHelper.getObjectId(linkedProduct);
			statement.appendAndIfNeeded();
			statement.appendCriteria( new Criteria( new QueryColumn(FlexSpecToComponentLink.class, "componentParentId" ), "?", "=" ), loid);
		}

		logger.debug(statement);

		return statement;
	}

	public static PreparedQueryStatement componentWhereUsedQuery(WTObject component) throws WTException {

		String oid = FormatHelper.getNumericObjectIdFromObject(component);

		FlexType sourceType = FlexTypeCache.getFlexTypeRoot("Sourcing Configuration");
		FlexType prodType = FlexTypeCache.getFlexTypeRoot("Product");

		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable("LatestIterFlexSpecification");
		statement.appendFromTable( FlexSpecToComponentLink.class );
		statement.appendFromTable( "SpecToLatestIterSeason" );
		// The product and sourcing config views are aliased to their class names, so class-based
		// columns and joins resolve to those views.
		statement.appendFromTable("prodarev", "LCSProduct");
		statement.appendFromTable("lcssourcingconfig_eff", "LCSSourcingConfig");

		statement.appendSelectColumn( new QueryColumn(FlexSpecToComponentLink.class, "componentParentId") );

		FlexTypeAttribute nameAtt = prodType.getAttribute("productName");
		String nameColumn = nameAtt.getColumnDescriptorName();

		statement.appendSelectColumn( new QueryColumn(LCSProduct.class, nameColumn) );
		statement.appendSelectColumn( new QueryColumn(LCSProduct.class, "iterationInfo.branchId") );
		statement.appendSelectColumn( new QueryColumn(LCSProduct.class, "masterReference.key.id") );
		// Sort keys apply in the order they are appended, so rows order by product name, then
		// source name, spec name and season name. Moving any appendSortBy call changes that
		// priority.
		statement.appendSortBy( new QueryColumn(LCSProduct.class, nameColumn) );

		nameAtt = sourceType.getAttribute("name");
		nameColumn = nameAtt.getColumnDescriptorName();

		statement.appendSelectColumn( new QueryColumn(LCSSourcingConfig.class, nameColumn) );
		statement.appendSelectColumn( new QueryColumn(LCSSourcingConfig.class, "iterationInfo.branchId") );
		statement.appendSelectColumn( new QueryColumn(LCSSourcingConfig.class, "masterReference.key.id") );
		statement.appendSortBy( new QueryColumn(LCSSourcingConfig.class, nameColumn) );

		statement.appendSelectColumn( new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, NAME_ATTRIBUTE) );
		statement.appendSelectColumn( new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, "iterationInfo.branchId") );
		statement.appendSortBy( new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, NAME_ATTRIBUTE) );

	    statement.appendSelectColumn( new QueryColumn("SpecToLatestIterSeason", "seasonName" ));
	    statement.appendSelectColumn( new QueryColumn("SpecToLatestIterSeason", "seasonBranchId" ));
	    statement.appendSortBy(new QueryColumn("SpecToLatestIterSeason", "seasonName"));

	    statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),
	    						new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, "masterReference.key.id"));
		// The "(+)" on the link column makes this an Oracle-style outer join, so a spec with no
		// season link still yields a row, with empty season columns.
		statement.appendJoin( new QueryColumn("SpecToLatestIterSeason", FlexSpecToSeasonLink.class, "roleAObjectRef.key.id(+)"),
						        new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, "masterReference.key.id"));
		statement.appendJoin( new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, "specOwnerReference.key.id"), new QueryColumn(LCSProduct.class, "masterReference.key.id"));
		statement.appendJoin( new QueryColumn("LatestIterFlexSpecification", FlexSpecification.class, "specSourceReference.key.id"), new QueryColumn(LCSSourcingConfig.class, "masterReference.key.id"));


		statement.appendAndIfNeeded();
		statement.appendCriteria( new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"), "?", "="), Long.valueOf(oid));

		ClientContext lcsContext = ClientContext.getContext();
		// Vendor users get the statement passed through the query plugin hook, which may return a
		// different statement. That statement replaces this one.
		if(lcsContext.isVendor){
			statement = LCSQueryPluginManager.handleEvent("FlexSpecQuery.componentWhereUsedQuery", statement, null);
		}

		logger.debug(statement);

		return statement;
	}

	public static Collection componentWhereUsed(WTObject component) throws WTException{
		PreparedQueryStatement statement = componentWhereUsedQuery(component);
		return runDirectQuery(statement).getResults();
	}

	/**
	 * This overload always passes false as the fourth argument.
	 */
	public static PreparedQueryStatement getImagePageSpecToComponentLinkQuery(LCSProduct product, LCSSourcingConfig source, FlexSpecification spec) throws WTException{
		 return getImagePageSpecToComponentLinkQuery(  product,   source,   spec, false);

	}

}
