/*
 * Holds the documentation text declared for one configuration property: category, key, synopsis,
 * description and deprecation note. The constructor and setters are package-private, so only code
 * in this package fills it in; readers get plain getters and a normalized category.
 */
package com.lorlevik.windchill.structconf.xconf;

import org.apache.log4j.Logger;

public final class PropertyDocumentation {
	static final Logger log = Logger.getLogger(PropertyDocumentation.class);

	/**
	 * The category starts as "none"; the other texts stay null until set, and toString then prints
	 * them as "null".
	 */
	private String category_ = "none";
	private String key_ = null;
	private String synopsis_ = null;
	private String description_ = null;
	private String deprecation_ = null;
	PropertyDocumentation(String key) {
	    key_ = key;
	}

	public String toString() {
	  	return
	    getCategory() +
	    "/" + getKey() +
	    ":" + getSynopsis() +
	    "/" + getDescription() +
	    "/" + getDeprecation();
	}

	void setCategory(String category) {
	  category_ = category;
	}

	void setKey(String key) {
	  key_ = key;
	}

	void setSynopsis(String synopsis) {
	  synopsis_ = synopsis;
	}

	void setDescription(String description) {
	  description_ = description;
	}

	void setDeprecation(String deprecation) {
	  deprecation_ = deprecation;
	}

	/**
	 * Removes every Unicode space character and lowercases the rest; for example, "Server Manager"
	 * becomes "servermanager". Tabs are not space characters and stay. The i-- keeps the loop on
	 * the index that the deletion has just filled with the next character.
	 */
	public String getNormalizedCategory() {
		StringBuffer category = new StringBuffer(category_);
		for(int i=0; i<category.length(); i++) {
			if(Character.isSpaceChar(category.charAt(i))) {
				category.deleteCharAt(i);
				i--;
			}
		}
		return category.toString().toLowerCase();
	}

	public String getCategory() {
	  	return category_;
	}

	public String getKey() {
	  	return key_;
	}

	public String getSynopsis() {
	  	return synopsis_;
	}

	public String getDescription() {
	  	return description_;
	}

	public String getDeprecation() {
	  	return deprecation_;
	}
}
