package com.lorlevik.windchill.structconf.properties;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a unique key to a wt.properties Service or Resource entry
 *
 * These properties define services and resources.  Services are specific 
 * entry points for entry into implementation code (may have multiple 
 * implementations);  Resources are resource bundles for localization.
 */
public final class ServiceOrResourceEntryKey {

	/** for error and trace messages */
	static final Logger log =
		Logger.getLogger(ServiceOrResourceEntryKey.class);
  
  // fields...
  private String entryType_;
  private String contextName_;
  private String serviceName_;
  
  
  /**
   * Uses passed tokenizer to parse property key
   */
	ServiceOrResourceEntryKey(StringTokenizer keyTokens) {
		
    //discard first token
		keyTokens.nextToken();
		
		// The first token is not checked. The type is lowercased so "SVC" and "svc" give equal
		// keys; the context and service name keep their case.
		entryType_ = keyTokens.nextToken().toLowerCase();
    contextName_ = keyTokens.nextToken();
		serviceName_ = keyTokens.nextToken();
	}
  
  public boolean isServiceEntry() {
    return entryType_.equals("svc");
  }
  
  public boolean isResourceEntry() {
    return entryType_.equals("rsc");
  }
  
  public String getEntryType() {
    return entryType_;
  }
  
  public String getContextName() {
    return contextName_;
  }
  
  public String getServiceName() {
    return serviceName_;
  }
  
  
  /**
   * The hash uses the same three fields that equals compares, so equal keys always hash alike.
   */
  public int hashCode() {
    return (entryType_ + ":" + contextName_ + ":" + serviceName_).hashCode();
  }
  
  public String toString() {
    return "type=" + entryType_ + "/context=" + contextName_ + "/serviceName=" + serviceName_;
  }
  
  public boolean equals(Object objectToCompareTo) {
    
    // identity causes equality
    if(objectToCompareTo == this)
      return true;
    
    if(!(objectToCompareTo instanceof ServiceOrResourceEntryKey))
      return false;
    ServiceOrResourceEntryKey notificationKeyToCompareTo= 
        (ServiceOrResourceEntryKey)objectToCompareTo;
    // The fields come from nextToken and are never null, so these equals calls cannot throw.
    return serviceName_.equals(notificationKeyToCompareTo.serviceName_) &&
           entryType_.equals(notificationKeyToCompareTo.entryType_) &&
           contextName_.equals(notificationKeyToCompareTo.contextName_)
           ;
  }
  
  
  /**
   * Create Element with nodeType of Service or Resource,
   * depending on whether this entry is a service or resource
   */
  public Element createElement(Document doc) {
    
    String nodeType= "";
    // The factory only builds entries for svc or rsc keys, so one of these two node names is
    // chosen.
    if(isServiceEntry())
      nodeType= "Service";
    else if(isResourceEntry())
      nodeType= "Resource";
    
    // make element
    Element serviceOrResourceElement= doc.createElement(nodeType);
    
    // context name attribute
    if(getContextName() != null)
      serviceOrResourceElement.setAttribute("context", getContextName());
    
    
    return serviceOrResourceElement;
  }
}
