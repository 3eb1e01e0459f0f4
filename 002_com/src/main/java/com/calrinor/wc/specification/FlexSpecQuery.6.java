package com.calrinor.wc.specification;
import com.calrinor.wc.client.web.FlexTypeGenerator;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.document.LCSDocument;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.product.LCSProductQuery;
import com.calrinor.wc.season.LCSSeason;
import com.calrinor.wc.sourcing.LCSSourcingConfig;
import com.calrinor.wc.util.FlexObjectUtil;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSLog;
import com.calrinor.wc.util.RB;

import java.io.Externalizable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import wt.fc.WTObject;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Builds queries and result collections that link specifications to their
 * components (images, BOMs, measurements, construction) and to other
 * specifications.
 */
public class FlexSpecQuery extends LCSQuery implements Externalizable {

	private static final Logger logger = LogR.getLogger(FlexSpecQuery.CLASSNAME);

	static String NAME_ATTRIBUTE;

	/**
	 * Joins in the spec to the season. Table is called SpecToLatestIterSeason
	 * @throws WTException
	 **/
	private static void joinToSeason(PreparedQueryStatement statement, LCSSeason season) throws WTException {
		String seasonMasterId = null;
		if(season != null) {
			seasonMasterId = FormatHelper.getNumericFromReference(season.getMasterReference());
		}

		// Always adds the season table and its name, branch id and link id columns, so every
		// report row carries season fields even when no season is given.
		statement.appendFromTable("SpecToLatestIterSeason");
		statement.appendSelectColumn(new QueryColumn("SpecToLatestIterSeason", "seasonName"));
		statement.appendSelectColumn(new QueryColumn("SpecToLatestIterSeason", "seasonBranchId"));
		statement.appendSelectColumn(new QueryColumn("SpecToLatestIterSeason", "idA2A2"));

		// A null season leaves seasonMasterId null, which takes the outer-join branch below.
		if(FormatHelper.hasContent(seasonMasterId)) {
			// With a season, this is an inner join plus a filter on the season master, so specs
			// not linked to that season drop out.
			statement.appendJoin(new QueryColumn("SpecToLatestIterSeason", FlexSpecToSeasonLink.class, "roleAObjectRef.key.id"), new QueryColumn(FlexSpecification.class, "masterReference.key.id"));
			statement.appendAndIfNeeded();
			// The season master id is bound as a Long, so it must be numeric text.
			statement.appendCriteria(new Criteria(new QueryColumn("SpecToLatestIterSeason", FlexSpecToSeasonLink.class, "roleBObjectRef.key.id"), "?", "="), Long.valueOf(seasonMasterId));
		}else {
			// The Oracle "(+)" marker makes this an outer join: specs with no season link still
			// come back, with null season columns.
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
		String bomLabel = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexBOMRB", "bomColumnLabel",RB.objA );
		String constLabel = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.SpecificationRB", "construction_HEAD",RB.objA );
		String measLabel = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.SpecificationRB", "measurements_HEAD",RB.objA );

		// Two forms of the product master id: the numeric one is bound as a Long against
		// prodMasterId columns, and the full object id is matched against the document owner
		// reference.
		String masterId = FormatHelper.getNumericFromReference(product.getMasterReference());
		String masterIdFull = FormatHelper.getObjectId(product.getMaster());
		Collection results = new ArrayList();
		// Both maps are reused by each section below. Every section overwrites the same keys
		// before its union, so the order of sections does not leak values between them.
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
		// Image pages are tied to the product through the document owner reference, not a
		// prodMasterId column like the other components.
		statement.appendCriteria(new Criteria(new QueryColumn("LCSDocument", owneratt.getColumnName()), "?", "="), masterIdFull);
		statement = flexg.generateSearchCriteria(FlexTypeCache.getFlexTypeFromPath("Document\\Images Page"), statement, new HashMap());
		Collection qr =	runDirectQuery(statement).getResults();
		// Keys are upper-case TABLE.COLUMN names, the form the result rows are read by.
		unionMap.put("COMPONENTNAME", "LCSDOCUMENT."+documentName.getColumnName().toUpperCase());
		unionMap.put("COMPONENTID", "LCSDOCUMENT.BRANCHIDITERATIONINFO");
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.document.LCSDocument:");
		constantMap.put("COMPONENTTYPE", imageLabel);
		constantMap.put("VIEWLINK", "viewImagePage");
		FlexObjectUtil.unionFlexObjects(qr, results, unionMap, constantMap);

		//BOM
		statement = new PreparedQueryStatement();
		statement.appendFromTable("SpeclessBOM", "FlexBOMPart");
		statement.appendSelectColumn(new QueryColumn("FlexBOMPart", "branchId"));
		statement.appendSelectColumn(new QueryColumn("FlexBOMPart", "name"));
		statement.appendCriteria(new Criteria(new QueryColumn("FlexBOMPart", "prodMasterId"), "?", "="), Long.valueOf(masterId));

		// The scope set on the shared generator stays for later calls, so each section sets its
		// own before generating criteria.
		flexg.setScope("BOM_SCOPE");
		statement = flexg.generateSearchCriteria(FlexTypeCache.getFlexTypeRoot("BOM"), statement, new HashMap());
		qr =	runDirectQuery(statement).getResults();
		unionMap.put("COMPONENTNAME", "FLEXBOMPART.NAME");
		unionMap.put("COMPONENTID", "FLEXBOMPART.BRANCHID");
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.flexbom.FlexBOMPart:");
		constantMap.put("COMPONENTTYPE", bomLabel);
		constantMap.put("VIEWLINK", "viewBOM");
		FlexObjectUtil.unionFlexObjects(qr, results, unionMap, constantMap);

		//Measurements
		statement = new PreparedQueryStatement();
		statement.appendFromTable("SpeclessMeasurements", "LCSMeasurements");
		statement.appendSelectColumn(new QueryColumn("LCSMeasurements", "branchId"));
		statement.appendSelectColumn(new QueryColumn("LCSMeasurements", "name"));
		statement.appendCriteria(new Criteria(new QueryColumn("LCSMeasurements", "prodMasterId"), "?", "="), Long.valueOf(masterId));
		flexg.setScope("PRODUCT_SCOPE");
		statement = flexg.generateSearchCriteria(FlexTypeCache.getFlexTypeRoot("Measurements"), statement, new HashMap());
		qr =	runDirectQuery(statement).getResults();
		unionMap.put("COMPONENTNAME", "LCSMEASUREMENTS.NAME");
		unionMap.put("COMPONENTID", "LCSMEASUREMENTS.BRANCHID");
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.measurements.LCSMeasurements:");
		constantMap.put("COMPONENTTYPE", measLabel);
		constantMap.put("VIEWLINK", "viewMeasurement");
		FlexObjectUtil.unionFlexObjects(qr, results, unionMap, constantMap);

		//Construction
		statement = new PreparedQueryStatement();
		statement.appendFromTable("SpeclessConstructionInfo", "LCSConstructionInfo");
		statement.appendSelectColumn(new QueryColumn("LCSConstructionInfo", "branchId"));
		statement.appendSelectColumn(new QueryColumn("LCSConstructionInfo", "name"));
		statement.appendCriteria(new Criteria(new QueryColumn("LCSConstructionInfo", "prodMasterId"), "?", "="), Long.valueOf(masterId));
		flexg.setScope("PRODUCT");
		statement = flexg.generateSearchCriteria(FlexTypeCache.getFlexTypeRoot("Construction"), statement, new HashMap());
		qr =	runDirectQuery(statement).getResults();
		unionMap.put("COMPONENTNAME", "LCSCONSTRUCTIONINFO.NAME");
		unionMap.put("COMPONENTID", "LCSCONSTRUCTIONINFO.BRANCHID");
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.construction.LCSConstructionInfo:");
		constantMap.put("COMPONENTTYPE", constLabel);
		constantMap.put("VIEWLINK", "viewConstruction");
		FlexObjectUtil.unionFlexObjects(qr, results, unionMap, constantMap);

		return results;
	}
	/**
	 * Returns labeled data for reporting on spec/components. Goes against tables
	 * for documents, BOM, measurements and construction. Unions all results together.
	 * @throws WTException
	 **/
	public static Collection getComponentReport(LCSProduct product, LCSSourcingConfig source, FlexSpecification spec, LCSSeason season) throws WTException{
		// Both filters off: no parent-id filter, and specless components are added when source and
		// spec are both null.
		return FlexSpecQuery.getComponentReport(product, source, spec, season, false, false);
	}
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
		// These spec and season mappings stay the same for every component section below. Only the
		// COMPONENT* keys change.
		unionMap.put("SPECID", "FLEXSPECIFICATION.BRANCHIDITERATIONINFO");
		unionMap.put("SPECNAME", "FLEXSPECIFICATION."+specificationName.getColumnName().toUpperCase());
		unionMap.put("SEASONID", "SPECTOLATESTITERSEASON.SEASONBRANCHID");
		unionMap.put("SEASONAME", "SPECTOLATESTITERSEASON.SEASONNAME");
		unionMap.put("SPECSEASONID", "SPECTOLATESTITERSEASON.IDA2A2");
		
		//Fetch documents
		PreparedQueryStatement imagePagesStatement = FlexSpecQuery.getImagePageSpecToComponentLinkQuery(product, source, spec);
		// Joined before the parent filter is appended, so appendAndIfNeeded chains onto the season
		// criteria when there are any.
		joinToSeason(imagePagesStatement, season);
		logger.debug("Doc Statement:");
		logger.debug(imagePagesStatement);
		// If both flags are true, only the IS NULL filter applies, because onlyMyComponents is
		// checked first.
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
		// COMPONENTPARENTID is set here and is not reset for the BOM section, so BOM rows use the
		// same mapping.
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
    	// LABOR BOMs are moved into their own list so they can be labelled separately. Removal
    	// goes through the iterator to avoid a ConcurrentModificationException, and it needs
    	// bomResults to be modifiable.
    	for (Iterator i = bomResults.iterator(); i.hasNext();) {
			FlexObject obj = (FlexObject) i.next();
			// Constant-first equals keeps rows with no BOMTYPE value from throwing.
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
		// The same column mapping serves labor BOMs. Only the view link and type label are
		// switched after the regular BOM rows are added.
		constantMap.put("VIEWLINK", "viewBOL");
		constantMap.put("COMPONENTTYPE", bolLabel);
		FlexObjectUtil.unionFlexObjects(bolResults, results, unionMap, constantMap);

		//Fetch Measurements
		PreparedQueryStatement meaStatement = FlexSpecQuery.getMeasurementsSpecToComponentLinkQuery(product, source, spec);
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
		unionMap.put("COMPONENTPARENTID", "FLEXSPECTOCOMPONENTLINK.COMPONENTPARENTID");
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.measurements.LCSMeasurements:");
		constantMap.put("COMPONENTTYPE", measLabel);
		constantMap.put("VIEWLINK", "viewMeasurement");

		FlexObjectUtil.unionFlexObjects(meaResults, results, unionMap, constantMap);

		//Fetch Construction Info
		PreparedQueryStatement conStatement = FlexSpecQuery.getConstructionSpecToComponentLinkQuery(product, source, spec);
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

		// Matching ignores case, so "bom" and "BOM" behave alike.
		if("CONSTRUCTION".equalsIgnoreCase(componentType))
			statement = FlexSpecQuery.getConstructionSpecToComponentLinkQuery(product, config, spec);

		else if("MEASUREMENTS".equalsIgnoreCase(componentType))
			statement =	FlexSpecQuery.getMeasurementsSpecToComponentLinkQuery(product, config, spec);

		else if("IMAGES".equalsIgnoreCase(componentType))
			statement =	FlexSpecQuery.getImagePageSpecToComponentLinkQuery(product, config, spec);

		else if("BOM".equalsIgnoreCase(componentType))
			statement =	FlexSpecQuery.getBOMSpecToComponentLinkQuery(product, config, spec);

		else LCSLog.debug("Should not use this API without a componentType: FlexSpecQuery.getSpecToComponentQuery");

		// Unlike getComponentReport, the season join is skipped entirely when season is null, so
		// no season columns are selected. A non-null season needs a recognised componentType,
		// because an unmatched type leaves statement null and the join would throw.
		if(season != null)
			FlexSpecQuery.joinToSeason(statement, season);

		return statement;

	}

	public static Collection getSpecPossibleParentSpecs(FlexSpecification spec) throws WTException{
		// The spec owner is passed on as the SpecOwner to search from.
		return FlexSpecQuery.getProdPossibleParentSpecs(spec.getSpecOwner());
	}

	public static Collection getProdPossibleParentSpecs(SpecOwner productMaster) throws WTException{
		PreparedQueryStatement statement = FlexSpecQuery.getProdPossibleParentSpecsQuery(productMaster);
		Collection results =	runDirectQuery(statement).getResults();

		return results;
	}

	public static PreparedQueryStatement getProdPossibleParentSpecsQuery(SpecOwner productMaster) throws WTException{
		PreparedQueryStatement statement;

		// The owner is cast to WTObject, so a SpecOwner that is not a WTObject throws
		// ClassCastException here.
		statement = LCSProductQuery.getLinkedProductsQuery(FormatHelper.getObjectId((WTObject)productMaster), false, true, null);

		// Only the latest spec iterations and the sourcing-config rows from lcssourcingconfig_eff
		// are considered.
		statement.appendFromTable("LatestIterFlexSpecification", "FlexSpecification");
		statement.appendFromTable("lcssourcingconfig_eff", "LCSSourcingConfig");

		// NAME_ATTRIBUTE is used as the spec name column descriptor, so it must hold a valid
		// descriptor before this query is built.
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, NAME_ATTRIBUTE));
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "thePersistInfo.theObjectIdentifier.id"));
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "iterationInfo.branchId"));
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "masterReference.key.id"));

		FlexType sourceType = FlexTypeCache.getFlexTypeRoot("Sourcing Configuration");
		String sourceNameColumn = sourceType.getAttribute("name").getColumnDescriptorName();
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, sourceNameColumn));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, "thePersistInfo.theObjectIdentifier.id"));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, "iterationInfo.branchId"));
		statement.appendSelectColumn(new QueryColumn(LCSSourcingConfig.class, "masterReference.key.id"));

		// PARENTPRODUCT is the product alias from the linked-products query. Specs owned by those
		// products are candidate parents.
		statement.appendJoin(new QueryColumn(FlexSpecification.class, "specOwnerReference.key.id"), new QueryColumn("PARENTPRODUCT", LCSProduct.class, "masterReference.key.id"));
		// Each candidate spec is paired with its sourcing configuration through the source master
		// reference.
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
		Collection results =	runDirectQuery(statement).getResults();

		return results;
	}

}
