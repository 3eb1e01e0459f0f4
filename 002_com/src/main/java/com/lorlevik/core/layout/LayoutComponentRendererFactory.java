/*
 * Chooses a renderer from the component's runtime class. Only ConfigurableViewLayoutContainer is
 * handled, and each call returns a new renderer.
 */
package com.lorlevik.core.layout;

import com.lorlevik.core.layout.configurableview.ConfigurableViewLayoutContainer;
import com.lorlevik.core.layout.configurableview.ConfigurableViewLayoutContainerRenderer;

import wt.util.WTException;

/**
 * Returns the renderer for a layout component.
 */
public class LayoutComponentRendererFactory {

    private LayoutComponentRendererFactory() {
    }

    public static LayoutComponentRenderer getRenderer(Object component) throws WTException {
        if (component instanceof ConfigurableViewLayoutContainer) {
            return new ConfigurableViewLayoutContainerRenderer();
        }
        // Any other object fails here, including null, because instanceof is false for it; the
        // message includes the object's toString.
        throw new WTException("No renderer for layout component " + component);
    }
}
