package com.calrinor.wc.pbv;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The layout shown to the given profiles (a comma separated list of profile group names, e.g.
 * "DESIGNERS,ALL") and its columns.
 */
public class ProfileBasedViewLayoutDefinition {

	private String profiles;
	private Collection columns = new ArrayList();

	public void setProfiles(String profiles) {
		this.profiles = profiles;
	}

	public String getProfiles() {
		return profiles;
	}

	/**
	 * Appends one column to the layout.
	 */
	public void setLayoutDefinition(ProfileBasedViewColumn column) {
		columns.add(column);
	}

	public Collection getColumns() {
		return columns;
	}

	public String toString() {
		return "profiles=" + profiles + " columns=" + columns;
	}
}
