package com.calrinor.wc.specification;

import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.season.LCSSeason;
import com.calrinor.wc.sourcing.LCSSourcingConfig;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.RB;

import java.io.Externalizable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import wt.util.WTException;
import wt.util.WTMessage;

public class FlexSpecQuery extends LCSQuery implements Externalizable {

	/**
	 * Either spec may be null, which leaves that side unfiltered. Both null returns every link,
	 * and both set narrows the result to links between the two masters.
	 */
	public static PreparedQueryStatement findSpecToSpecLinksQuery(FlexSpecification spec,FlexSpecification parentSpec) throws WTException{
		PreparedQueryStatement pqs = new PreparedQueryStatement();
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
		pqs.appendSelectColumn(new QueryColumn(FlexSpecification.class,specType.getAttribute("specName").getColumnDescriptorName()));
		pqs.appendSelectColumn(new QueryColumn("PARENTSPECIFICATION",specType.getAttribute("specName").getColumnName()));
		
		// Role A is the child spec and role B is the parent spec. Links point at spec masters, so
		// each side is joined by master id to the LatestIterFlexSpecification rows.
		pqs.appendJoin(new QueryColumn(FlexSpecification.class,"masterReference.key.id"),new QueryColumn(SpecToSpecLink.class,"roleAObjectRef.key.id"));		
		pqs.appendJoin(new QueryColumn("PARENTSPECIFICATION",FlexSpecification.class,"masterReference.key.id"),new QueryColumn(SpecToSpecLink.class,"roleBObjectRef.key.id"));
		
		if(spec!=null){
			FlexSpecMaster master = spec.getMaster();						  				
			// Filters on master id, so a link matches any iteration of the spec.
			pqs.appendCriteria(new Criteria( new QueryColumn(SpecToSpecLink.class,"roleAObjectRef.key.id"),"?","="),Long.valueOf(FormatHelper.getNumericObjectIdFromObject(master)));
		}
		if(parentSpec!=null){
			FlexSpecMaster master = parentSpec.getMaster();						  				
			pqs.appendCriteria(new Criteria( new QueryColumn(SpecToSpecLink.class,"roleBObjectRef.key.id"),"?","="),Long.valueOf(FormatHelper.getNumericObjectIdFromObject(master)));
		}
		
		return pqs;
	}

