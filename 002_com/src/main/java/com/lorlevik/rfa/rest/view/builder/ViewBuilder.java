/*
 * Converts stored report views into REST entities. The three-argument buildResult resolves the
 * type name and asks ViewService for the matching views and the default view id. It turns the
 * views into items through the list overload and packs both into an EntityViewList. The
 * single-argument overload loads one stored object by id and builds it as an entity.
 */
package com.lorlevik.rfa.rest.view.builder;

import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.report.ColumnList;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;
import com.lorlevik.rfa.rest.builder.RFAEntityBuilder;
import com.lorlevik.rfa.rest.search.SimpleEntitiesResult;
import com.lorlevik.rfa.rest.search.builder.SimpleEntitiesResultBuilder;
import com.lorlevik.rfa.rest.type.utility.TypeUtility;
import com.lorlevik.rfa.rest.utility.PersistableUtility;
import com.lorlevik.rfa.rest.view.service.ViewService;
import com.lorlevik.windchill.connected.plm.restcore.model.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ViewBuilder {

	private ViewService service = new ViewService();
	private TypeUtility typeUtility = new TypeUtility();
	
	/**
	 * Returns null for a null or empty id; otherwise the object found for the id is cast to
	 * ColumnList, so the id must refer to one.
	 */
	public Entity buildResult(String id) throws Exception {
		if(id != null && !id.isEmpty()) {
			ColumnList columnList = (ColumnList) new PersistableUtility().getPersistable(id);
			RFAEntityBuilder builder = new RFAEntityBuilder();
			return builder.buildEntity(columnList, "detail");
		}
		return null;
	}
	
	public EntityViewList buildResult(String typeId, String activity, String typesString) throws Exception {
    	TypeDefinitionReadView type = typeUtility.getTypeDefinitionFromTypeName(typeId);
		
		// An unresolved type name or a null or empty activity yields null without querying any
		// views.
		if(type != null && activity != null && !activity.isEmpty()) {
			
			//get the list of report views associated with that type and activity
			List<FlexObject> flexObjects = service.getViews(type, activity);
	    	//in case of no views are found
			if(flexObjects == null) return null;
			// Looked up separately from the views above and may be null; typesString only shapes
			// the preference key when the activity is a complex search.
			String viewId = service.getDefaultViewId(type, activity, typesString);
			EntityViewList viewList = new EntityViewList();
	    	SimpleEntitiesResult result = buildResult(flexObjects);
	    	if(result != null) viewList.setItems(result.getItems());
	    	viewList.setDefaultViewId(viewId);
	    	
	    	return viewList;
		}
		return null;
	}
    
    protected SimpleEntitiesResult buildResult(List<FlexObject> results) throws Exception {
    	if(results == null) return null;
    	//create a collections
		Collection<String> types = new ArrayList<>();
		//add the class name of ColumnList
		types.add(ColumnList.class.getName());
        // Passes all rows, the list size as the count, objectRef, and ColumnList as the only entry
        // in the types collection.
        return (SimpleEntitiesResult) new SimpleEntitiesResultBuilder().buildResult(results, results.size(), "objectRef", types);
    }
}
