package com.lorlevik.core.layout;

import wt.util.WTException;

/**
 * Renders a layout component as markup.
 */
public interface LayoutComponentRenderer {

    String renderComponent(Object component) throws WTException;
}
