package com.calrinor.wc.specification;

import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;

import java.util.Collection;

/**
 * Settings of the single specification page (the tech pack request page).
 */
public class SingleSpecPageUtil {

	private SingleSpecPageUtil() {
	}

	/**
	 * The spec request types the page offers, from the comma separated property
	 * <code>jsp.specification.ChooseSingleSpecPage2.specRequests</code>; none when it is unset.
	 */
	public static Collection<String> getSpecRequests() {
		return FormatHelper.commaSeparatedListToList(LCSProperties.get("jsp.specification.ChooseSingleSpecPage2.specRequests"));
	}
}
