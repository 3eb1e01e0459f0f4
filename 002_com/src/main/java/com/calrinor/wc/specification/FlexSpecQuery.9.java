package com.calrinor.wc.specification;
import com.calrinor.wc.client.web.FlexTypeGenerator;
import com.calrinor.wc.construction.LCSConstructionInfo;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.document.LCSDocument;
import com.calrinor.wc.flexbom.FlexBOMPart;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.measurements.LCSMeasurements;
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.util.FlexObjectUtil;
import com.calrinor.wc.util.RB;

import java.io.Externalizable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Raw Collection and HashMap types are used throughout, so the warnings are suppressed for the
 * whole class.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FlexSpecQuery extends LCSQuery implements Externalizable {

	private static final Logger logger = LogR.getLogger(FlexSpecQuery.CLASSNAME);

	/**
	 * Finds the components (image pages, BOMs, measurements and constructions)
	 * linked to the specifications of a product.
	 * @param product
	 * @return a Collection of flex objects list
	 */
	public static Collection componentsWhereUsed(LCSProduct product) throws WTException {

		String  imageLabel 		= WTMessage.getLocalizedMessage("com.calrinor.wc.resource.DocumentRB", "imagePage_PG_HEAD", RB.objA);
		String  bomLabel 		= WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexBOMRB", "bomColumnLabel", RB.objA);
		String  constLabel 		= WTMessage.getLocalizedMessage("com.calrinor.wc.resource.SpecificationRB", "construction_HEAD", RB.objA);
		String  measLabel 		= WTMessage.getLocalizedMessage("com.calrinor.wc.resource.SpecificationRB", "measurements_HEAD", RB.objA);

		FlexType specType 		= FlexTypeCache.getFlexTypeRoot("Specification");
		// Rows from all four component queries are added to this one list in a fixed order: image
		// pages, BOMs, measurements, then constructions.
		Collection components = new ArrayList();
		// Both maps are reused by all four blocks. Each block must overwrite COMPONENTNAME,
		// COMPONENTID, COMPONENTTYPE, COMPONENTCLASS and VIEWLINK before its union, or it will
		// carry over the previous block's values.
		HashMap<String, String>  unionMap = new HashMap();
		HashMap<String, Object>  constantMap = new HashMap();

		//Begin Image Page Definition
		PreparedQueryStatement statement = componentsWhereUsedQuery(product);
		// These product, spec and season keys are set once and shared by every block. Each
		// statement must therefore select from tables under these same names.
		unionMap.put("PRODUCTNAME", "LCSPRODUCT." +  product.getFlexType().getAttribute("productName").getColumnName());
		unionMap.put("PRODUCTID", "LCSPRODUCT.BRANCHIDITERATIONINFO");
		unionMap.put("SPECNAME", "LATESTITERFLEXSPECIFICATION." +  specType.getAttribute("specName").getColumnName());
		unionMap.put("SEASONAME", "SPECTOLATESTITERSEASON.SEASONNAME");
		unionMap.put("SEASONID", "SPECTOLATESTITERSEASON.SEASONBRANCHID");
		unionMap.put("SPECSEASONID", "SPECTOLATESTITERSEASON.IDA2A2");
		unionMap.put("SPECID", "LATESTITERFLEXSPECIFICATION.BRANCHIDITERATIONINFO");

		// tempType is reassigned in each block. Its name attribute feeds both the select column
		// and the COMPONENTNAME entry, so both must come from the same type.
		FlexType tempType = FlexTypeCache.getFlexTypeFromPath("Document");

		// Each component block starts from a fresh base statement. Criteria and joins from an
		// earlier block never leak into the next one.
		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentType"),"IMAGES","="));

		statement.appendFromTable(LCSDocument.class);
		// The link stores the component's master, so the join goes to masterReference. The
		// latest-iteration criterion below then keeps one iteration per master.
		statement.appendJoin(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),new QueryColumn(LCSDocument.class, "masterReference.key.id"));

		statement.appendSelectColumn(new QueryColumn(LCSDocument.class, tempType.getAttribute("name").getColumnDescriptorName()));
		statement.appendSelectColumn(new QueryColumn(LCSDocument.class, "iterationInfo.branchId"));

		statement.appendAndIfNeeded();
		// Without this filter, every iteration of a linked component would produce its own row.
		statement.appendCriteria(new Criteria(new QueryColumn(LCSDocument.class, "iterationInfo.latest"),"1","="));

		statement.appendAndIfNeeded();
		// Rows in the "wrk" checkout state are excluded, so a checked-out component is not listed
		// again through its working copy.
		statement.appendCriteria(new Criteria(new QueryColumn(LCSDocument.class, "checkoutInfo.state"),"wrk","<>"));

		logger.debug("Image Page sql:");
		logger.debug(statement);

		Collection qr = LCSQuery.runDirectQuery(statement).getResults();
		// The select above uses the descriptor name, while the union key uses the physical column
		// name prefixed by the table. These must match the names in the result rows.
		unionMap.put("COMPONENTNAME", "LCSDOCUMENT." + tempType.getAttribute("name").getColumnName());
		unionMap.put("COMPONENTID", "LCSDOCUMENT.BRANCHIDITERATIONINFO");
		constantMap.put("COMPONENTTYPE", imageLabel);
		// COMPONENTCLASS, VIEWLINK and COMPONENTTYPE are the same for every row from this query,
		// so they are passed as constants rather than read from columns.
		constantMap.put("COMPONENTCLASS", "VR:com.calrinor.wc.document.LCSDocument:");
		constantMap.put("VIEWLINK", "viewImagePage");
		FlexObjectUtil.unionFlexObjects(qr,components,unionMap,constantMap);

		//Begin BOM Definition
		statement = componentsWhereUsedQuery(product);
		tempType = FlexTypeCache.getFlexTypeFromPath("BOM");

		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentType"),"BOM","="));

		statement.appendFromTable(FlexBOMPart.class);
		statement.appendJoin(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),new QueryColumn(FlexBOMPart.class, "masterReference.key.id"));

		statement.appendSelectColumn(new QueryColumn(FlexBOMPart.class, tempType.getAttribute("name").getColumnDescriptorName()));
		statement.appendSelectColumn(new QueryColumn(FlexBOMPart.class, "iterationInfo.branchId"));

		statement.appendAndIfNeeded();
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
		FlexObjectUtil.unionFlexObjects(qr,components,unionMap,constantMap);

		//Begin Measurements Definition
		statement = componentsWhereUsedQuery(product);
		tempType = FlexTypeCache.getFlexTypeFromPath("Measurements");

		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentType"),"MEASUREMENTS","="));

		statement.appendFromTable(LCSMeasurements.class);
		statement.appendJoin(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),new QueryColumn(LCSMeasurements.class, "masterReference.key.id"));

		statement.appendSelectColumn(new QueryColumn(LCSMeasurements.class, tempType.getAttribute("name").getColumnDescriptorName()));
		statement.appendSelectColumn(new QueryColumn(LCSMeasurements.class, "iterationInfo.branchId"));

		statement.appendAndIfNeeded();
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
		FlexObjectUtil.unionFlexObjects(qr,components,unionMap,constantMap);

		//Begin Construction Definition
		statement = componentsWhereUsedQuery(product);
		tempType = FlexTypeCache.getFlexTypeFromPath("Construction");

		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(FlexSpecToComponentLink.class, "componentType"),"CONSTRUCTION","="));
		statement.appendFromTable(LCSConstructionInfo.class);
		statement.appendJoin(new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),new QueryColumn(LCSConstructionInfo.class, "masterReference.key.id"));

		statement.appendSelectColumn(new QueryColumn(LCSConstructionInfo.class, tempType.getAttribute("name").getColumnDescriptorName()));
		statement.appendSelectColumn(new QueryColumn(LCSConstructionInfo.class, "iterationInfo.branchId"));

		statement.appendAndIfNeeded();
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
		// This selects the spec name and branch id of specifications, restricted to latest
		// iterations and to the criteria found in parameters.
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable(FlexSpecification.class);
		FlexType specType = FlexTypeCache.getFlexTypeRoot("Specification");
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, specType.getAttribute("specName").getColumnDescriptorName()));
		statement.appendSelectColumn(new QueryColumn(FlexSpecification.class, "iterationInfo.branchId"));
		statement.addLatestIterationClause(FlexSpecification.class);
		// The user criteria are appended after the latest-iteration clause. Every match is
		// therefore also a latest iteration.
		FlexTypeGenerator.appendUserCriteria(statement, "FlexSpecification", parameters, "idA3A12");
		logger.debug(statement);
		return statement;
	}

}
