package com.lorvitec.ieinstall;

/**
 * Keys read from the collected install properties. The WC_PROMPTED. entries match the keys in
 * IePropertiesAction and carry the same 12-character prefix.
 */
public class LorvitecVariables
{
    /**
     * hostname of this machine
     */
  
    public final static String THISHOSTNAME = "WC_PROMPTED.wt.rmi.server.hostname";
    
    /**
     * Lorvitec application install directory
     */
    public final static String APPLICATIONINSTALLDIR = "USER_INSTALL_DIR";
    
    /**
     * username for ldap connection
     */
    public final static String LDAPUSERDN = "WC_PROMPTED.ie.ldap.managerDn";
    
    /**
     * password for ldap connection
     */
    public final static String LDAPUSERPW = "WC_PROMPTED.ie.ldap.managerPw";
    
    /**
     * hostname for ldap connection
     */
    public final static String LDAPHOSTNAME = "WC_PROMPTED.ie.ldap.serverHostName";
    
    /**
     * port for ldap connection
     */
    public final static String LDAPPORT = "WC_PROMPTED.ie.ldap.serverPort";
    
    /**
     * base dn for ldap connection
     */
    public final static String PROPERTIESBASE = "WC_PROMPTED.ie.ldap.propertyBaseDn";
    
    /**
     * directory for storing application log files
     */
    public final static String APPLICATIONLOGDIR = "WC_PROMPTED.ie.logDirectory";
    
    /**
     * apache config file
     */
    public final static String APACHECONFIG = "WC_PROMPTED.apache.config";
    
    /**
     * APACHE CONFIG DIRECTORY-of apache and tomcat server
     */
    public final static String APACHECONFIGDIR = "WC_PROMPTED.installedProduct.location.Apache";
    /**
     * Goes with APACHECONFIGDIR and follows the same installedProduct.location pattern.
     */
    public final static String TOMCATCONFIGDIR = "WC_PROMPTED.installedProduct.location.Tomcat";
    
    /**
     * shared secret for LorviTec 
     */
    public final static String TASKSECRET = "WC_PROMPTED.ie.server.secret";
    
    /**
     * shared secret algorithm for LorviTec 
     */
    public final static String TASKSECRETALGORITHM = "WC_PROMPTED.ie.server.secret.algorithm";
    
    /**
     * task processor port number for LorviTec 
     */
    public final static String IA_TASKPROCESSORPORT = "WC_PROMPTED.ig.coreproductSettings.ieTaskProcessorPort";
    
    /**
     *  port binding for the LorviTec Task processor
     */
    public final static String TASKPROCESSORPORT = "WC_PROMPTED.ie.server.taskProcessor.port";
    
    /**
     * port binding for the LorviTec Template processor
     */
    public final static String TEMPLATEPROCESSORPORT = "WC_PROMPTED.ie.server.templateProcessor.port";
    
    /**
     * Variable indicating if this script should also install the Lorvitec software 
     */
    public final static String INSTALLSOFTWARE = "WC_PROMPTED.ie.installSoftware";
    
    /**
     * Variable indicating the name of the Windchill application 
     */
    public final static String APPLICATIONURL = "WC_PROMPTED.wt.webapp.name";
    
    /**
     * Java home directory and executable
     */
    public final static String JAVAHOME = "WC_PROMPTED.wt.jdk";
    /**
     * Goes with JAVAHOME and holds the Java command entry.
     */
    public final static String JAVAEXECUTABLE = "WC_PROMPTED.wt.java.cmd";
    
    /**
     * Variables used to keep list of jar files used for ldif loads.
     */
    public final static String LDIFLOADFILES = "WC.IE.LDIFLOADFILES";
    /**
     * These keys have no WC_PROMPTED. prefix, so substring(12) must not be applied to them.
     */
    public final static String XMLLOADFILES = "WC.IE.XMLLOADFILES";
    public final static String PTCDARFILES = "WC.IE.PTCDARFILES";
    
    /**
     * Also unprefixed, like the load-file keys above.
     */
    public final static String LDAPPROPURL = "WC.LDAP.PROVIDERURL";
    
    /**
     * Variables used to keep the username and password associated with the ldap entry
     */
    public final static String LDAPENTRYUSERNAME = "WC.LDAPENTRY.USERNAME";
    /**
     * Paired with LDAPENTRYUSERNAME and also unprefixed.
     */
    public final static String LDAPENTRYPASSWORD = "WC.LDAPENTRY.PASSWORD";

    /**
     * Variables used to keep the webserver port associated with the wt application
     */
    public final static String WEBSERVERPORT = "WC_PROMPTED.wt.webserver.port";

    /**
     * Unprefixed, and the only key here with a lower-case name.
     */
    public final static String SECOND_JNDI_CONFIG = "WC.wnc.enable2ndJndiAdapter";
}
