/*
 * Supplies a base XconfHandler whose parse callbacks do nothing, so a subclass overrides only the
 * events it needs. The one exception is a referenced configuration that cannot be found: that
 * callback throws a SAXException and so ends parsing. Subclasses can also call throwException to
 * raise an unchecked CarrierException from code that declares no checked exceptions.
 */
package com.lorlevik.windchill.structconf.xconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.net.URL;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class DefaultXconfHandler implements XconfHandler {

	static final Logger log = Logger.getLogger(DefaultXconfHandler.class);

	public DefaultXconfHandler() {
	}

	/**
	 * Throws rather than ignoring: the localized message under key "0" is formatted with the
	 * missing URL, and the SAXException propagates out of the parser's callback.
	 */
	public void referencedConfigurationNotFound(XconfParser source, URL url)
			throws SAXException {
		throw new SAXException(LocaleUtilities.localize(
				xconfResource.class, "0", 
				new Object[] { url }));
	}

	/**
	 * Every callback from here through propagationActionDeclared has an empty body, so the default
	 * handler accepts each event without recording anything.
	 */
	public void startConfiguration(XconfParser source, URL url)
			throws SAXException {
	}

	public void endConfiguration(XconfParser source, URL url)
			throws SAXException {
	}

	public void propertyDeclared(XconfParser source, String key,
			String defaultValue, boolean isSite,
			String siteValue, PropertyDocumentation doc) throws SAXException {
	}

	public void propertySiteValue(XconfParser source, String key, String value)
			throws SAXException {
	}

	public void addToProperty(XconfParser source, String key, String value)
			throws SAXException {
	}

	public void removeFromProperty(XconfParser source, String key, String value)
			throws SAXException {
	}

	public void propertyUndefined(XconfParser source, String key)
			throws SAXException {
	}

	public void propertyReset(XconfParser source, String key)
			throws SAXException {
	}

	public void startService(XconfParser source, String id, String conditionPropertyKey)
			throws SAXException {
	}

	public void endService(XconfParser source, String id, String conditionPropertyKey)
			throws SAXException {
	}

	public void startResource(XconfParser source, String id, String conditionPropertyKey)
			throws SAXException {
	}
	
	public void endResource(XconfParser source, String id, String conditionPropertyKey)
			throws SAXException {
	}

	public void serviceOption(XconfParser source, String serviceId,
			String conditionPropertyKey, int level, String op_name, String op_value,
			boolean state) throws SAXException {
	}

	public void resourceOption(XconfParser source, String serviceId,
			 String conditionPropertyKey, int level, String op_name,
			boolean state) throws SAXException {
	}
	
	public void propagationActionDeclared(XconfParser source, String id, String[] actionTypes)
	throws SAXException {
	}


	/**
	 * CarrierException must be unchecked, since this method declares no throws clause; it carries
	 * the message and cause through code that cannot throw SAXException.
	 */
	protected final void throwException(String msg, Exception cause) { 
		throw new XconfParser.CarrierException(msg, cause);
	}

}
