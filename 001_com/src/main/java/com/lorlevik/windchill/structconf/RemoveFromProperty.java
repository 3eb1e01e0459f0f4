/*
 * A command that removes one given value from a named site property by delegating to the site
 * updater obtained from its base command. Any XconfException from that call is rethrown as a
 * StructConfManagerException whose message carries both the name and the value.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.xconf.XconfException;

import org.apache.log4j.Logger;

/** <P>
 * This class implements the RemoveFromProperty command, which removes
 * a value from a site property.
 *
 */
public class RemoveFromProperty extends StructConfManagerCommand {
	
	private static final Logger log = Logger.getLogger(RemoveFromProperty.class);
	
	private String propertyName_;
	private String propertyValue_;
	
	public RemoveFromProperty( String propertyName, String propertyValue ) {
		this.propertyName_ = propertyName;
		this.propertyValue_ = propertyValue;
	}
	
	public String getPropertyName() {
		return( this.propertyName_ );
	}
	
	public String getPropertyValue() {
		return( this.propertyValue_ );
	}
	
	/**
	 * Package-private and synchronized, so overlapping runs on one instance are serialized; the
	 * constructor checks nothing, so a null name or value is passed to the updater unchanged.
	 */
	synchronized void execute() throws StructConfManagerException {
		if(log.isDebugEnabled()){
			log.debug(LocaleUtilities.localize(structconfResource.class, "224", new Object[]{propertyName_, propertyValue_}));
		}
		try{
			getSiteUpdater().removeFromProperty(propertyName_, propertyValue_);
		}catch(XconfException e){
			throw new StructConfManagerException( LocaleUtilities.localize(structconfResource.class, "225", new Object[]{propertyName_, propertyValue_}), e );
		}
	}
}
