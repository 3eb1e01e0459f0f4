/*
 * Checks SearchUtility's index names and hard attributes against the definition of one flex type
 * from the data set. The type and its read view are built once and shared. Result indexes are
 * upper-cased before comparing, since the utility's case differs from the form's. For an object
 * reference, the join alias must equal the one the attribute computes for a search of the type's
 * scope.
 */
package com.lorlevik.rfa.rest.search.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTypeScopeDefinitionFactory;
import com.calrinor.wc.flextype.TypeDefinitionHelper;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;

import wt.introspection.WTIntrospector;

class SearchUtilityTest
{
	/**
	 * Built once in setup from the type below and shared by all tests.
	 */
	static TypeDefinitionReadView view;
	static FlexType type;

	@BeforeAll
	static void start() throws Exception
	{
		StandInServer.start(StandInServer.DATA);
		type = FlexTypeCache.getFlexType("100");
		view = TypeDefinitionHelper.getTypeDefView(type);
	}

	@Test
	void indexNamesFollowTheFormsRule() throws Exception
	{
		SearchUtility su = new SearchUtility();
		FlexTypeAttribute name = type.getAttribute("name");
		// the criteria index is the name of the search form's field, the result index the row key
		assertEquals(name.getSearchCriteriaIndex(), su.getAttributeSearchCriteriaIndex(view, "name"));
		// The utility's result index differs in case only, hence the toUpperCase.
		assertEquals(name.getSearchResultIndex(), su.getAttributeSearchResultIndex(view, "name").toUpperCase());
		// For "state.state" the dot is dropped: LCSMATERIAL.STATESTATE.
		assertEquals("LCSMATERIAL.STATESTATE", su.getAttributeSearchResultIndex(view, "state.state").toUpperCase());
		// A three-step path gives null.
		assertNull(su.getAttributeSearchResultIndex(view, "name->x->y"));
	}

	@Test
	void typeViewHoldsTheModeledAttributesOfItsTable() throws Exception
	{
		SearchUtility su = new SearchUtility();
		// A TreeSet sorts the names, so the toString comparison does not depend on the view's
		// order.
		Set<String> names = new TreeSet<String>();
		for (AttributeDefinitionReadView a : su.getHardAttributeForQuery(view))
		{
			names.add(a.getName());
		}
		// those of the hard attributes that LCSMATERIAL has (not creator, modifier, iterationInfo.modifier, versionSortId)
		assertEquals("[iterationInfo.creator, state.state, thePersistInfo.createStamp, thePersistInfo.modifyStamp, versionInfo.identifier.versionId]", names.toString());
		assertTrue(view.getAttributeByName("state.state").isModeled());
		// The criteria index joins table and attribute with an underscore
		// (LCSMATERIAL_STATESTATE), while the result index uses a dot.
		assertEquals("LCSMATERIAL_STATESTATE", su.getAttributeSearchCriteriaIndex(view, "state.state").toUpperCase());
	}

	@Test
	void objectReferenceJoinAliasAgreesWithTheFormGenerator() throws Exception
	{
		FlexTypeAttribute supplier = type.getAttribute("supplier");
		// The three-argument overload returns a map for a reference attribute, with keys refId,
		// refDisplay and id.
		@SuppressWarnings("unchecked")
		Map<String, String> index = (Map<String, String>) new SearchUtility().getAttributeSearchResultIndex(view,
				WTIntrospector.getClassInfo(type.getTypeClass()), view.getAttributeByName("supplier"));
		// the alias FlexTypeGenerator joins the referenced table under, for a search of the type's scope
		String alias = supplier.getSearchResultsTableName(FlexTypeScopeDefinitionFactory.getDefinition(type.getTypeScopeDefinition()), "MATERIAL", null, false, type);
		// refId and refDisplay are read from the joined table's alias, while id is the reference
		// column on the material table itself.
		assertEquals(alias + ".IDA2A2", index.get("refId"));
		assertEquals(alias + ".NAME", index.get("refDisplay"));
		assertEquals("LCSMATERIAL.SUPPLIER", index.get("id"));
	}
}
