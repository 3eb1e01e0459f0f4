package com.calrinor.wc.carewash;

import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The care and wash symbols: a care code is one character per symbol type, in the order wash,
 * bleach, iron, dry clean, dry. Each symbol's images and texts are kept per locale; the images
 * under <code>/images/carewash/&lt;locale&gt;/&lt;type&gt;_&lt;code&gt;.gif</code>, the lists of codes and
 * texts in the script arrays <code>careWash_&lt;locale&gt;_&lt;type&gt;</code> (and ...Text) of the
 * symbol file.
 */
public class CareWashManager {

	private static final List<String> SYMBOL_ORDER = Collections.unmodifiableList(Arrays.asList("wash", "bleach", "iron", "dryClean", "dry"));

	/** The code of a symbol that is not chosen yet. */
	private static final String DEFAULT_CODE = "A";

	public static Collection<String> getSymbolOrder() {
		return SYMBOL_ORDER;
	}

	/** The position of the symbol type's character in a care code. */
	public static int getIndex(String type) {
		return SYMBOL_ORDER.indexOf(type);
	}

	public static String getDefaultCode(String type, String locale) {
		return DEFAULT_CODE;
	}

	/**
	 * The locale whose symbols are used for the locale: itself when it is one of the setting
	 * <code>com.calrinor.wc.carewash.locales</code> (comma separated, default "en"), else its
	 * language when that is, else the first of them.
	 */
	public static String getAvailableLocale(String locale) {
		List<String> locales = FormatHelper.commaSeparatedListToList(LCSProperties.get("com.calrinor.wc.carewash.locales", "en"));
		if (locale != null && locales.contains(locale)) {
			return locale;
		}
		String language = locale == null ? "" : locale.split("_")[0];
		return locales.contains(language) ? language : locales.get(0);
	}

	public static String getEncodedURL(String type, String locale, String code) {
		try {
			return "/images/carewash/" + URLEncoder.encode(locale, "UTF-8") + "/" + URLEncoder.encode(type + "_" + code, "UTF-8") + ".gif";
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getSymbolArray(String type, String locale) {
		return "careWash_" + locale.replaceAll("[^A-Za-z0-9]", "_") + "_" + type;
	}
}
