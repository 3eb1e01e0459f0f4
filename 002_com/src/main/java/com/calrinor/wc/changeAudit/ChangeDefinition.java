package com.calrinor.wc.changeAudit;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One <code>changeDefinition</code> element of the change tracking file: the class whose changes
 * are tracked (<code>className</code>) and the names of its tracked attributes
 * (<code>attribute name="..."</code> children).
 */
public class ChangeDefinition {

	private String className;
	private Collection attributes = new ArrayList();

	public ChangeDefinition(Node definition) {
		className = definition.getAttributes().getNamedItem("className").getNodeValue();
		NodeList children = definition.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if ("attribute".equals(child.getNodeName())) {
				attributes.add(child.getAttributes().getNamedItem("name").getNodeValue());
			}
		}
	}

	public String getClassName() {
		return className;
	}

	public Collection getAttributes() {
		return attributes;
	}

	public String toString() {
		return "ChangeDefinition[className=" + className + ", attributes=" + attributes + "]";
	}
}
