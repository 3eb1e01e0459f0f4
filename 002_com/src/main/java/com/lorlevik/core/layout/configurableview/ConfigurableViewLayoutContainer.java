package com.lorlevik.core.layout.configurableview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A layout of a configurable view, named <code>&lt;view&gt;_&lt;layout&gt;</code>: rows of
 * components, each component held as the map of its element's attributes (e.g. <code>id</code>,
 * <code>label</code>).
 */
public class ConfigurableViewLayoutContainer {

    private String name;
    private List<List<Map<String, String>>> rows = new ArrayList<List<Map<String, String>>>();

    public ConfigurableViewLayoutContainer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<List<Map<String, String>>> getRows() {
        return rows;
    }

    public void addRow(List<Map<String, String>> row) {
        rows.add(row);
    }

    public String toString() {
        return name + rows;
    }
}
