package com.lorlevik.windchill.structconf.properties;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Represents a wt.properties resource entry
 */
class ResourceEntry extends ServiceOrResourceEntry {

	/** for error and trace messages */
	static final Logger log =
		Logger.getLogger(ResourceEntry.class);
  
  // fields...
  private String resourceName_;
  
  
	/**
	 * resourceName is the whole property value, stored unparsed. The base constructor has already
	 * read the selector, requestor and order from the key tokens.
	 */
	ResourceEntry(ServiceOrResourceEntryKey key, StringTokenizer valueTokens, String resourceName) {
		
    super(key, valueTokens);	
    resourceName_= resourceName;
	}

 
  /**
   * Adds attributes, children, etc. to the passed Element, which
   * must have just been created.  Used to create DOM elements for
   * service and resource entries from wt.properties.
   */
  public void adornElement(Element resourceElement) {
    
    // The base attributes are set first, and the resource attribute is added beside them.
    super.adornElement(resourceElement);
    resourceElement.setAttribute("resource", resourceName_);
  }
}
