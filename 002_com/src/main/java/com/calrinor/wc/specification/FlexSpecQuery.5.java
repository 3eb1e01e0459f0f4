package com.calrinor.wc.specification;
import com.calrinor.wc.client.web.FlexTypeGenerator;
import com.calrinor.wc.construction.LCSConstructionInfo;
import com.calrinor.wc.construction.LCSConstructionInfoMaster;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.document.LCSDocument;
import com.calrinor.wc.flexbom.FlexBOMPart;
import com.calrinor.wc.flexbom.FlexBOMPartMaster;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.measurements.LCSMeasurements;
import com.calrinor.wc.measurements.LCSMeasurementsMaster;
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.sourcing.LCSSourcingConfig;
import com.calrinor.wc.util.FormatHelper;

import java.io.Externalizable;
import java.util.Date;
import java.util.HashMap;

import wt.doc.WTDocumentMaster;
import wt.util.WTException;

/**
 * Query helpers for specifications, including the prepared search statements that link
 * specifications to their components for images pages, BOMs, measurements and constructions.
 */
public class FlexSpecQuery extends LCSQuery implements Externalizable
{
	static String NAME_ATTRIBUTE;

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
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable( FlexSpecToComponentLink.class );
		statement.appendFromTable( WTDocumentMaster.class );
		statement.appendFromTable( LCSDocument.class );
		// The spec rows come from the LatestIterFlexSpecification table under the alias
		// FlexSpecification, so every later column keyed by FlexSpecification.class resolves to
		// this alias. No iterationInfo.latest criterion is added for the spec, unlike the document
		// below.
		statement.appendFromTable( "LatestIterFlexSpecification", "FlexSpecification" );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "specificationMasterReference.key.id" ));

		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentType" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentParentId" ) );

        // The name column is looked up at run time from the Document type root, because the
        // physical column depends on the type definition.
        String nameAtt = FlexTypeCache.getFlexTypeRoot("Document").getAttribute("name").getColumnDescriptorName();

		statement.appendSelectColumn( new QueryColumn( LCSDocument.class, nameAtt ) );
		statement.appendSelectColumn( new QueryColumn( LCSDocument.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( LCSDocument.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( LCSDocument.class, "thePersistInfo.theObjectIdentifier.classname" ) );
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

		// Matching the document version to the version recorded on the link pins the link to that
		// exact version. With the latest-iteration criterion below, each link yields the latest
		// iteration of that version only.
		statement.appendJoin( new QueryColumn(LCSDocument.class, "versionInfo.identifier.versionId"),
                              new QueryColumn(FlexSpecToComponentLink.class, "componentVersion" ) );
		
		// The link points at the spec master. The next join then keeps only the spec version
		// recorded on the link as specVersion.
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),
							  new QueryColumn(FlexSpecification.class, "masterReference.key.id" ) );

		// check for latest
		statement.appendJoin( new QueryColumn(FlexSpecification.class, "versionInfo.identifier.versionId"),
				new QueryColumn(FlexSpecToComponentLink.class, "specVersion"  ));

		// last iteration
		statement.appendAndIfNeeded();
		// Only the latest iteration row of the document is kept.
		statement.appendCriteria( new Criteria( new QueryColumn( LCSDocument.class, "iterationInfo.latest" ), "1",  "=" ) );

		statement.appendAndIfNeeded();
		// Rows in the 'wrk' checkout state are excluded, so a checked-out document is not returned
		// as its working copy.
		statement.appendCriteria( new Criteria( new QueryColumn( LCSDocument.class, "checkoutInfo.state" ), "wrk",  "<>" ) );
		// if a spec is specified, add it to the query.
		if ( spec != null )
		{
            // Only one owner restriction is ever applied: a spec wins over a source, and a source
            // wins over a product. When all three are null, no owner restriction is added and the
            // query covers the links of every spec. Long.valueOf throws NumberFormatException if
            // the numeric id comes back null or non-numeric.
            String specMasterId = FormatHelper.getNumericFromReference( spec.getMasterReference() );
			// restrict to the target spec
            statement.appendAndIfNeeded();

			// The spec filter uses the master id stored on the link row. The source and product
			// filters below test references on the spec row instead.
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
            String prodMasterId = FormatHelper.getNumericFromReference( product.getMasterReference() );
			// restrict to the specs of the owner product
            statement.appendAndIfNeeded();
			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecification.class, "specOwnerReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf( prodMasterId ) );
		}
		FlexTypeGenerator flexg = new FlexTypeGenerator();

		// Specification type search criteria are added only when no single spec was given, because
		// a given spec is already pinned by its master id above.
		if( spec==null ){
			// Reassign from the return value, because the statement that is returned here is the
			// one that gets used from this point on.
			statement =  flexg.generateSearchCriteria( FlexTypeCache.getFlexTypeRoot("Specification"), statement , new HashMap());
		}

		// The Images Page type criteria are added on every call, whatever owner filter was chosen
		// above.
		statement =  flexg.generateSearchCriteria( FlexTypeCache.getFlexTypeFromPath("Document\\Images Page"), statement , new HashMap());
		
		if(filterAccess) {
			// A separate generator with a null scope is used, so the access criteria are built
			// without flexg's state.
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
		// Same shape as the images page query, with BOM part tables as the component, and with a
		// scope set before the component type criteria.
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable( FlexSpecToComponentLink.class );
		// The BOM master table is aliased as BOMMASTER. Every column on FlexBOMPartMaster below
		// must pass the same alias, or it will not resolve to this table.
		statement.appendFromTable( FlexBOMPartMaster.class, "BOMMASTER" );
		statement.appendFromTable( FlexBOMPart.class );
		statement.appendFromTable( "LatestIterFlexSpecification", "FlexSpecification" );

		// default from the spec to component link layout
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "thePersistInfo.theObjectIdentifier.id" ) );

		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "specificationMasterReference.key.id" ));
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentType" ) );
		statement.appendSelectColumn( new QueryColumn( FlexSpecToComponentLink.class, "componentParentId" ) );

        String nameAtt = FlexTypeCache.getFlexTypeRoot("BOM").getAttribute("name").getColumnDescriptorName();
		// from BOM Part
		statement.appendSelectColumn( new QueryColumn( FlexBOMPart.class, nameAtt ) );
		statement.appendSelectColumn( new QueryColumn( FlexBOMPart.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( FlexBOMPart.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( FlexBOMPart.class, "thePersistInfo.theObjectIdentifier.classname" ) );
		statement.appendSelectColumn( new QueryColumn( FlexBOMPart.class, "bomType" ) );

		// from BOM Part master
		statement.appendSelectColumn( new QueryColumn( "BOMMASTER", FlexBOMPartMaster.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( "BOMMASTER", FlexBOMPartMaster.class, "thePersistInfo.theObjectIdentifier.classname" ) );

		nameAtt = FlexTypeCache.getFlexTypeRoot("Specification").getAttribute("specName").getColumnDescriptorName();
		// from Spec Part
		statement.appendSelectColumn( new QueryColumn( com.calrinor.wc.specification.FlexSpecification.class, nameAtt ) );
		// This addresses the FlexSpecification alias by its physical column name, not through a
		// class attribute path. The join on versionIdA2versionInfo below does the same, so both
		// must change together if the alias changes.
		statement.appendSelectColumn( new QueryColumn( "FlexSpecification", "branchIditerationInfo" ) );

		// spec to component link joins
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),
                              new QueryColumn("BOMMASTER", FlexBOMPartMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		// check for last iteration
		statement.appendJoin( new QueryColumn(FlexBOMPart.class, "masterReference.key.id"),
							  new QueryColumn("BOMMASTER", FlexBOMPartMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		// Ties the BOM part version to the componentVersion on the link. Together with
		// iterationInfo.latest = 1, this returns the latest iteration of the linked version.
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
		statement.appendCriteria( new Criteria( new QueryColumn( FlexBOMPart.class, "iterationInfo.latest" ), "1",  "=" ) );

		statement.appendAndIfNeeded();
		// Excludes BOM parts in the 'wrk' checkout state, as in the images page query.
		statement.appendCriteria( new Criteria( new QueryColumn( FlexBOMPart.class, "checkoutInfo.state" ), "wrk",  "<>" ) );
		// if a spec is specified, add it to the query.
		if ( spec != null )
		{
            // As in the images page query, spec wins over source and source wins over product.
            // When all three are null, no owner restriction is added.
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
			statement =  flexg.generateSearchCriteria( FlexTypeCache.getFlexTypeRoot("Specification"), statement , new HashMap());
		}

		// The scope is set after the Specification criteria call, so it affects only the BOM
		// criteria call. The spec call above runs with the generator's default scope.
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
		// A null effective date adds no creation-date limit.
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
		// Same shape as the BOM query, with measurements as the component, plus an optional
		// creation-date limit.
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

        String nameAtt = FlexTypeCache.getFlexTypeRoot("Measurements").getAttribute("name").getColumnDescriptorName();
		// from Measurements
		statement.appendSelectColumn( new QueryColumn( LCSMeasurements.class, nameAtt ) );
		statement.appendSelectColumn( new QueryColumn( LCSMeasurements.class, "iterationInfo.branchId" ) );
		statement.appendSelectColumn( new QueryColumn( LCSMeasurements.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( LCSMeasurements.class, "thePersistInfo.theObjectIdentifier.classname" ) );

		// from Measurements master
		statement.appendSelectColumn( new QueryColumn( LCSMeasurementsMaster.class, "thePersistInfo.theObjectIdentifier.id" ) );
		statement.appendSelectColumn( new QueryColumn( LCSMeasurementsMaster.class, "thePersistInfo.theObjectIdentifier.classname" ) );
		statement.appendSelectColumn( new QueryColumn( LCSMeasurementsMaster.class, "measurementsName" ));
		statement.appendSelectColumn( new QueryColumn( LCSMeasurements.class, "sizeRun" ) );
		statement.appendSelectColumn( new QueryColumn( LCSMeasurements.class, "sampleSize" ) );

		nameAtt = FlexTypeCache.getFlexTypeRoot("Specification").getAttribute("specName").getColumnDescriptorName();
		// from Spec
		statement.appendSelectColumn( new QueryColumn( com.calrinor.wc.specification.FlexSpecification.class, nameAtt ) );
		// Physical column on the spec alias, matching the versionIdA2versionInfo join below.
		statement.appendSelectColumn( new QueryColumn( "FlexSpecification", "branchIditerationInfo" ) );

		// spec to component link joins
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),
							  new QueryColumn(LCSMeasurementsMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		// check for last iteration
		statement.appendJoin( new QueryColumn(LCSMeasurements.class, "masterReference.key.id"),
							  new QueryColumn(LCSMeasurementsMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		// Ties the measurements version to the componentVersion on the link, so only the linked
		// version's latest iteration is returned.
		statement.appendJoin( new QueryColumn(LCSMeasurements.class, "versionInfo.identifier.versionId"),
							  new QueryColumn(FlexSpecToComponentLink.class, "componentVersion" ) );

		// check for latest
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),
							  new QueryColumn(FlexSpecification.class, "masterReference.key.id" ) );

		// check for latest
		statement.appendJoin( new QueryColumn("FlexSpecification", "versionIdA2versionInfo"),
							  new QueryColumn(FlexSpecToComponentLink.class, "specVersion"  ) );


		// Only the latest iteration of the measurements is kept.
		statement.appendAndIfNeeded();
		statement.appendCriteria( new Criteria( new QueryColumn( LCSMeasurements.class, "iterationInfo.latest" ), "1",  "=" ) );

		statement.appendAndIfNeeded();
		// Measurements in the 'wrk' checkout state are excluded.
		statement.appendCriteria( new Criteria( new QueryColumn( LCSMeasurements.class, "checkoutInfo.state" ), "wrk",  "<>" ) );
		// if a spec is specified, add it to the query.
		if ( spec != null )
		{
            // Spec wins over source and source wins over product. When all three are null, no
            // owner restriction is added.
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
            statement.appendAndIfNeeded();
			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecification.class, "specOwnerReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf( prodMasterId ) );
		}
		
		// only measurements created on or before the effective date
		if( effectiveDate != null ){
			statement.appendAndIfNeeded();
			// This compares the creation stamp of the latest iteration, inclusively, with the date
			// bound as a parameter. Because latest = 1 also applies, a latest iteration created
			// after the date drops the row entirely instead of falling back to an earlier
			// iteration. For example, with an effective date of the 10th, a latest iteration
			// stamped on the 12th yields no row, even if an earlier iteration exists from the 5th.
			statement.appendCriteria( new Criteria( new QueryColumn( LCSMeasurements.class, "thePersistInfo.createStamp" ),
					"?", "<=" ),effectiveDate );
		}
		
		FlexTypeGenerator flexg = new FlexTypeGenerator();

		if( spec==null ){
			statement =  flexg.generateSearchCriteria( FlexTypeCache.getFlexTypeRoot("Specification"), statement , new HashMap());
		}

		// The scope is set after the Specification criteria call, so it applies only to the
		// Measurements criteria.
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
		// Same shape as the BOM query, with construction info as the component.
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
		// Physical column on the spec alias, matching the versionIdA2versionInfo join below.
		statement.appendSelectColumn( new QueryColumn( "FlexSpecification", "branchIditerationInfo" ) );

		// spec to component link joins
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "componentReference.key.id"),
							  new QueryColumn(LCSConstructionInfoMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		// check for last iteration
		statement.appendJoin( new QueryColumn(LCSConstructionInfo.class, "masterReference.key.id"),
							  new QueryColumn(LCSConstructionInfoMaster.class, "thePersistInfo.theObjectIdentifier.id") );

		// Ties the construction version to the componentVersion on the link, so only the linked
		// version's latest iteration is returned.
		statement.appendJoin( new QueryColumn(LCSConstructionInfo.class, "versionInfo.identifier.versionId"),
							  new QueryColumn(FlexSpecToComponentLink.class, "componentVersion" ) );

		// check for latest
		statement.appendJoin( new QueryColumn(FlexSpecToComponentLink.class, "specificationMasterReference.key.id"),
							  new QueryColumn(FlexSpecification.class, "masterReference.key.id" ) );

		// check for latest
		statement.appendJoin( new QueryColumn("FlexSpecification", "versionIdA2versionInfo"),
							  new QueryColumn(FlexSpecToComponentLink.class, "specVersion"  ) );


		// Only the latest iteration of the construction is kept.
		statement.appendAndIfNeeded();
		statement.appendCriteria( new Criteria( new QueryColumn( LCSConstructionInfo.class, "iterationInfo.latest" ), "1",  "=" ) );

		statement.appendAndIfNeeded();
		// Constructions in the 'wrk' checkout state are excluded.
		statement.appendCriteria( new Criteria( new QueryColumn( LCSConstructionInfo.class, "checkoutInfo.state" ), "wrk",  "<>" ) );
		// if a spec is specified, add it to the query.
		if ( spec != null )
		{
            // Spec wins over source and source wins over product. When all three are null, no
            // owner restriction is added.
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
            statement.appendAndIfNeeded();
			statement.appendCriteria( new Criteria( new QueryColumn( FlexSpecification.class, "specOwnerReference.key.id" ),
													"?",
													"=" ),
									  Long.valueOf(prodMasterId)  );
		}
		
		FlexTypeGenerator flexg = new FlexTypeGenerator();

		if( spec==null ){
			statement =  flexg.generateSearchCriteria( FlexTypeCache.getFlexTypeRoot("Specification"), statement , new HashMap());
		}

		// The scope is set after the Specification criteria call, so it applies only to the
		// Construction criteria.
		flexg.setScope( "PRODUCT" );
		
		statement =  flexg.generateSearchCriteria( FlexTypeCache.getFlexTypeRoot("Construction"), statement , new HashMap());

		return statement;
	}
	
}
