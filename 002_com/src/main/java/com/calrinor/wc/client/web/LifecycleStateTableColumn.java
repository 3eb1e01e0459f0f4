package com.calrinor.wc.client.web;

import java.util.Map;

import wt.lifecycle.State;

/**
 * A column whose value is a life cycle state key: the cell shows the state's display name.
 */
public class LifecycleStateTableColumn extends TableColumn {

	private static final long serialVersionUID = 1L;

	public String getDisplayValue(Map<?, ?> row) {
		String key = getValue(row, tableIndex);
		if (key == null || key.length() == 0) {
			return "";
		}
		return State.toState(key).getDisplay();
	}
}
