package com.lorlevik.windchill.structconf.xconf;

import java.net.URL;

import org.xml.sax.SAXException;

/**
 * Handler for capturing Xconf data from the <code>XconfParser</code>.
 */

public interface XconfHandler {
  /**
   * Every callback receives the XconfParser that raised the event. Each may throw SAXException to
   * report a problem.
   */
  void referencedConfigurationNotFound(XconfParser parser, URL configuration)
      throws SAXException;

  void startConfiguration(XconfParser parser, URL configuration)
      throws SAXException;

  void endConfiguration(XconfParser parser, URL configuration)
      throws SAXException;

  void propertyDeclared(XconfParser parser, String propertyName,
			String environmentDefault, boolean selectable,
			String defaultValue, PropertyDocumentation documentation)
      throws SAXException;

  void propertySiteValue(XconfParser parser, String propertyName, String value)
      throws SAXException;

  /**
   * Add <code>propertyValue</code> to the list of values for
   * <code>propertyName</code>.
   */
  void addToProperty(XconfParser parser, String propertyName,
		     String propertyValue) throws SAXException;

  /**
   * Remove <code>propertyValue</code> from the list of values for
   * <code>propertyName</code>. If <code>propertyValue</code> is not defined at
   * the time this method is called, then no exception will be generated. Later
   * declarations of <code>propertyValue</code> for
   * <code>propertyName</code> will not be affected.
   */
  void removeFromProperty(XconfParser parser, String propertyName,
			  String propertyValue) throws SAXException;

  void propertyUndefined(XconfParser parser, String propertyName)
      throws SAXException;

  void propertyReset(XconfParser parser, String propertyName)
      throws SAXException;

  /**
   * Enclosed service declarations must completely determine all non-standard
   * resource hooks. Any additional property declaration hooks that appear
   * (prior to the endService call) with a service prefix is considered an
   * error.
   */

  void startService(XconfParser parser, String serviceName, String serviceClass)
      throws SAXException;

  void endService(XconfParser parser, String serviceName, String serviceClass)
      throws SAXException;

  /**
   * Enclosed resource declarations must completely determine all non-standard
   * resource hooks. Any additional property declaration hooks that appear
   * (prior to the endResource call) with a resource prefix is considered an
   * error. The resource class loader hook is always available.
   */
  void startResource(XconfParser parser, String resourceBundleNameStem,
		     String resourceClass) throws SAXException;

  /**
   * This callback takes the same parameters as startResource, the bundle name stem and the
   * resource class.
   */
  void endResource(XconfParser parser, String resourceBundleNameSteam,
		   String resourceClass) throws SAXException;

  /**
   * Declare an enclosing service hook. This can be done by
   * <code>startService</code> or <code>startResource</code>. Sample values
   * include <code>SERVICE_HOOK</code> and <code>RESOURCE_HOOK</code>.
   */
  void serviceOption(XconfParser parser, String serviceName, String hookName,
		     int optionType, String klassName, String defaultValue,
		     boolean selectable) throws SAXException;

  /**
   * Declare an enclosing resource hook. This can be done by
   * <code>startService</code> or <code>startResource</code> Sample values
   * include <code>SERVICE_HOOK</code> and <code>RESOURCE_HOOK</code>.
   */
  void resourceOption(XconfParser parser, String bundleName, String hookName,
		      int optionType, String klassName, boolean selectable)
      throws SAXException;

  /**
   * Invoke arbitrary scripts that may or may not be product specific. Allowed
   * only for properties.xconf and site.xconf. Method which processes the
   * corresponding specific DTD element will call update_manager methods as
   * necessary.
   */
  void propagationActionDeclared(XconfParser parser, String name,
				 String[] arguments) throws SAXException;

}
