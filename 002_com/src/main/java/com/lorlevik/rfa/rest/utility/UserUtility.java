package com.lorlevik.rfa.rest.utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.util.WTException;

/**
 * The groups of a user.
 */
public class UserUtility {

	/**
	 * The groups the principal belongs to, directly or through other groups.
	 */
	public Collection<WTPrincipal> getParentGroups(WTPrincipal principal) throws WTException {
		Set<WTPrincipal> groups = new LinkedHashSet<WTPrincipal>();
		collect(principal, groups);
		return new ArrayList<WTPrincipal>(groups);
	}

	/**
	 * The names of {@link #getParentGroups(WTPrincipal)}, in upper case.
	 */
	public Collection<String> getParentGroupNames(WTPrincipal principal) throws WTException {
		Collection<String> names = new ArrayList<String>();
		for (WTPrincipal group : getParentGroups(principal)) {
			names.add(group.getName().toUpperCase());
		}
		return names;
	}

	private void collect(WTPrincipal principal, Set<WTPrincipal> groups) throws WTException {
		for (WTGroup group : OrganizationServicesHelper.manager.parentGroups(principal)) {
			if (groups.add(group)) {
				collect(group, groups);
			}
		}
	}
}
