package com.lorlevik.windchill.structconf.xconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Utility methods related to xconf files and xconf directories.
 *
 */
public class XconfUtil {
   
  private static final Logger log = Logger.getLogger(XconfUtil.class);
  
  /**
   * The name of the xconf DTD file.
   */
  public static final String XCONF_DTD_FILE_NAME = "xconf.dtd";
  
  /** The root declarative xconf file */
  private static final String ROOT_XCONF_FILE = "declarations.xconf";
  
  /** The root site specific xconf file */
  private static final String SITE_ROOT_XCONF_FILE = "site.xconf";
  
  /** Backup sub directory for xconf files */
  private static final String XCONF_BACKUP_SUBDIR_NAME = ".xconf-backup";
  
  /** The xconf file extension */
  public static final String FILE_EXTENSION = "xconf";
  
  //
  // xconf elements and attribute
  //
  
  /** The XML attribute referring to the target file to which the xconf applies */
  public static final String XCONF_TARGET_FILE_ATTR = "targetFile";
  
  /** The Configuration xconf element */
  public static final String CONFIGURATION_ELEM = "Configuration";
  
  /** The ConfigurationRef xconf element */
  public static final String CONFIGURATION_REF_ELEM = "ConfigurationRef";
  
  /** The XML attribute containing the URL to another xconf file on the ConfigurationRef element */
  public static final String CONFIGURATION_REF_HREF_ATTR = "href";
  
  /** Denotes use of XLINK namespace on ConfigurationRef and other elements */
  public static final String XLINK_NS_DECL_ATTR = "xmlns:xlink";
  
  /** The XLINK namespace URL */
  public static final String XLINK_NS_URL_VALUE = "http://www.w3.org/1999/xlink";

  /** The Property xconf element name */
  public static final String PROPERTY_ELEM = "Property";
  
  /** The attribute name for the property that the Property xconf element is setting. */
  public static final String PROPERTY_NAME_ATTR = "name";
  
  /** The attribute that is given a site value on the Property xconf element. */
  public static final String PROPERTY_SITE_VALUE_ATTR = "value";
  
  /** The attribute that is given a default value on the Property xconf element. */
  public static final String PROPERTY_DECLARED_DEFAULT_ATTR = "default";

  /** The attribute that is given a Unix default value. */
  public static final String PROPERTY_DECLARED_UNIX_DEFAULT_ATTR = "defaultUnix";
  
  /** The attribute that is given a Windows default value. */
  public static final String PROPERTY_DECLARED_WINDOWS_DEFAULT_ATTR = "defaultWindows";
  
  /** The attribute that controls whether property is overridable at the site level (default is true). */
  public static final String PROPERTY_DECLARED_OVERRIDABLE_ATTR = "overridable";
  
  /** The default and normal value for overridable. */
  public static final boolean PROPERTY_DECLARED_OVERRIDABLE_ATTR_DEFAULT = true;
  
  /** The attribute denoting that this property is a multivalued property. */
  public static final String PROPERTY_DECLARED_MULTIVALUED_ATTR = "multivalued";
  
  /** The AddToProperty xconf element name */
  public static final String ADD_TO_PROPERTY_ELEM = "AddToProperty";
  
  /** The RemoveFromProperty xconf element name */
  public static final String REMOVE_FROM_PROPERTY_ELEM = "RemoveFromProperty";
  
  /** The Documentation xconf element name */
  public static final String PROPERTY_DOC_ELEM = "Documentation";
  
  /** The property category xconf attribute name (string value) */
  public static final String PROPERTY_DOC_CATEGORY_ATTR = "category";
  
  /** The property key xconf attribute name (string value) */
  public static final String PROPERTY_DOC_KEY_ATTR = "key";
  
  /** The property synopsis xconf element name (used as child of Documentation element) */
  public static final String PROPERTY_DOC_SYNOPSIS_ELEM = "Synopsis";
  
  /** The property description xconf element name (used as child of Documentation element) */
  public static final String PROPERTY_DOC_DESCRIPTION_ELEM = "Description";
  
  /** The property deprecation xconf element name (used as child of Documentation element) */
  public static final String PROPERTY_DOC_DEPRECATION_ELEM = "Deprecation";

  /** The ResetProperty xconf element name */
  public static final String RESET_PROPERTY_ELEM = "ResetProperty";
  
  /** The name of the attribute identifying the property whose value should be reset */
  public static final String RESET_PROPERTY_NAME_ATTR = "name";

  /** The UndefineProperty xconf element name */
  public static final String UNDEFINE_PROPERTY_ELEM = "UndefineProperty";
  
  /** The name of the attribute identifying the property to undefine */
  public static final String UNDEFINE_PROPERTY_NAME_ATTR = "name";

  /** The Service xconf element name */
  public static final String SERVICE_ELEM = "Service";
  
  /** The Resource xconf element name */
  public static final String RESOURCE_ELEM = "Resource";
  
  /** The name of the attribute identifying the service or resource by name */
  public static final String SVC_RSC_NAME_ATTR = "name";
  
