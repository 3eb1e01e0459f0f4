/*
 * A command that resets one named site property through the site updater from its base command.
 * Any XconfException is rethrown as a StructConfManagerException that carries the property name.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.xconf.XconfException;

import org.apache.log4j.Logger;

/** <P>
 * This command resets a site property to its default.
 *
 */
public class ResetSiteProperty extends StructConfManagerCommand {
	
	private static final Logger log = Logger.getLogger(ResetSiteProperty.class);
	
	private String propertyName_;

	public ResetSiteProperty( String propertyName ) {
		this.propertyName_ = propertyName;
	}

	public String getPropertyName() {
		return( this.propertyName_ );
	}
	
	/**
	 * Unlike RemoveFromProperty and SetPropertiesFromFile, this execute is not synchronized.
	 */
	void execute() throws StructConfManagerException {
		if(log.isDebugEnabled()){
			log.debug(LocaleUtilities.localize(structconfResource.class, "102", new Object[]{propertyName_}));
		}
		try{
			getSiteUpdater().resetToDefault(propertyName_);
		}catch(XconfException e){
			throw new StructConfManagerException( LocaleUtilities.localize(structconfResource.class, "103", new Object[]{propertyName_}), e );
		}
	}
}
