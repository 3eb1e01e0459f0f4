/*
 * Supplies the English message templates for errors and warnings raised while parsing wt.services
 * property entries. The entry classes pass one of these keys and an argument array to
 * LocaleUtilities.localize, which fills the {0} placeholder. The en, en_GB and en_US bundles hold
 * no entries, so lookups under those locales fall back to this base bundle.
 */
package com.lorlevik.windchill.structconf.properties;

import java.util.ListResourceBundle;

/**
 * Provides locale-specific localization (English by default) for 
 * service and resource entry messages.
 */

public class propertiesResource extends ListResourceBundle {

  /**
   * Key values only need to be distinct, and each must have a matching row in contents below.
   */
  public static final String SERVICE_ENTRY_FORMAT_BAD="0";
  public static final String SERVICE_ENTRY_CARDINALITY_MISSING="1";
  public static final String SERVICE_CARDINALITY_INVALID="2";
  public static final String SERVICE_ORDER_NOT_INT="3";
  public static final String WT_SVC_KEY_BAD="4";
  public static final String SVC_ENTRY_SECOND_FIELD_BAD="5";
  
  /** strings indexed by keys above */
  static final Object[][] contents={
    
	{SERVICE_ENTRY_FORMAT_BAD, "service entry value is formatted improperly, expecting service class name and cardinality, found: '{0}'"},
  {SERVICE_ENTRY_CARDINALITY_MISSING, "Service entry is missing cardinality.  Defaulting to duplicate.  Key={0}"},
	{SERVICE_CARDINALITY_INVALID, "service cardinality must be 'singleton' or 'duplicate': '{0}'"},
	{SERVICE_ORDER_NOT_INT, "service order number should be an integer: {0}"},
	{WT_SVC_KEY_BAD, "wt.services entry key is formatted improperly: {0}"},
	{SVC_ENTRY_SECOND_FIELD_BAD, "service entry's second field should be 'svc' or 'rsc': {0}"}
      
  }; //end of contents block

    public Object[][] getContents() {
	return contents;
    }
}