  /** The name of the context with which the service or resource name is associated */
  public static final String SVC_RSC_CONTEXT_ATTR = "context";
  
  /** The Option xconf element name */
  public static final String SVC_RSC_OPTION_ELEM = "Option";
  
  /** The selector of the implementation this option attaches to */
  public static final String SVC_RSC_SELECTOR_ATTR = "selector";
  
  /** The originating requestor of this option */
  public static final String SVC_RSC_REQUESTOR_ATTR = "requestor";

  /** The order of an Option */
  public static final String SVC_RSC_ORDER_ATTR = "order";
  
  /** The attribute of the Service element that identifies the class of the service */
  public static final String SERVICE_CLASS_ATTR = "serviceClass";
  
  /** The attribute of the Service element that identifies the cardinality of the service */
  public static final String SERVICE_CARDINALITY_ATTR = "cardinality";
  
  /** The name of the attribute on resources related to fetching the string or path of the resource */
  public static final String RESOURCE_ATTR = "resource";

  /** The default value of the overridable attribute on an option */
  public static final boolean SVC_RSC_OPTION_DECLARED_OVERRIDABLE_ATTR_DEFAULT = true;

  /** The service provider attribute name */
  public static final String XCONF_SERVICE_PROVIDER_ATTR = "serviceProvider";

  /** The service provider value denoting built-in declarations */
  public static final String WT_SERVICE_PROVIDER_VALUE = "wt";
  
  /** The service provider value denoting custom-added declarations */
  public static final String WT_CUSTOM_SERVICE_PROVIDER_VALUE = "wtCustom";

  /** The service provider value denoting built-in type based declarations */
  public static final String TYPE_BASED_SERVICE_PROVIDER_VALUE = "typeBased";
  
  /** The service provider value denoting custom-added type based declarations */
  public static final String TYPE_BASED_CUSTOM_SERVICE_PROVIDER_VALUE = "typeBasedCustom";

  /** The propagation action xconf element name */
  public static final String PROPAGATION_ACTION_ELEM = "PropagationAction";

  /** The name of the class on the PropagationAction element */
  public static final String PROPAGATION_ACTION_CLASS_NAME_ATTR = "className";
  
  /** The xconf element use to augment the classpath with additional directories or files */
  public static final String CLASS_PATH_ENTRY_ELEM = "ClassPathEntry";
  
  /** The attribute identifying the directory to augment the classpath with */
  public static final String CLASS_PATH_ENTRY_DIR_ATTR = "dir";
  
  /** The attribute identifying the specific file to augment the classpath with */
  public static final String CLASS_PATH_ENTRY_FILE_ATTR = "file";
  
  /** The ifAssembly attribute for xconf elements. */
  public static final String IF_ASSY_ATTR = "ifAssembly";
  
  /** The unlessAssembly attribute for xconf elements. */
  public static final String UNLESS_ASSY_ATTR = "unlessAssembly";

  /**
   * Prevents construction.
   */
  private XconfUtil() {
    // do nothing by default
  }
  
  /**
   * Returns the backup directory for the given filename.
   *
   * @param file the file whose backup directory is being requested
   * @return the backup directory for the given file
   */
  public static File getBackupDirFor(File file) {
    // Absolutizing first makes a bare name such as "site.xconf" resolve against the working
    // directory, so with a working directory of /opt/app it maps to /opt/app/.xconf-backup instead
    // of getting a null parent. Only the path is built; nothing is checked or created.
    return new File(file.getAbsoluteFile().getParentFile(), XCONF_BACKUP_SUBDIR_NAME);
  }
  
  /**
   * Returns the config file product root directory.  This simple convenience
   * method simply delegates to {@link Paths#getProductRootDirectory}
   * for returning the product root state.
   *
   * @return {@link Paths#getProductRootDirectory()}
   */
  public static File getProductRootDirectory() {
    // Delegates on every call and caches nothing, so the result follows the current state of
    // Paths.
    return Paths.getProductRootDirectory();
  }
  
  /**
   * Returns the config file target root directory.  This simple convenience
   * method simply delegates to {@link Paths#getTargetRootDirectory}
   * for returning the target root state.
   *
   * @return {@link Paths#getTargetRootDirectory()}
   */
  public static File getTargetRootDirectory() {
    // Delegates on every call, so a later change in Paths is reflected here too.
    return Paths.getTargetRootDirectory();
  }
  
  /**
   * Returns the root declaration xconf  for the current state of the product root.
   *
   * @return <code>productRoot + "/declarations.xconf"</code>
   */
  public static File getDeclarationRootXconfFile() {
    // Built under the product root, while the process methods check that the target root exists
    // before using this file.
    return new File(Paths.getProductRootDirectory(), ROOT_XCONF_FILE);
  }
  
  /**
   * Returns the root site-specific xconf for the current state of the product root.
   *
   * @return <code>productRoot + "/site.xconf"</code>
   */
  public static File getSiteRootXconfFile() {
    // Resolved again on each call against the current product root; the file's existence is not
    // checked here.
    return new File(Paths.getProductRootDirectory(), SITE_ROOT_XCONF_FILE);
  }
  
