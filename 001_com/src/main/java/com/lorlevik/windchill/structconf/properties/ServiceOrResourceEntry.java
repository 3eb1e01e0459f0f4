package com.lorlevik.windchill.structconf.properties;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Represents a wt.properties service or resource entry
 */
public abstract class ServiceOrResourceEntry {

	/** for error and trace messages */
	static final Logger log =
		Logger.getLogger(ServiceOrResourceEntry.class);
  
  // fields...
  private ServiceOrResourceEntryKey key_;
  private String selector_;
  private String requestor_;
  private int orderNumber_;
  
  
	/**
	 * Reads exactly three tokens from the key tokenizer after ServiceOrResourceEntryKey has taken
	 * four. The factory's count of 7 guarantees they exist.
	 */
	ServiceOrResourceEntry(ServiceOrResourceEntryKey key, StringTokenizer valueTokens) {
		
    key_= key;
		
		//parse value, which should be
    // selector (null if no selector)
    // requestor (fully-qualified Class name)
    // order (number)
    //
		selector_= valueTokens.nextToken();
    // Any casing of "null" means no selector, so adornElement writes no selector attribute.
    if(selector_.toLowerCase().equals("null")) {
      selector_= null;
    }
    requestor_= valueTokens.nextToken();
    String orderStr= valueTokens.nextToken();
    try {
      // Accepts a signed decimal int such as "-2". Non-numeric or out-of-int-range text becomes a
      // localized RuntimeException. An order of 0 is later left off the element.
      orderNumber_= new Integer(orderStr).intValue();
    } catch(NumberFormatException nfe) {
      String msg= LocaleUtilities.localize(propertiesResource.class,
                                            propertiesResource.SERVICE_ORDER_NOT_INT,
                                            new Object[] {orderStr});
      throw new RuntimeException(msg);
    }
	}

 
  /**
   * Adds attributes, children, etc. to the passed Element, which
   * must have just been created.  Used to create DOM elements for
   * service and resource entries from wt.properties.
   */
  public void adornElement(Element serviceOrResourceElement) {

    // selector
    if(getSelector() != null)
      serviceOrResourceElement.setAttribute("selector", getSelector());
    
    // requestor
    if(getRequestor() != null)
      serviceOrResourceElement.setAttribute("requestor",  getRequestor() );
    
    // order
    if(getOrderNumber() != 0)
      serviceOrResourceElement.setAttribute("order",  ""+getOrderNumber() );
  }
  

  /** key to identify this in master services list */
  public ServiceOrResourceEntryKey getKey() {
    return key_;
  }
  
  public String getSelector() {
    return selector_;
  }
  
  public String getRequestor() {
    return requestor_;
  }
  
  public int getOrderNumber() {
    return orderNumber_;
  }
  

  /**
   * This prefix test is case-sensitive, but the key parser lowercases the type. So
   * "wt.services/SVC/..." fails here yet would still parse.
   */
  public static final boolean propertyKeyLooksLikeServiceOrResource(String propertyKey) {
    
    return propertyKey.startsWith("wt.services/svc") || propertyKey.startsWith("wt.services/rsc");
  }
  
  //create ServiceEntry or ResourceEntry from wt.properties entry
  public static final ServiceOrResourceEntry createServiceOrResourceEntryFrom(String propertyKey, String propertyValue) {
      
      // Example: "wt.services/svc/ctx/Name/null/Req/0" gives 7 tokens. Empty segments are skipped,
      // so "a//b" counts as 2.
      StringTokenizer propertyKeyTokens= new StringTokenizer(propertyKey, "/");
      if(propertyKeyTokens.countTokens() != 7) {
          String msg= LocaleUtilities.localize(propertiesResource.class,
                                               propertiesResource.WT_SVC_KEY_BAD,
                                               new Object[] {propertyKey});
          throw new RuntimeException(msg);
      }
      
      // The key and entry constructors share this tokenizer and must run in this order. The key
      // takes tokens 1-4 and the entry takes tokens 5-7.
      ServiceOrResourceEntryKey serviceKey= new ServiceOrResourceEntryKey(propertyKeyTokens);
      ServiceOrResourceEntry serviceEntry;
      if(serviceKey.isServiceEntry()) 
        serviceEntry= new ServiceEntry(serviceKey, propertyKeyTokens, propertyValue);
      else if(serviceKey.isResourceEntry())
        serviceEntry= new ResourceEntry(serviceKey, propertyKeyTokens, propertyValue);
      else {
        String msg= LocaleUtilities.localize(propertiesResource.class,
                                             propertiesResource.SVC_ENTRY_SECOND_FIELD_BAD,
                                             new Object[] {serviceKey.getEntryType()});
        throw new RuntimeException(msg);
      }
      
      return serviceEntry;
  }
}
