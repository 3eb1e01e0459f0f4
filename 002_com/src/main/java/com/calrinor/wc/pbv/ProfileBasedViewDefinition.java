package com.calrinor.wc.pbv;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The columns of one <code>layoutDefinition</code> element, in file order. A column without a
 * label is labelled with its name.
 */
public class ProfileBasedViewDefinition {

	private Collection columns = new ArrayList();

	public ProfileBasedViewDefinition(Node layoutDefinition) {
		NodeList children = layoutDefinition.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if ("column".equals(child.getNodeName())) {
				String name = child.getAttributes().getNamedItem("name").getNodeValue();
				Node label = child.getAttributes().getNamedItem("label");
				columns.add(new ProfileBasedViewColumn(name, label == null ? name : label.getNodeValue()));
			}
		}
	}

	public Collection getColumns() {
		return columns;
	}

	public String toString() {
		return columns.toString();
	}
}
