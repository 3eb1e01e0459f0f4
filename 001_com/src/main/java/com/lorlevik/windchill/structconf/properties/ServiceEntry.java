package com.lorlevik.windchill.structconf.properties;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Represents a wt.properties service entry
 */
class ServiceEntry extends ServiceOrResourceEntry {

	private static final Logger log =
		Logger.getLogger(ServiceEntry.class);
  
  // fields...
  private String serviceClass_;
  private String cardinality_;
  
  
	/**
	 * The property value must be serviceClass or serviceClass/cardinality, e.g. "Impl/singleton".
	 * Any other token count throws a RuntimeException.
	 */
	ServiceEntry(ServiceOrResourceEntryKey key, StringTokenizer valueTokens, String value) {
		
    super(key, valueTokens);
    
		
		//parse value, which should be serviceClassName/cardinality
		StringTokenizer valueSlashTokens= new StringTokenizer(value, "/");
		// StringTokenizer drops empty pieces, so "Impl//singleton" still gives 2 tokens. An empty
		// value gives 0 tokens and is rejected.
		int valueTokenCount= valueSlashTokens.countTokens();
		if(valueTokenCount != 1 && valueTokenCount != 2) {
			String msg= LocaleUtilities.localize(propertiesResource.class,
                                            propertiesResource.SERVICE_ENTRY_FORMAT_BAD,
                                            new Object[] {""+value});
			throw new RuntimeException(msg);
		}
		serviceClass_= valueSlashTokens.nextToken();
    if(valueTokenCount == 2) {
      //found 2 (service class name and cardinality), set accordingly
      cardinality_= valueSlashTokens.nextToken();
    } else {
      //otherwise log error and default to duplicate
      cardinality_= "duplicate";
      String msg= LocaleUtilities.localize(propertiesResource.class,
                                           propertiesResource.SERVICE_ENTRY_CARDINALITY_MISSING,
                                           new Object[] {key});
      log.warn(msg);
    }
		// Checked case-insensitively but kept as written, so "Singleton" is accepted and copied to
		// the element unchanged.
		if(!cardinality_.toLowerCase().equals("duplicate") && !cardinality_.toLowerCase().equals("singleton")) {
			String msg= LocaleUtilities.localize(propertiesResource.class,
                                            propertiesResource.SERVICE_CARDINALITY_INVALID,
                                            new Object[] {cardinality_});
			throw new RuntimeException(msg);
		}
	}

 
  /**
   * Adds attributes, children, etc. to the passed Element, which
   * must have just been created.  Used to create DOM elements for
   * service and resource entries from wt.properties.
   */
  public void adornElement(Element serviceElement) {
    
    super.adornElement(serviceElement);
    serviceElement.setAttribute("serviceClass", serviceClass_);
    serviceElement.setAttribute("cardinality",  cardinality_ );
  }
}
