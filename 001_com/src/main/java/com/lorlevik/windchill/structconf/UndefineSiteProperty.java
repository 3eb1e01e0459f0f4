/*
 * Command that removes a site-level property definition by name through the manager's site
 * updater. It logs at debug level first, and it wraps any XconfException in a
 * StructConfManagerException whose localized message names the property.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.xconf.XconfException;

import org.apache.log4j.Logger;

public class UndefineSiteProperty extends StructConfManagerCommand
{
  private static final Logger log = Logger.getLogger(UndefineSiteProperty.class);

  private String propertyName_;

  public UndefineSiteProperty( String propertyName )
  {
    this.propertyName_ = propertyName;
  }

  public String getPropertyName()
  {
    return this.propertyName_;
  }

  void execute()
    throws StructConfManagerException
  {
    // The guard means the localized message is built only when debug logging is on.
    if (log.isDebugEnabled()) log.debug(LocaleUtilities.localize(
      structconfResource.class,
      "104",
      new Object[] {   propertyName_  }));
    try {
      getSiteUpdater().undefineProperty(propertyName_);
    } catch (XconfException xc) {
      throw new StructConfManagerException(LocaleUtilities.localize(
        structconfResource.class,
        "105",
        new Object[] {   propertyName_  }), xc);
    }
  }
}