	/**
	 * Each input that is null is left out of the filter. asParent and asChild choose which side of
	 * the link the given objects must be on.
	 */
	public static final PreparedQueryStatement findSpecToSpecLinksQuery(LCSProduct product, LCSSeason season, LCSSourcingConfig source, FlexSpecification spec, boolean asParent, boolean asChild) throws WTException {

		PreparedQueryStatement pqs = new PreparedQueryStatement();
		pqs.appendFromTable(SpecToSpecLink.class);
		pqs.appendFromTable("LatestIterFlexSpecification","FlexSpecification");
		pqs.appendFromTable("LatestIterFlexSpecification","PARENTSPECIFICATION");
		pqs.appendFromTable("prodarev","LCSProduct");
		pqs.appendFromTable("prodarev","PARENTPRODUCT");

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

		String columnName = FlexTypeCache.getFlexTypeRoot("Product").getAttribute("productName").getColumnName();
		pqs.appendSelectColumn(new QueryColumn("LCSProduct",columnName));
		pqs.appendSelectColumn(new QueryColumn("PARENTPRODUCT",columnName));

		columnName = FlexTypeCache.getFlexTypeRoot("Sourcing Configuration").getAttribute("name").getColumnName();
		pqs.appendSelectColumn(new QueryColumn("LCSSourcingConfig",columnName));
		pqs.appendSelectColumn(new QueryColumn("PARENTSOURCINGCONFIG",columnName));

		pqs.appendJoin(new QueryColumn(FlexSpecification.class,"masterReference.key.id"),new QueryColumn(SpecToSpecLink.class,"roleAObjectRef.key.id"));		
		pqs.appendJoin(new QueryColumn("PARENTSPECIFICATION",FlexSpecification.class,"masterReference.key.id"),new QueryColumn(SpecToSpecLink.class,"roleBObjectRef.key.id"));		
		// Specs reach their product through the owner's master id and their sourcing config
		// through the source's master id. A spec with no matching product or config row drops the
		// link.
		pqs.appendJoin(new QueryColumn(FlexSpecification.class,"specOwnerReference.key.id"),new QueryColumn("LCSProduct","idA3masterReference"));		
		pqs.appendJoin(new QueryColumn("PARENTSPECIFICATION",FlexSpecification.class,"specOwnerReference.key.id"),new QueryColumn("PARENTPRODUCT","idA3masterReference"));		
		pqs.appendJoin(new QueryColumn(FlexSpecification.class,"specSourceReference.key.id"),new QueryColumn(LCSSourcingConfig.class,"masterReference.key.id"));		
		pqs.appendJoin(new QueryColumn("PARENTSPECIFICATION",FlexSpecification.class,"specSourceReference.key.id"),new QueryColumn("PARENTSOURCINGCONFIG",LCSSourcingConfig.class,"masterReference.key.id"));
		
		// asParent means the given product sits on the parent side, and asChild means it sits on
		// the child side. The parentheses keep the OR between the two from binding with the other
		// criteria. appendOrIfNeeded adds OR only when a criterion already comes before it inside
		// the parentheses.
		if(product!=null && (asParent || asChild)){
			pqs.appendOpenParen();
			if(asParent){
				pqs.appendCriteria(new Criteria(new QueryColumn("PARENTPRODUCT","branchIditerationInfo"),"?","="),Long.valueOf(FormatHelper.getNumericVersionIdFromObject(product)));
			}

			if(asChild){
				pqs.appendOrIfNeeded();
				pqs.appendCriteria(new Criteria(new QueryColumn("LCSProduct","branchIditerationInfo"),"?","="),Long.valueOf(FormatHelper.getNumericVersionIdFromObject(product)));
			}

			pqs.appendClosedParen();
		}

		// With no season, only the season join for the side being asked about is added, as an
		// outer join (the "(+)" mark), so links whose spec has no season row are still returned.
		// If neither flag is set, no season columns are selected and the season values below come
		// back empty.
		if(season == null){
			//no season given: outer-join the spec-to-season rows
			if(asChild){
				pqs.appendFromTable("SpecToLatestIterSeason", "PARENTSPECTSL");
				pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "idA2A2"));
				pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "idA3A5"));
				pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "idA3B5"));
				pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "seasonName"));
				pqs.appendSelectColumn(new QueryColumn("PARENTSPECTSL", "seasonBranchId"));
				pqs.appendJoin(new QueryColumn("PARENTSPECTSL", "idA3A5(+)"), new QueryColumn(SpecToSpecLink.class, "roleBObjectRef.key.id"));
			}

			if(asParent){
				pqs.appendFromTable("SpecToLatestIterSeason", "FLEXSPECTSL");
				pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "idA2A2"));
				pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "idA3A5"));
				pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "idA3B5"));
				pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "seasonName"));
				pqs.appendSelectColumn(new QueryColumn("FLEXSPECTSL", "seasonBranchId"));
				pqs.appendJoin(new QueryColumn("FLEXSPECTSL", "idA3A5(+)"), new QueryColumn(SpecToSpecLink.class, "roleAObjectRef.key.id"));
			}


		} else {
			// With a season, both season joins are inner joins, so a link is dropped whenever
			// either spec has no season row.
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
				// Long.valueOf throws NumberFormatException if the id is not numeric.
				String seasonMasterId = FormatHelper.getNumericObjectIdFromObject(season.getMaster());
				pqs.appendAndIfNeeded();
				pqs.appendOpenParen();

				if(asParent){
					// Seasons are compared by master id on idA3B5. asParent checks the parent
					// spec's season, and asChild checks the child spec's season.
					pqs.appendCriteria(new Criteria(new QueryColumn("PARENTSPECTSL","idA3B5"),"?","="),Long.valueOf(seasonMasterId));
				}

				if(asChild){
					pqs.appendOrIfNeeded();
					pqs.appendCriteria(new Criteria(new QueryColumn("FLEXSPECTSL","idA3B5"),"?","="),Long.valueOf(seasonMasterId));
				}

				pqs.appendClosedParen();
			}



		}

		// A filter is added only when at least one flag is set. It uses the same parent-or-child
		// grouping as the product filter and is joined to earlier criteria with AND.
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

		// The spec is matched by its branch id rather than its master id, unlike the two-spec
		// query above.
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

	/**
	 * Builds one flattened row per link, as seen from the given product. Every row gets SPECNAME,
	 * SPECID, LINKED* values and a localized ROLE.
	 */
	public static final Collection findSpecToSpecLinks(LCSProduct product, LCSSeason season, LCSSourcingConfig source, FlexSpecification spec, boolean asParent, boolean asChild) throws WTException{

		Collection specToSpecLinks = LCSQuery.runDirectQuery(findSpecToSpecLinksQuery(product, season, source, spec, asParent, asChild)).getResults();

		Collection<FlexObject> processedLinks = new ArrayList<FlexObject>();

		FlexObject fo = null;
		FlexObject nfo = null;

		String productBranchId = FormatHelper.getNumericVersionIdFromObject(product);

		// Result keys are "ALIAS.COLUMN" in upper case, so the column names are upper-cased to
		// build lookup keys. These must match the columns selected in findSpecToSpecLinksQuery.
		String specNameColumn = FlexTypeCache.getFlexTypeRoot("Specification").getAttribute("specName").getColumnName().toUpperCase();
		String prodNameColumn = FlexTypeCache.getFlexTypeRoot("Product").getAttribute("productName").getColumnName().toUpperCase();
		String scNameColumn = FlexTypeCache.getFlexTypeRoot("Sourcing Configuration").getAttribute("name").getColumnName().toUpperCase();

		String parentLinkLabel = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.ProductRB", "parentLink_LBL", RB.objA);
		String childLinkLabel = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.ProductRB", "childLink_LBL", RB.objA);

		Iterator it = specToSpecLinks.iterator();
		while(it.hasNext()){
			fo = (FlexObject)it.next();
			nfo = new FlexObject();

			// The given product is matched against the child side here. On a match, the "linked"
			// values come from the parent side and ROLE gets the parent label; otherwise the given
			// product is taken to be on the parent side, the child side is reported, and ROLE gets
			// the child label. A row with the same product on both sides always takes this first
			// branch.
			if(productBranchId.equals(fo.get("LCSPRODUCT.BRANCHIDITERATIONINFO"))){
				nfo.put("SPECNAME", fo.get("FLEXSPECIFICATION." + specNameColumn));
				nfo.put("SPECID", fo.get("FLEXSPECIFICATION.BRANCHIDITERATIONINFO"));
				nfo.put("SPECSEASONID", fo.get("FLEXSPECTSL.IDA2A2"));
				// Joins product, source and spec names, for example "Tee / Main Source / Fit
				// Spec". A missing value shows as "null" in the text.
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
				nfo.put("ROLE", parentLinkLabel);
			} else {
				nfo.put("SPECNAME", fo.get("PARENTSPECIFICATION." + specNameColumn));
				nfo.put("SPECID", fo.get("PARENTSPECIFICATION.BRANCHIDITERATIONINFO"));
				nfo.put("SPECSEASONID", fo.get("PARENTSPECTSL.IDA2A2"));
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
			processedLinks.add(nfo);
		}

		return processedLinks;		

	}

	public static final Collection findSpecToSpecLinks(FlexSpecMaster parentMaster, FlexSpecMaster childMaster) throws WTException{
		// Relies on the link id being selected first as SPECTOSPECLINK.IDA2A2. The prefix turns
		// each id into an object reference.
		Collection linsk = getObjectsFromResults(findSpecToSpecLinksQuery(parentMaster,childMaster),"OR:com.calrinor.wc.specification.SpecToSpecLink:","SPECTOSPECLINK.IDA2A2");
		return linsk;
	}

}
