package com.calrinor.wc.pbv;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A view (e.g. "home") with the layouts defined for it, one per set of profiles.
 */
public class ProfileBasedViewConfigurableViewDefinition {

	private String viewName;
	private Collection layouts = new ArrayList();

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getViewName() {
		return viewName;
	}

	/**
	 * Appends one layout to the view.
	 */
	public void setViewDefinitions(ProfileBasedViewLayoutDefinition layout) {
		layouts.add(layout);
	}

	public Collection getViewDefinitions() {
		return layouts;
	}

	public String toString() {
		return "view " + viewName + ": " + layouts;
	}
}
