/*
 * Static lookup of layout containers: a caller installs the whole map with setLayoutMap, and
 * getLayoutContainer reads from it, failing on unknown keys.
 */
package com.lorlevik.core.layout.configurableview;

import java.util.HashMap;
import java.util.Map;

import wt.util.WTException;

/**
 * Holds the layout containers of the configurable views, keyed <code>&lt;view&gt;_&lt;layout&gt;</code>.
 */
public class ConfigurableViewLayoutContainerCache {

    private static Map layoutMap = new HashMap();

    private ConfigurableViewLayoutContainerCache() {
    }

    public static void setLayoutMap(Map map) {
        layoutMap = map;
    }

    public static ConfigurableViewLayoutContainer getLayoutContainer(String viewName, String layoutName) throws WTException {
        // The key joins the names with an underscore, so view "part" and layout "main" give
        // "part_main"; a value of another class throws ClassCastException.
        ConfigurableViewLayoutContainer container = (ConfigurableViewLayoutContainer) layoutMap.get(viewName + "_" + layoutName);
        if (container == null) {
            throw new WTException("No layout " + layoutName + " has been defined for viewName " + viewName);
        }
        return container;
    }
}
