package com.calrinor.wc.client;

import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSLog;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.MOAHelper;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.session.SessionHelper;
import wt.util.WTException;

/**
 * Who the current request is made for: the session's user, the user's groups (directly and
 * through other groups), whether the user is a vendor (a member of the group named by the
 * setting <code>com.calrinor.wc.client.ClientContext.vendorGroup</code>, default "Vendors"), and
 * the locale. One context per thread, read from the session when first asked for and again on
 * {@link #initContext()}.
 */
public class ClientContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final ThreadLocal<ClientContext> CONTEXT = new ThreadLocal<ClientContext>();

	private static final String VENDOR_GROUP = LCSProperties.get("com.calrinor.wc.client.ClientContext.vendorGroup", "Vendors");

	public boolean isVendor;

	private WTUser user;
	private Locale locale;
	private final Set<String> groupNames = new HashSet<String>();
	private final Set<String> groupIds = new HashSet<String>();

	/**
	 * The context of the current thread, read from the session the first time.
	 */
	public static ClientContext getContext() {
		ClientContext context = CONTEXT.get();
		if (context == null) {
			context = new ClientContext();
			CONTEXT.set(context);
			try {
				context.initContext();
			} catch (WTException e) {
				LCSLog.debug("No session for the client context: " + e);
			}
		}
		return context;
	}

	/** The locale of the current thread's context (the default locale when it has none). */
	public static Locale getContextLocale() {
		Locale l = getContext().locale;
		return l != null ? l : Locale.getDefault();
	}

	/**
	 * Reads the session's user, groups and locale again.
	 */
	public void initContext() throws WTException {
		groupNames.clear();
		groupIds.clear();
		WTPrincipal principal = SessionHelper.getPrincipal();
		user = principal instanceof WTUser ? (WTUser) principal : null;
		locale = SessionHelper.getLocale();
		if (principal != null) {
			collectGroups(principal);
		}
		isVendor = inGroup(VENDOR_GROUP);
	}

	private void collectGroups(WTPrincipal principal) throws WTException {
		for (WTGroup group : OrganizationServicesHelper.manager.parentGroups(principal)) {
			if (groupNames.add(group.getName().toUpperCase())) {
				if (group.getPersistInfo().getObjectIdentifier() != null) {
					groupIds.add(String.valueOf(group.getPersistInfo().getObjectIdentifier().getId()));
				}
				collectGroups(group);
			}
		}
	}

	public WTUser getUser() throws WTException {
		if (user == null) {
			initContext();
		}
		return user;
	}

	public Locale getLocale() throws WTException {
		return locale != null ? locale : Locale.getDefault();
	}

	/** True when the user is in the group of that name (any case). */
	public boolean inGroup(String groupName) {
		return groupName != null && groupNames.contains(groupName.toUpperCase());
	}

	/**
	 * True when the user is in one of the groups whose ids (numbers or "OR:wt.org.WTGroup:&lt;n&gt;")
	 * the delimited (MOA) value lists.
	 */
	public boolean inAnyGroupOfGroupIds(String groupIds) {
		if (!FormatHelper.hasContent(groupIds)) {
			return false;
		}
		for (String id : MOAHelper.getMOACollection(groupIds)) {
			if (this.groupIds.contains(FormatHelper.getNumericFromOid(id))) {
				return true;
			}
		}
		return false;
	}
}
