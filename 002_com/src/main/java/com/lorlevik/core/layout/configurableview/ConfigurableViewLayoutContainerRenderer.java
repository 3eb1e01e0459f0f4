package com.lorlevik.core.layout.configurableview;

import com.calrinor.wc.util.FormatHelper;
import com.lorlevik.core.layout.LayoutComponentRenderer;

import java.util.List;
import java.util.Map;

import wt.util.WTException;

/**
 * Renders a layout container as an HTML table: one table row per layout row, one cell per
 * component, holding the component's label (its id when it has none).
 */
public class ConfigurableViewLayoutContainerRenderer implements LayoutComponentRenderer {

    public String renderComponent(Object component) throws WTException {
        ConfigurableViewLayoutContainer container = (ConfigurableViewLayoutContainer) component;
        StringBuilder html = new StringBuilder();
        html.append("<table id=\"").append(FormatHelper.encodeForHTMLAttribute(container.getName())).append("\">\n");
        for (List<Map<String, String>> row : container.getRows()) {
            html.append("<tr>");
            for (Map<String, String> cell : row) {
                String label = cell.get("label");
                html.append("<td id=\"").append(FormatHelper.encodeForHTMLAttribute(cell.get("id"))).append("\">")
                    .append(FormatHelper.encodeForHTMLContent(label == null ? cell.get("id") : label)).append("</td>");
            }
            html.append("</tr>\n");
        }
        return html.append("</table>").toString();
    }
}
