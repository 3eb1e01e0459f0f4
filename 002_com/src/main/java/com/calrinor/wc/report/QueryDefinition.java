package com.calrinor.wc.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One <code>queryDefinintion</code> element of the query definitions file: its name, the type
 * roots the query joins (<code>type</code> elements) and its hard attributes
 * (<code>hardAttribute</code> elements). Each type and hard attribute is kept as a map of the
 * element's attributes, e.g. <code>TYPE_ROOT</code>, <code>TYPE_SCOPELEVELS</code>,
 * <code>FILTERONLY</code>, <code>ATT_LOOKUPKEY</code>, <code>ATT_DISPLAY</code>.
 */
public class QueryDefinition {

	private String name;
	private Collection types;
	private Collection hardAttributes;

	public QueryDefinition(Node definition) {
		name = definition.getAttributes().getNamedItem("name").getNodeValue();
		NodeList children = definition.getChildNodes();
		for(int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			if("type".equals(child.getNodeName())){
				if(types == null) types = new ArrayList();
				types.add(toMap(child));
			}
			else if("hardAttribute".equals(child.getNodeName())){
				if(hardAttributes == null) hardAttributes = new ArrayList();
				hardAttributes.add(toMap(child));
			}
		}
	}

	private static Map toMap(Node node){
		Map map = new HashMap();
		NamedNodeMap atts = node.getAttributes();
		for(int i = 0; i < atts.getLength(); i++){
			map.put(atts.item(i).getNodeName(), atts.item(i).getNodeValue());
		}
		return map;
	}

	public String getName(){
		return name;
	}

	/**
	 * The type roots, or null when the definition names none.
	 */
	public Collection getTypes(){
		return types;
	}

	/**
	 * The hard attributes, or null when the definition names none.
	 */
	public Collection getHardAttributes(){
		return hardAttributes;
	}

	public String toString(){
		return "QueryDefinition[name=" + name + ", types=" + types + ", hardAttributes=" + hardAttributes + "]";
	}
}
