/*
 * Walks a DOM layout element into a named container. Only direct row children, and their direct
 * component children, are read; other nodes such as whitespace text are skipped. Each component
 * keeps all of its XML attributes as a map, and a component without an id aborts the whole build.
 */
package com.lorlevik.core.layout.configurableview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import wt.util.WTException;

/**
 * Builds a {@link ConfigurableViewLayoutContainer} from a <code>layoutDefinition</code> element:
 * each <code>row</code> child becomes a row, each <code>component</code> in it a component.
 */
public class ConfigurableViewLayoutContainerBuilder {

    private Node layoutDefinition;

    public ConfigurableViewLayoutContainerBuilder(Node layoutDefinition) {
        this.layoutDefinition = layoutDefinition;
    }

    /**
     * The container's name comes from the caller, not from the XML; each call builds a new
     * container from the same node.
     */
    public ConfigurableViewLayoutContainer buildContainer(String name) throws WTException {
        ConfigurableViewLayoutContainer container = new ConfigurableViewLayoutContainer(name);
        NodeList rows = layoutDefinition.getChildNodes();
        for (int i = 0; i < rows.getLength(); i++) {
            if (!"row".equals(rows.item(i).getNodeName())) {
                continue;
            }
            List<Map<String, String>> row = new ArrayList<Map<String, String>>();
            NodeList components = rows.item(i).getChildNodes();
            for (int j = 0; j < components.getLength(); j++) {
                Node component = components.item(j);
                if (!"component".equals(component.getNodeName())) {
                    continue;
                }
                // A new map is made for each component; XML forbids repeated attribute names, so
                // no value is overwritten.
                Map<String, String> atts = new HashMap<String, String>();
                NamedNodeMap map = component.getAttributes();
                for (int k = 0; k < map.getLength(); k++) {
                    atts.put(map.item(k).getNodeName(), map.item(k).getNodeValue());
                }
                if (atts.get("id") == null) {
                    throw new WTException("A component of layout " + name + " has no id");
                }
                row.add(atts);
            }
            // A row with no component elements is still added, as an empty list.
            container.addRow(row);
        }
        return container;
    }
}