  /**
   * Processes just the declarative xconf files, starting with the
   * root declarative xconf and using the provided handler instance.
   *
   * @param handler the xconf handler to use during parsing
   * @param platformMode platform mode passed through to the {@link XconfParser}
   */
  public static void processDeclarationXconfFiles(XconfHandler handler, int platformMode) throws XconfException {
    // A missing target root is not an error: nothing is parsed, the handler sees no callbacks, and
    // only a debug message is logged.
    final File targetRootFile = getTargetRootDirectory();
    if (targetRootFile.exists()) {
      // mode 1: declaration xconf files
      final XconfParser parser = new XconfParser(targetRootFile, XconfParser.DECLARATION, platformMode);
      final File declarationRootFile = getDeclarationRootXconfFile();
      if (declarationRootFile.exists()) {
        // Parse failures propagate as XconfException; nothing here catches them.
        parser.parse(declarationRootFile, handler);
      } else {
        // The guard avoids localizing the message when debug logging is off.
        if (log.isDebugEnabled()) {
          log.debug(LocaleUtilities.localize(xconfResource.class, xconfResource.DECL_DNE_SKIPPING, new Object[] { declarationRootFile }));
        }
      }
    } else {
      if (log.isDebugEnabled()) {
        log.debug(LocaleUtilities.localize(xconfResource.class, xconfResource.ROOT_DNE_SKIPPING, new Object[] { targetRootFile }));
      }
    }
  }
  
  /**
   * Processes just the site-specific xconf files, starting with the
   * root site xconf and using the provided handler instance.
   *
   * @param handler the xconf handler to use during parsing
   * @param platformMode platform mode passed through to the {@link XconfParser}
   */
  public static void processSiteXconfFiles(XconfHandler handler, int platformMode) throws XconfException {
    // Same skip rule as the declaration pass: no target root means no parse and only a debug
    // message.
    final File targetRootFile = getTargetRootDirectory();
    if (targetRootFile.exists()) {
      // mode 2: site xconf files
      final XconfParser parser = new XconfParser(targetRootFile, XconfParser.SITE, platformMode);
      final File siteRootFile = getSiteRootXconfFile();
      if (siteRootFile.exists()) {
        // Files referenced from the site root are reached only through this parse.
        parser.parse(siteRootFile, handler);
      } else {
        if (log.isDebugEnabled()) {
          log.debug(LocaleUtilities.localize(xconfResource.class, xconfResource.SITE_DNE_SKIPPING, new Object[] { siteRootFile }));
        }
      }
    } else {
      if (log.isDebugEnabled()) {
        log.debug(LocaleUtilities.localize(xconfResource.class, xconfResource.ROOT_DNE_SKIPPING, new Object[] { targetRootFile }));
      }
    }
  }
  
  /**
   * Processes all of the xconf files, starting with the declarative xconf
   * files, and then processing site xconf files.
   *
   * @param handler the xconf handler to use during parsing
   * @param platformMode platform mode passed through to the {@link XconfParser}
   */
  public static void processAllXconfFiles(XconfHandler handler, int platformMode) throws XconfException {
    // Declarations run before site files and both go to the same handler. Each pass checks the
    // target root on its own, so a missing root is logged twice.
    processDeclarationXconfFiles(handler, platformMode);
    processSiteXconfFiles(handler, platformMode);
  }

  /**
   * A useful method for testing a single xconf file for conformance to the well-formedness (XML) and DTD
   * validation rules for the given xconf mode and using the currently identified target root directory.
   * If the file cannot be parsed, then a XconfException is thrown.
   *
   * <p>One of the uses for such a method is for testing a file that is to be added new or is to overwrite
   * an existing file.
   *
   * @param file the File describing the xconf to check and validate
   * @param mode the mode to use during the testing of the well-formedness and DTD validation
   */
  public static void validateForWellFormednessAndXconfDtdValid(File file, int mode) throws XconfException {
    // toString keeps the path as given, so a relative File stays relative for the String overload.
    validateForWellFormednessAndXconfDtdValid(file.toString(), mode);
  }

  /**
   * Identical to the File-arg version but taking a path string instead.
   *
   * @param relativePath the path of the xconf to check
   * @param mode the mode under which to validate the file
   */
  public static void validateForWellFormednessAndXconfDtdValid(String relativePath, int mode) throws XconfException {
    try {
      // Validation resolves the path against the target root, so the result depends on the current
      // target root.
      XconfParser parser = new XconfParser(getTargetRootDirectory(), mode, XconfParser.WINDOWS, false);
      parser.parse(relativePath);
    } catch (XconfException e) {
      // Only XconfException is wrapped, keeping the original as the cause and naming the path.
      // Other exceptions pass through unwrapped.
      throw new XconfException(LocaleUtilities.localize(xconfResource.class, xconfResource.NOT_WELL_FORMED_OR_VALID, new Object[] { relativePath }), e);
    }
  }
}
