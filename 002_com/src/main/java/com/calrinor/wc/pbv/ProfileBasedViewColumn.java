package com.calrinor.wc.pbv;

/**
 * One <code>column</code> of a profile based view layout: the attribute it shows and its label.
 */
public class ProfileBasedViewColumn {

	private String name;
	private String label;

	public ProfileBasedViewColumn(String name, String label) {
		this.name = name;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String toString() {
		return name + "(" + label + ")";
	}
}
