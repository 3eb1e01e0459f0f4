/*
 * Writes the configuration entries an installation needs into an LDAP directory (adapter,
 * repository, servlet and SOAP service entries) and can also add servlets, filters and listeners
 * to a web application's web.xml. main parses eleven key=value arguments into the instance fields,
 * then run calls the directory steps in a fixed order, and each step reads those fields again.
 * Every step starts from a fresh Url built by getLdapUrl, optionally extended by getIePropBase
 * with one dc component per host name label, then composes LDIF text, turns it into a Group and
 * hands it to DirectoryService. Most create steps treat an entry that already exists as success,
 * so the whole run can be repeated. The repository update names the adapter entry by DN, which is
 * why it runs after that entry is created.
 */
package com.lorvitec.ieinstall;

import com.lorvitec.administration.delegate.DelegateDirectory;
import com.lorvitec.administration.delegate.Repository;
import com.lorvitec.administration.ldifUtil;
import com.lorvitec.au.DirectoryService;
import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.util.IEException;
import com.lorvitec.util.LdapDn;
import com.lorvitec.util.LdapDnNameComponent;
import com.lorvitec.util.Url;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NameAlreadyBoundException;

import wt.util.xml.web.XMLTransformationUtility;

/**
 * The ConfigWCToIE class adds Windchill specific configuration entries
 * (adapters, repositories, servlet and SOAP settings) to the IE configuration
 * kept in the LDAP directory.
 */
public class ConfigWCToIE {

    /**
     * Directory name used under the load point when scInstall is false; getCodebase picks between
     * this and the next constant.
     */
    private static final String WINDCHILL_CODEBASE = "codebase";
    private static final String SC_CODEBASE = "codebase.war";
    /**
     * Installation root with backslashes turned into slashes and no trailing slash, as
     * normalizePath leaves it; log directories and the adapter home property are built from it.
     */
    private String loadPoint = null;
    /**
     * Fully qualified host name; reversed by reverseDomain, it yields the service names and the dc
     * components of the properties base, and it is also the repository name looked up in
     * updatePtcRepository.
     */
    private String hostName = "";
    private String ldapHostName = "";
    /**
     * Naming service name from the command line; updateWtProperties only compares it with the name
     * derived from the host and logs the outcome.
     */
    private String namingService = null;
    /**
     * Log prefix set to the class name at the start of run; it stays empty until then.
     */
    private String thisName = "";
    /**
     * Kept as text and parsed with Integer.parseInt in getLdapUrl, so a missing or non-numeric
     * value throws NumberFormatException at the first directory step.
     */
    private String ldapServerPort = null;
    /**
     * Port placed after the host in the adapter's service address; 10002 applies unless an
     * argument overrides it.
     */
    private String taskProcessorPort = "10002";
    private String ldapUserDn = null;
    /**
     * Bind password, passed to the Url as its secret on every getLdapUrl call.
     */
    private String ldapUserPw = null;
    /**
     * Base DN under which all entries of this run are created.
     */
    private String ldapPropertiesBase = null;
    /**
     * When this holds exactly "1", run skips the people branch, the LDAP adapter and the LDAP
     * repository steps.
     */
    private String secondJndiconfig = null;
    /**
     * Static, so every instance shares it; main sets it through setScInstall before run, and
     * getCodebase reads it.
     */
    private static boolean scInstall;

    static {
        scInstall = false;
    }

    /**
     * Chooses the codebase directory name appended to the load point when building web.xml and
     * codebase paths.
     */
    private String getCodebase() {
        return scInstall ? SC_CODEBASE : WINDCHILL_CODEBASE;
    }

    public String getLoadPoint() {
        return loadPoint;
    }

    public void setLoadPoint(String loadPoint) {
        this.loadPoint = loadPoint;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getLdapHostName() {
        return ldapHostName;
    }

    public void setLdapHostName(String ldapHostName) {
        this.ldapHostName = ldapHostName;
    }

    public String getNamingService() {
        return namingService;
    }

    public void setNamingService(String namingService) {
        this.namingService = namingService;
    }

    public String getLdapServerPort() {
        return ldapServerPort;
    }

    public void setLdapServerPort(String ldapServerPort) {
        this.ldapServerPort = ldapServerPort;
    }

    public String getTaskProcessorPort() {
        return taskProcessorPort;
    }

    public void setTaskProcessorPort(String taskProcessorPort) {
        this.taskProcessorPort = taskProcessorPort;
    }

    public String getLdapUserDn() {
        return ldapUserDn;
    }

    public void setLdapUserDn(String ldapUserDn) {
        this.ldapUserDn = ldapUserDn;
    }

    public String getLdapUserPw() {
        return ldapUserPw;
    }

    public void setLdapUserPw(String ldapUserPw) {
        this.ldapUserPw = ldapUserPw;
    }

    public String getLdapPropertiesBase() {
        return ldapPropertiesBase;
    }

    public void setLdapPropertiesBase(String ldapPropertiesBase) {
        this.ldapPropertiesBase = ldapPropertiesBase;
    }

    public String getSecondJndiconfig() {
        return secondJndiconfig;
    }

    public void setSecondJndiconfig(String secondJndiconfig) {
        this.secondJndiconfig = secondJndiconfig;
    }

    /**
     * Prints every accepted key on standard error and ends the JVM with status 1, so nothing after
     * a usage call runs.
     */
    private static void usage() {
        StringBuffer error = new StringBuffer();
        error.append("usage: java com.lorvitec.ieinstall.ConfigWCToIE");
        error.append(" loadPoint=<loadpoint>");
        error.append(" hostName=<hostname>");
        error.append(" ldapHostName=<ldaphostname>");
        error.append(" namingService=<namingservice>");
        error.append(" taskProcessorPort=<port>");
        error.append(" ldapServerPort=<port>");
        error.append(" ldapUserDn=<ldapuserdn>");
        error.append(" ldapUserPw=<ldapuserpw>");
        error.append(" ldapPropertiesBase=<ldappropertiesbase>");
        error.append(" secondJndiconfig=<secondjndiconfig>");
        error.append(" scInstall=ture|false");
        System.err.println(error);
        System.exit(1);
    }

    /**
     * Fills a new instance from the arguments and runs it; run rethrows any failure, so an error
     * leaves main with an exception rather than a status code.
     */
    public static void main(String[] args) throws Exception {
        ConfigWCToIE configWCToIE = new ConfigWCToIE();
        // The count is checked, not the keys: eleven arguments that repeat a key pass this test,
        // the last value for that key wins, and a key that never appears keeps its field default.
        if (args.length != 11)
            usage();
        for (int i = 0; i < args.length; i++) {
            // Each substring offset equals the length of the matched prefix, e.g. "hostName=" has
            // 9 characters, so "hostName=wc.example.com" yields "wc.example.com"; a prefix added
            // here needs its own matching length.
            if (args[i].startsWith("loadPoint="))
                configWCToIE.setLoadPoint(configWCToIE.normalizePath(args[i].substring(10)));
            else
                if (args[i].startsWith("hostName="))
                    configWCToIE.setHostName(args[i].substring(9));
                else
                    if (args[i].startsWith("ldapHostName="))
                        configWCToIE.setLdapHostName(args[i].substring(13));
                    else
                        if (args[i].startsWith("namingService="))
                            configWCToIE.setNamingService(args[i].substring(14));
                        else
                            if (args[i].startsWith("taskProcessorPort="))
                                configWCToIE.setTaskProcessorPort(args[i].substring(18));
                            else
                                if (args[i].startsWith("ldapServerPort="))
                                    configWCToIE.setLdapServerPort(args[i].substring(15));
                                else
                                    if (args[i].startsWith("ldapUserDn="))
                                        configWCToIE.setLdapUserDn(args[i].substring(11));
                                    else
                                        if (args[i].startsWith("ldapUserPw="))
                                            configWCToIE.setLdapUserPw(args[i].substring(11));
                                        else
                                            if (args[i].startsWith("ldapPropertiesBase="))
                                                configWCToIE.setLdapPropertiesBase(args[i].substring(19));
                                            else
                                                if (args[i].startsWith("secondJndiconfig="))
                                                    configWCToIE.setSecondJndiconfig(args[i].substring(17));
                                                else
                                                    if (args[i].startsWith("scInstall="))
                                                        configWCToIE.setScInstall(args[i].substring(10));
                                                    else {
                                                        // The unrecognised argument is echoed before the
                                                        // usage text so the caller can see which one was
                                                        // rejected.
                                                        System.err.println(args[i]);
                                                        usage();
                                                    }
        }

        // Runs only once every argument has been accepted, since an unknown key or a wrong count
        // exits inside usage.
        configWCToIE.run();
    }

    private void setScInstall(String string) {
        // Only the exact lower-case text "true" sets the flag; "TRUE", "yes" or any other value
        // leaves it false.
        scInstall = string.equals(java.lang.Boolean.TRUE.toString());
    }

    /**
     * Steps run strictly in sequence and the first exception stops the rest, so entries written by
     * earlier steps stay in the directory.
     */
    public void run() throws Exception {
        thisName = getClass().getName();
        System.out.println(thisName + ": process starting");
        // Any value other than "1", including null when the argument is absent, counts as a first
        // configuration and runs all steps.
        boolean isSecondJndi = "1".equals(getSecondJndiconfig());
        try {
            // Only derives and logs naming service names; no directory or file change happens in
            // this step.
            updateWtProperties();
            if (!isSecondJndi)
                addUserBranch();
            // Creates or replaces the adapter entry whose DN updatePtcRepository and
            // addLdapRepository later store as task processor and supporting adapter.
            addWindchillAdapter();
            if (!isSecondJndi)
                addLdapAdapter();
            // The servlet and rpc steps query existing entries and must find them, since they only
            // rewrite properties and never create the entry.
            updateServletEntry();
            updateSoapEntry();
            // Needs a repository named after hostName to exist already; otherwise it throws and
            // the LDAP repository step never runs.
            updatePtcRepository();
            if (!isSecondJndi)
                addLdapRepository();
            System.out.println(thisName + ": process: end - status ok");
        } catch (Exception exception) {
            System.out.println(thisName + ": process end - fatal error");
            exception.printStackTrace();
            // The exception is logged with its stack trace and rethrown unchanged, so main ends
            // with it as well.
            throw exception;
        }
        System.out.println(thisName + ": process end - ok");
    }

    /**
     * Adds servlet definitions and mappings, Spring and RESTEasy setup, filters, a taglib, error
     * pages and listeners to the deployment descriptor under loadPoint/<codebase>/WEB-INF through
     * XMLTransformationUtility, wrapping the first failure in ConfigFatalException.
     */
    private void updateWebInf()
            throws ConfigException {
        System.out.println(thisName + ": updateWebInf: Start");
        String webinfFile;
        // The path points at the WEB-INF directory, not at web.xml; every XMLTransformationUtility
        // call receives this directory as its last argument.
        webinfFile = loadPoint + "/" + getCodebase() + "/WEB-INF";
        XMLTransformationUtility xmlUtil = new XMLTransformationUtility();
        try {
            // Init parameters giving the RMI tunnelling servlet a port range of 5002 to 5011.
            Map initParamsMap = new HashMap(2);
            initParamsMap.put("minPort", "5002");
            initParamsMap.put("maxPort", "5011");
            xmlUtil.addServletDefinitionToWebXML("JavaRMIServlet", "wt.tools.javarmi.JavaRMIServlet", "RMI over HTTP(S) tunneling proxy", initParamsMap, null, webinfFile);
            xmlUtil.addServletDefinitionToWebXML("WindchillGW", "wt.httpgw.HTTPGatewayServlet", "Windchill Anonymous Gateway Servlet", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("WindchillAuthGW", "wt.httpgw.HTTPAuthGatewayServlet", "Windchill Authenticated Gateway Servlet", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("InterSiteJmxProxy", "com.lorlevik.jmx.proxy.JmxProxyServlet", "JMX proxy servlet for internal communication from master to remote vault sites", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("FileServlet", "wt.httpgw.FileServlet", "General static file servlet", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("AttachmentsEditServlet", "com.lorlevik.windchill.enterprise.servlets.AttachmentsEditServlet", "Windchill Attachments Edit Wizard Servlet", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("DTIActionServlet", "com.lorlevik.windchill.enterprise.nativeapp.msoi.server.DTIActionServlet", "DTI Helper Servlet", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("RememberDownloadPathServlet", "com.lorlevik.windchill.enterprise.servlets.RememberDownloadPathServlet", "Windchill Remember checked out primary attachment download path servlet", webinfFile);
            // Init parameters of the download direction servlet, each mapping a forward name to a
            // JSP or servlet path; two targets, /servlet/DTIActionServlet and
            // /servlet/AttachmentsDownloadAppletServlet, are servlets defined in this same method.
            Map fwdResMap = new HashMap(12);
            fwdResMap.put("forward-direct-download", "/netmarkets/jsp/attachments/download/browser.jsp");
            fwdResMap.put("forward-detect-dti", "/netmarkets/jsp/attachments/download/detect_dti.jsp");
            fwdResMap.put("forward-confirm-dti", "/netmarkets/jsp/attachments/download/confirm_dti.jsp");
            fwdResMap.put("forward-dti-download", "/servlet/DTIActionServlet");
            fwdResMap.put("forward-detect-jre", "/netmarkets/jsp/attachments/download/detect_jre.jsp");
            fwdResMap.put("forward-confirm-jre", "/netmarkets/jsp/attachments/download/confirm_jre.jsp");
            fwdResMap.put("forward-applet-download", "/servlet/AttachmentsDownloadAppletServlet");
            fwdResMap.put("forward-error", "/netmarkets/jsp/attachments/download/error.jsp");
            xmlUtil.addServletDefinitionToWebXML("AttachmentsDownloadDirectionServlet", "com.lorlevik.windchill.enterprise.servlets.AttachmentsDownloadDirectionServlet", "Windchill Attachment Download Direction Servlet", fwdResMap, null, webinfFile);
            xmlUtil.addServletDefinitionToWebXML("AttachmentsDownloadAppletServlet", "com.lorlevik.windchill.enterprise.servlets.AttachmentsDownloadAppletServlet", "Windchill Attachment Applet Download Servlet", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("AttachmentsURLRedirectServlet", "com.lorlevik.windchill.enterprise.servlets.AttachmentsURLRedirectServlet", "Windchill Attachment URL Redirect Servlet", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("navigation_list", "com.lorlevik.windchill.enterprise.navigation.NavigationListServlet", "Windchill Navigation List Servlet", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("GetCacheDescriptorServlet", "com.lorlevik.windchill.enterprise.servlets.GetCacheDescriptorServlet", "Windchill Servlet for building a Cache Descriptor for File Content that will be uploaded to the Content Cache Server", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("PreferenceReportServlet", "com.lorlevik.windchill.enterprise.servlets.PreferenceReportServlet", "Windchill Servlet for displaying a report of the preferences loaded in the system.", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("TimelineHistoryController", "com.lorlevik.windchill.enterprise.history.timeline.TimelineHistoryController", "Servlet for preparing history data and sending it to timeline ajaxy component", null, null, webinfFile);
            xmlUtil.addServletDefinitionToWebXML("SimpleTaskDispatcher", "com.lorlevik.core.adapter.server.impl.SimpleTaskDispatcherTunnel", "Windchill servlet for passing SOAP requests directly to a configured embedded SimpleTaskDispatcher;" + "behaves same manner as the RPC servlet but should be used instead in Windchill environments for improved performance", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("XML4Cognos", "com.lorlevik.windchill.enterprise.report.CognosXMLServlet", "Servlet for handling Cognos reporting integration", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("FileDirectory", "com.lorlevik.windchill.explorer.servlet.FileDirectoryServlet", "Servlet for browsing the windchill codebase directory", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("JNLPGeneratorServlet", "com.lorlevik.jws.JNLPGeneratorServlet", "Servlet for enabling the use of JWS to run applet/application", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("JFreeChartServlet", "wt.jfreechart.JFreeChartServlet", "Simple servlet for rendering JFreeChart objects as images", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("ViewPDFServlet", "com.lorlevik.netmarkets.work.servlet.ViewPDFServlet", "Servlet for rendering tasks in the pdf format", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("PlanTimelineFeed", "com.lorlevik.projectmanagement.server.servlet.PlanTimelineFeed", "Servlet for passing timeline actions and context object to Feed class", null, null, webinfFile);
            // The Spring root context listener reads the two context parameters set next: the XML
            // location and the context class.
            xmlUtil.addListenerToWebXML("org.springframework.web.context.ContextLoaderListener", "Loads the Spring root web application context", webinfFile);
            xmlUtil.setContextParamInWebXml("contextConfigLocation", "config/mvc/applicationContext.xml", "Location of Spring root web application context", webinfFile);
            // This class name is also given as the dispatcher's contextClass init parameter below,
            // so the root and dispatcher contexts are built by the same class; a change here must
            // be made in both places.
            xmlUtil.setContextParamInWebXml("contextClass", "com.lorlevik.mvc.components.support.ComponentXmlWebApplicationContext", "Default Context class", webinfFile);
            Map dispServInitParams = new HashMap(1);
            dispServInitParams.put("contextClass", "com.lorlevik.mvc.components.support.ComponentXmlWebApplicationContext");
            // Defines the dispatcher with its first URL pattern and the integer argument 1; the
            // mapping calls that follow add nine more patterns routed to the same servlet name, so
            // the name must match exactly.
            xmlUtil.addServletDefinitionToWebXML("MVCDispatcher", "org.springframework.web.servlet.DispatcherServlet", "MVC Dispatcher Servlet", dispServInitParams, 1, "/servlet/WizardServlet/*", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("PJLDownloadHelperServlet", "com.lorlevik.projectmanagement.server.servlet.PJLDownloadHelperServlet", "Servlet to trigger file download for ProjectLink objects", null, null, "/servlet/pjldownloadhelper", webinfFile);
            xmlUtil.addServletMappingToWebXML("MVCDispatcher", "/servlet/ActionsMenu/*", webinfFile);
            xmlUtil.addServletMappingToWebXML("MVCDispatcher", "/servlet/RecentList/*", webinfFile);
            xmlUtil.addServletMappingToWebXML("MVCDispatcher", "/servlet/Navigation/*", webinfFile);
            xmlUtil.addServletMappingToWebXML("MVCDispatcher", "/servlet/SuggestServlet/*", webinfFile);
            xmlUtil.addServletMappingToWebXML("MVCDispatcher", "/servlet/TypeBasedIncludeServlet/*", webinfFile);
            xmlUtil.addServletMappingToWebXML("MVCDispatcher", "/servlet/UIValidationAJAXServlet/*", webinfFile);
            xmlUtil.addServletMappingToWebXML("MVCDispatcher", "/ptc1/*", webinfFile);
            xmlUtil.addServletMappingToWebXML("MVCDispatcher", "/app/*", webinfFile);
            xmlUtil.addServletMappingToWebXML("MVCDispatcher", "/gwt/*", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("TrustedAuthBridgeServlet", "wt.servlet.AuthBridgeServlet", "Bridge Servlet for Trusted Authentication Access", null, null, "/trustedAuth/*", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("ProtocolAuthBridgeServlet", "wt.servlet.AuthBridgeServlet", "Bridge Servlet for Protocol-based Authentication", null, null, "/protocolAuth/*", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("ProcessOverviewDownloadServlet", "com.lorlevik.netmarkets.work.servlet.ProcessOverviewDownloadServlet", "Windchill Process Overview Download Servlet", null, null, "/servlet/ProcessOverviewDownloadServlet", webinfFile);
            xmlUtil.addServletDefinitionToWebXML("ExportRuleServlet", "com.lorlevik.windchill.enterprise.servlet.ExportRuleServlet", "Content Replication Export Rule Servlet", null, null, "/servlet/ExportRuleServlet", webinfFile);
            xmlUtil.setContextParamInWebXml("resteasy.servlet.mapping.prefix", "/servlet/rest", "Prefix of the REST end points", webinfFile);
            Map resteasyInitParams = new HashMap(1);
            resteasyInitParams.put("javax.ws.rs.Application", "com.lorlevik.windchill.rest.ApplicationConfig");
            xmlUtil.addServletDefinitionToWebXML("resteasy-servlet", "org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher", "RESTEasy Servlet", resteasyInitParams, null, "/servlet/rest/*", webinfFile);
            // Inserted rather than added, with RequestInterrupter as the first argument, so the
            // buffering filter is placed in relation to that existing filter.
            xmlUtil.insertFilterInWebXML("RequestInterrupter", "BufferToFileFilter", "wt.servlet.BufferToFileFilter", "/servlet/XML4Cognos/*", "Buffers the response to a temporary file prior to sending it to allow completion of response generation without client induced delays", null, webinfFile);
            // The excluded properties are given as a property reference, not as a literal list,
            // and the dispatcher setting that follows applies the filter to REQUEST, FORWARD and
            // INCLUDE dispatches of /wt.properties.
            xmlUtil.addFilterToWebXML("PropertiesFilter", "wt.servlet.PropertiesFilter", "/wt.properties", "Filters out sensitive entries from properties responses", Collections.singletonMap("propertiesToExclude", "$(wt.properties.sensitiveProps)"), webinfFile);
            xmlUtil.setFilterMappingDispatchersInWebXml("PropertiesFilter", "/wt.properties", "REQUEST FORWARD INCLUDE", webinfFile);
            xmlUtil.addFilterToWebXML("TrustedAuthFilter", "wt.httpgw.filter.TrustedAuthFilter", "/servlet/XML4Cognos/*", "Filter allowing a trusted client to specify the remote user for the request", webinfFile);
            // The first call for each filter name carries the class and description; the later
            // calls for that name pass null for both and differ only in URL pattern and, for the
            // context bean filter, in dispatcher type.
            xmlUtil.addFilterToWebXML("TrustedAuthFilter", null, "/trustedAuth/*", null, webinfFile);
            xmlUtil.addFilterToWebXML("Pack200SupportFilter", "wt.httpgw.filter.Pack200SupportFilter", "*.jar", "Filter to return Pack200 compressed (.jar.pack.gz) jars rather than original jars where possible; when Apache is used this is normally done there instead", webinfFile);
            xmlUtil.addFilterToWebXML("SOAPDecompressionFilter", "com.lorvitec.util.DecompressionFilter", "/servlet/SimpleTaskDispatcher/*", "Filter for decompressing incoming SimpleTaskDispatcher requests with a Content-Encoding of deflate or gzip", webinfFile);
            xmlUtil.addFilterToWebXML("SOAPDecompressionFilter", null, "/protocolAuth/servlet/SimpleTaskDispatcher/*", null, webinfFile);
            xmlUtil.addFilterToWebXML("SOAPDecompressionFilter", null, "/trustedAuth/servlet/SimpleTaskDispatcher/*", null, webinfFile);
            xmlUtil.addFilterToWebXML("WTContextBeanFilter", "wt.httpgw.filter.WTContextBeanFilter", "/*", "Filter for creating/destroying the WTContextBean as necessary", webinfFile);
            xmlUtil.addFilterToWebXML("WTContextBeanFilter", null, "/*", "ERROR", null, null, webinfFile);
            xmlUtil.addFilterToWebXML("WTContextBeanFilter", null, "/login/*", "FORWARD", null, null, webinfFile);
            xmlUtil.addFilterToWebXML("InterSiteJmxProxyFilter", "wt.intersvrcom.InterSiteJmxProxyFilter", "/servlet/InterSiteJmxProxy/*", "Filter for ensuring that InterSiteJmxProxy requests which use security sensitive JMX protocols are signed by the master site", webinfFile);
            xmlUtil.addFilterToWebXML("NetmarketsRedirectFilter", "com.lorlevik.core.components.filter.NetmarketsRedirect", "/netmarkets/jsp/*", "Filter for converting Netmarkets URL's with 7.0 or 8.0 JSP's names to URL's having 10.0 JSP's names.", webinfFile);
            xmlUtil.addFilterToWebXML("TypeBasedIncludeServletFilter", "com.lorlevik.core.components.filter.TypeBasedIncludeServletFilter", "/servlet/TypeBasedIncludeServlet/*", "Filter for converting TypeBasedIncludeServlet bookmarked InfoPage URL's to 10.0 InfoPage URL's.", webinfFile);
            xmlUtil.addFilterToWebXML("TemplateProcessorRedirectFilter", "com.lorlevik.core.components.filter.TemplateProcessorRedirect", "/servlet/WindchillAuthGW/wt.enterprise.URLProcessor/URLTemplateAction/*", "Filter for converting Netmarkets URL's with 7.0 or 8.0 JSP's names to URL's having 10.0 JSP's names.", webinfFile);
            xmlUtil.addFilterToWebXML("WsdlServletFilter", "com.lorlevik.jws.servlet.filter.WsdlServletFilter", "/servlet/*", "WSDL Filter to return correct endpoint address", webinfFile);
            xmlUtil.addFilterToWebXML("WsdlServletFilter", "com.lorlevik.jws.servlet.filter.WsdlServletFilter", "/protocolAuth/servlet/*", "WSDL Filter to return correct endpoint address", webinfFile);
            xmlUtil.addTaglibDefinitionToWebXML("http://www.lorlevik.com/windchill/taglib/util", "/WEB-INF/util.tld", webinfFile);
            xmlUtil.addErrorPageToWebXML("java.lang.Throwable", "/wtcore/error.jsp", webinfFile);
            xmlUtil.addErrorPageToWebXML(501, "/wtcore/error.jsp", webinfFile);
            // Passes null as the MBean configuration file.
            xmlUtil.setMBeanConfigFileInWebXml(null, webinfFile);
            xmlUtil.addListenerToWebXML("com.lorlevik.netmarkets.util.misc.TempFileCleaner", "clean up upload*.tmp files", webinfFile);
        } catch (Exception exception) {
            // Any failure from the XML utility, checked or unchecked, leaves this method as
            // ConfigFatalException.
            throw new ConfigFatalException(exception);
        }
        System.out.println(thisName + ": updateWebInf: End ok");
    }

    /**
     * Builds the preferred naming service name from the reversed host name, e.g. host
     * "wc.example.com" gives "com.example.wc.namingService", and logs it together with the
     * supplied naming service when one was given.
     */
    private void updateWtProperties()
            throws ConfigException {
        System.out.println(thisName + ": updateWtProperties starting");
        String xconfDir = loadPoint;
        String codebase = loadPoint + "/" + getCodebase();
        String defaultNetDomain = reverseDomain(hostName);
        // The preferred name is the reversed host plus the fixed ".namingService" suffix.
        String namingServiceTest = defaultNetDomain + ".namingService";
        System.out.println(thisName + ": preferred NamingService = " + namingServiceTest);
        String nsTest = defaultNetDomain;

        int dotInd = defaultNetDomain.lastIndexOf('.');
        if (dotInd != -1)
            defaultNetDomain.substring(0, dotInd);
        // Without a naming service argument the method only logs the preferred name.
        String namingServiceValue = getNamingService();
        if (namingServiceValue != null) {
            System.out.println(thisName + ": using current NamingService = " + namingServiceValue);
            // The comparison ignores case, so "COM.Example.WC.namingService" matches the preferred
            // name of host "wc.example.com".
            if (namingServiceValue.equalsIgnoreCase(namingServiceTest)) {
                String namingServiceFinal = namingServiceValue;
                // A matched name always contains a dot, because the preferred name ends in
                // ".namingService", so lastIndexOf cannot return -1 here;
                // "com.example.wc.namingService" gives the base "com.example.wc".
                String namingServiceBase = namingServiceValue.substring(0, namingServiceValue.lastIndexOf('.'));
                int baseDotInd = namingServiceBase.lastIndexOf('.');
                // A base with a further dot yields a shorter candidate, e.g. "com.example.wc"
                // gives "com.example"; a single-label base gives none.
                if (baseDotInd != -1) {
                    String namingServiceCandidate = namingServiceBase.substring(0, baseDotInd);
                }
            }
        }
        System.out.println(thisName + ": updateWtProperties: End ok");
    }

    /**
     * Creates the organizationalUnit "ou=people" directly under the properties base; the LDAP
     * adapter later uses the same DN as its search base.
     */
    private void addUserBranch()
            throws ConfigException {
        System.out.println(thisName + ": addUserBranch starting");
        Url url = getLdapUrl();
        LdapDn _tld;
        try {
            _tld = null;
            // Parsing the configured base DN can fail with IEException, which is wrapped so that
            // callers only see ConfigFatalException.
            _tld = new LdapDn(url.getDn());
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        LdapDnNameComponent _userncc;
        try {
            _userncc = new LdapDnNameComponent("ou=people");
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        // The Url's DN is moved to the new branch so createObjects targets the people entry
        // itself.
        _tld.appendNameComponent(_userncc);
        url.setDn(_tld.toString());
        StringBuffer _userBranchAsLdif = new StringBuffer();
        // The LDIF lines end in CRLF and the dn line uses the same DN the Url now carries, so the
        // text and the target agree.
        _userBranchAsLdif.append("dn: " + _tld.toString() + "\r\n");
        _userBranchAsLdif.append("objectClass: organizationalUnit\r\n");
        _userBranchAsLdif.append("objectClass: top\r\n");
        _userBranchAsLdif.append("ou: people\r\n");
        ldifUtil _util = new ldifUtil();
        Group _userBranchAsGroup = null;
        try {
            // The LDIF text becomes a Group of elements, the form DirectoryService.createObjects
            // accepts.
            _userBranchAsGroup = ldifUtil.ldifstring2group(_userBranchAsLdif.toString());
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        System.out.println(thisName + ": addUserBranch: dn = " + url.toDisplayString());
        try {
            DirectoryService directoryService = new DirectoryService();
            // A fresh DirectoryService is built for each call; no connection object is kept
            // between steps.
            directoryService.createObjects(url.toString(), _userBranchAsGroup);
        } catch (IEException e) {
            // A NameAlreadyBoundException nested in the IEException means the branch already
            // exists and is treated as success, so the step can run again; any other nested cause
            // is rethrown wrapped.
            Exception nestedException = (Exception) e.getNestedThrowable();
            if (!(nestedException instanceof NameAlreadyBoundException))
                throw new ConfigFatalException(nestedException);
        }
        System.out.println(thisName + ": addUserBranch: end - status ok");
    }

    /**
     * Builds a new Url from the LDAP host, port, bind DN, password and properties base on each
     * call, so callers may change its DN without affecting later calls.
     */
    private Url getLdapUrl()
            throws ConfigException {
        Url url = new Url();
        url.setHost(ldapHostName);
        // Integer.parseInt throws NumberFormatException for a null or non-numeric port; that
        // exception is unchecked, passes the declared ConfigException and reaches run unchanged.
        url.setPort(Integer.parseInt(getLdapServerPort()));
        url.setPrincipal(getLdapUserDn());
        url.setSecret(getLdapUserPw());
        url.setDn(getLdapPropertiesBase());
        return url;
    }

    /**
     * Extends the properties base with one dc component per label of the reversed host name; this
     * DN is the parent under which the service entries are created.
     */
    private Url getIePropBase()
            throws ConfigException {
        Url url = getLdapUrl();
        LdapDn ncc;
        try {
            ncc = null;
            ncc = new LdapDn(url.getDn());
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        // Reversing then splitting means the labels are appended from top level to host:
        // "wc.example.com" becomes "com.example.wc" and then dc=com, dc=example, dc=wc in that
        // order.
        String dn = reverseDomain(hostName);
        Vector dns = domain2Vector(dn);
        // Empty labels disappear, since StringTokenizer skips empty tokens, so "wc..example.com"
        // gives the same three components as "wc.example.com".
        for (int i = 0; i < dns.size(); i++) {
            String _dc = (String) dns.get(i);
            LdapDnNameComponent _dncc;
            try {
                _dncc = null;
                _dncc = new LdapDnNameComponent("dc=" + _dc);
            } catch (IEException e) {
                throw new ConfigFatalException(e);
            }
            ncc.appendNameComponent(_dncc);
        }
        // Only the Url's DN changes; host, port and credentials stay those from getLdapUrl.
        url.setDn(ncc.toString());
        return url;
    }

    /**
     * Creates the adapter service entry under the IE properties base, or replaces it if it exists,
     * with its service address, class name, home directory and load balancer properties.
     */
    private void addWindchillAdapter()
            throws ConfigException {
        System.out.println(thisName + ": addWindchillAdapter starting");
        Url url = getIePropBase();
        String _port = getTaskProcessorPort();
        // For host "wc.example.com" the service name is "com.example.wc" plus a fixed suffix;
        // updatePtcRepository and addLdapRepository build the same name, so a change here must be
        // repeated there.
        String serviceName = reverseDomain(hostName) + ".Windchill";
        LdapDn _tld;
        try {
            _tld = null;
            _tld = new LdapDn(url.getDn());
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        LdapDnNameComponent _dncc;
        try {
            _dncc = null;
            _dncc = new LdapDnNameComponent("ptcServiceName=" + serviceName);
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        // The entry's DN is the IE properties base plus a ptcServiceName component holding the
        // service name, and the Url is pointed at it before any write.
        _tld.appendNameComponent(_dncc);
        url.setDn(_tld.toString());
        String _loadPoint = loadPoint;
        String _logDir = _loadPoint + "/logs";
        System.out.println(thisName + ": addWindchillAdapter setting port : " + taskProcessorPort);
        StringBuffer _asLdif = new StringBuffer();
        _asLdif.append("dn: " + _tld + "\r\n");
        _asLdif.append("ptcRuntimeServiceName: " + serviceName + "\r\n");
        _asLdif.append("ptcMetaType: Windchill Adapter\r\n");
        // The address pairs the unreversed host with the task processor port, e.g.
        // "wc.example.com:10002" when no port argument is given.
        _asLdif.append("ptcServiceAddress: " + hostName + ":" + _port + "\r\n");
        _asLdif.append("objectClass: ptcApplicationProperties\r\n");
        _asLdif.append("objectClass: ptcApplicationService\r\n");
        _asLdif.append("objectClass: ptcLorviTecAdapter\r\n");
        _asLdif.append("ptcServiceClassName: wt.method.WTAdapterImpl\r\n");
        // Each ptcProperty value is prefixed with the service name, so properties of different
        // services kept in one directory do not collide.
        _asLdif.append("ptcProperty: " + serviceName + ".home=" + loadPoint + "\r\n");
        _asLdif.append("ptcProperty: " + serviceName + ".load.balancer=wt.adapter.LoadBalancer\r\n");
        ldifUtil _util = new ldifUtil();
        Group _asGroupLdif = null;
        try {
            _asGroupLdif = ldifUtil.ldifstring2group(_asLdif.toString());
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        // The outer catch only normalises exceptions: ConfigFatalException passes through
        // unchanged and anything else, such as a runtime exception from DirectoryService, is
        // wrapped.
        try {
            DirectoryService directoryService = null;
            try {
                directoryService = new DirectoryService();
                directoryService.createObjects(url.toString(), _asGroupLdif);
            } catch (IEException e) {
                // Only NameAlreadyBoundException leads to the replace; every other nested cause
                // ends the step as ConfigFatalException.
                Exception nestedException = (Exception) e.getNestedThrowable();
                // an existing adapter entry is replaced
                if (nestedException instanceof NameAlreadyBoundException)
                    try {
                        directoryService.updateObjects(url.toString(), _asGroupLdif, "replace");
                    } catch (IEException e1) {
                        throw new ConfigFatalException(e1);
                    } else
                    throw new ConfigFatalException(nestedException);
            }
        } catch (Exception e) {
            if (e instanceof ConfigFatalException)
                throw (ConfigFatalException) e;
            throw new ConfigFatalException(e);
        }
        System.out.println(thisName + ": addWindchillAdapter: end - status ok");
    }

    /**
     * Creates the JNDI adapter entry that points at the people branch; an existing entry is left
     * as it is and counts as success.
     */
    private void addLdapAdapter()
            throws ConfigException {
        System.out.println(thisName + ": addLdapAdapter starting");
        Url ldapUrl = getLdapUrl();
        LdapDn _tld;
        try {
            _tld = null;
            _tld = new LdapDn(ldapUrl.getDn());
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        LdapDnNameComponent _ncc;
        try {
            _ncc = new LdapDnNameComponent("ou=people");
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        _tld.appendNameComponent(_ncc);
        // Search base is the properties base plus "ou=people", the same DN addUserBranch creates.
        String searchBase = _tld.toString();
        String serviceName = reverseDomain(hostName);
        // The service name drops the last reversed label, so host "wc.example.com" gives
        // "com.example" and the adapter is named "com.example.Ldap"; a host name without a dot
        // keeps its single label.
        int _bdindex = serviceName.lastIndexOf('.');
        if (_bdindex != -1)
            serviceName = serviceName.substring(0, _bdindex);
        String ldapServiceName = serviceName + ".Ldap";
        // Two separate Urls are used: ldapUrl only supplies the search base, while remoteUrl gives
        // the provider URL and, after its DN is extended, the target of createObjects.
        Url remoteUrl = getIePropBase();
        // The provider URL is read before the DN is changed below, so it reflects the IE
        // properties base DN.
        String _providerURL = remoteUrl.getProviderUrl();
        LdapDn _asDn;
        try {
            _asDn = null;
            _asDn = new LdapDn(remoteUrl.getDn());
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        LdapDnNameComponent _asncc;
        try {
            _asncc = null;
            _asncc = new LdapDnNameComponent("ptcServiceName=" + ldapServiceName);
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        _asDn.appendNameComponent(_asncc);
        remoteUrl.setDn(_asDn.toString());
        String asDnString = _asDn.toString();
        String _logDir = loadPoint + "/logs";
        StringBuffer _ldif = new StringBuffer();
        _ldif.append("dn: " + asDnString + "\r\n");
        _ldif.append("ptcRuntimeServiceName: " + ldapServiceName + "\r\n");
        _ldif.append("ptcMetaType: JNDI Adapter\r\n");
        _ldif.append("ptcServiceClassName: com.lorvitec.jndi.JNDIAdapterImpl\r\n");
        _ldif.append("objectClass: ptcApplicationProperties\r\n");
        _ldif.append("objectClass: ptcApplicationService\r\n");
        _ldif.append("objectClass: ptcLorviTecAdapter\r\n");
        // Every property value starts with the LDAP adapter's service name and the log paths all
        // use loadPoint/logs, with one file per log level named after the service.
        _ldif.append("ptcProperty: " + ldapServiceName + ".searchBase=" + searchBase + "\r\n");
        _ldif.append("ptcProperty: " + ldapServiceName + ".java.naming.provider.url=" + _providerURL + "\r\n");
        _ldif.append("ptcProperty: " + ldapServiceName + ".log.info.fileLogging.directory=" + _logDir + "\r\n");
        _ldif.append("ptcProperty: " + ldapServiceName + ".log.info.fileLogging.filename=" + ldapServiceName + ".info.log" + "\r\n");
        _ldif.append("ptcProperty: " + ldapServiceName + ".log.debug.fileLogging.directory=" + _logDir + "\r\n");
        _ldif.append("ptcProperty: " + ldapServiceName + ".log.debug.fileLogging.filename=" + ldapServiceName + ".debug.log" + "\r\n");
        _ldif.append("ptcProperty: " + ldapServiceName + ".log.error.fileLogging.directory=" + _logDir + "\r\n");
        _ldif.append("ptcProperty: " + ldapServiceName + ".log.error.fileLogging.filename=" + ldapServiceName + ".error.log" + "\r\n");
        _ldif.append("ptcProperty: " + ldapServiceName + ".log.error.class=com.lorvitec.log.FileLogging" + "\r\n");
        _ldif.append("ptcProperty: " + ldapServiceName + ".log.stat.fileLogging.directory=" + _logDir + "\r\n");
        _ldif.append("ptcProperty: " + ldapServiceName + ".log.stat.fileLogging.filename=" + ldapServiceName + ".stat.log" + "\r\n");
        _ldif.append("ptcProperty: " + ldapServiceName + ".log.audit.fileLogging.directory=" + _logDir + "\r\n");
        _ldif.append("ptcProperty: " + ldapServiceName + ".log.audit.fileLogging.filename=" + ldapServiceName + ".audit.log" + "\r\n");
        // The protocol version is written as the number 3.
        _ldif.append("ptcProperty: " + ldapServiceName + ".ldapVersion=" + 3 + "\r\n");
        ldifUtil ldifUtil = new ldifUtil();
        Group group = null;
        try {
            group = ldifUtil.ldifstring2group(_ldif.toString());
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        try {
            DirectoryService directoryService = new DirectoryService();
            // Unlike addWindchillAdapter, an existing entry here is not replaced: the
            // NameAlreadyBoundException case below only skips creation, so old properties remain.
            directoryService.createObjects(remoteUrl.toString(), group);
        } catch (IEException e) {
            // A nested NameAlreadyBoundException means the entry already exists and is ignored;
            // any other cause is wrapped and rethrown.
            Exception nestedException = (Exception) e.getNestedThrowable();
            if (!(nestedException instanceof NameAlreadyBoundException))
                throw new ConfigFatalException(nestedException);
        } catch (Exception e) {
            if (e instanceof ConfigFatalException)
                throw (ConfigFatalException) e;
            throw new ConfigFatalException(e);
        }
        System.out.println(thisName + ": addLdapAdapter: end - status ok");
    }

    /**
     * Creates the LDAP repository definition whose task processor and supporting adapter are both
     * the adapter entry created by addWindchillAdapter.
     */
    private void addLdapRepository()
            throws ConfigException {
        System.out.println(thisName + ": addLdapRepository starting");
        Url url = getIePropBase();
        LdapDn _tld;
        try {
            _tld = null;
            _tld = new LdapDn(url.getDn());
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        // The name component at the highest index is dropped and "dc=ldap" appended in its place,
        // so the repository DN is a sibling of the IE properties base rather than a child of it.
        _tld.removeNameComponent(_tld.size() - 1);
        LdapDnNameComponent _dncc;
        try {
            _dncc = null;
            _dncc = new LdapDnNameComponent("dc=ldap");
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        _tld.appendNameComponent(_dncc);
        String repositoryDn = _tld.toString();
        String serviceName = reverseDomain(hostName);
        // Must equal the adapter service name built in addWindchillAdapter, since the DN below
        // refers to that entry by name.
        String serviceNameAndPort = serviceName + ".Windchill";
        Url iePropBaseUrl = getIePropBase();
        String ieRoot = iePropBaseUrl.getDn();
        StringBuffer _ldifBuffer = new StringBuffer();
        _ldifBuffer.append("dn: " + repositoryDn + "\r\n");
        // Both attributes hold the full adapter DN, "ptcServiceName=<service name>," followed by
        // the IE properties base DN.
        _ldifBuffer.append("ptcSupportingAdapter: ptcServiceName=" + serviceNameAndPort + "," + ieRoot + "\r\n");
        _ldifBuffer.append("ptcTaskProcessor: ptcServiceName=" + serviceNameAndPort + "," + ieRoot + "\r\n");
        _ldifBuffer.append("objectClass: top\r\n");
        _ldifBuffer.append("objectClass: domain\r\n");
        _ldifBuffer.append("objectClass: ptcRepositoryDefinition\r\n");
        _ldifBuffer.append("ptcRepositoryType: com.lorlevik.windchill-ldap\r\n");
        ldifUtil _ldifutil = new ldifUtil();
        Group _ldifGroup = null;
        try {
            _ldifGroup = ldifUtil.ldifstring2group(_ldifBuffer.toString());
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        DirectoryService directoryService = null;
        String _sURL = iePropBaseUrl.getProviderUrl();
        try {
            directoryService = new DirectoryService();
            // The LDIF's dn line names the repository entry, while the Url passed here still
            // carries the IE properties base DN.
            directoryService.createObjects(iePropBaseUrl.toString(), _ldifGroup);
        } catch (IEException e) {
            Exception nestedException = (Exception) e.getNestedThrowable();
            if (!(nestedException instanceof NameAlreadyBoundException))
                throw new ConfigFatalException(nestedException);
        } catch (Exception e) {
            if (e instanceof ConfigFatalException)
                throw (ConfigFatalException) e;
            throw new ConfigFatalException(e);
        }
        System.out.println(thisName + ": addLdapRepository: end - status ok");
    }

    /**
     * Rewrites the ptcProperty values of the existing servlet service entry so that its
     * ieServerName property names the adapter service; every other property value is kept.
     */
    private void updateServletEntry()
            throws ConfigException {
        System.out.println(thisName + ": updateServletEntry starting");
        Url url = getIePropBase();
        String _servletPrefix = reverseDomain(hostName);
        String _defaultName = _servletPrefix + ".Windchill";
        LdapDn serviceDn;
        try {
            serviceDn = null;
            serviceDn = new LdapDn(url.getDn());
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        LdapDnNameComponent _dncc;
        try {
            _dncc = null;
            // The entry looked up is the IE properties base plus ptcServiceName "<reversed
            // host>.servlet", e.g. "com.example.wc.servlet".
            _dncc = new LdapDnNameComponent("ptcServiceName=" + _servletPrefix + ".servlet");
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        serviceDn.appendNameComponent(_dncc);
        url.setDn(serviceDn.toString());
        String serviceDnString = serviceDn.toString();
        Group group = null;
        try {
            DirectoryService directoryService = new DirectoryService();
            // The query must return the entry; this step never creates it, and the code below
            // reads element 0 and its ptcProperty attribute without checking for absence.
            group = directoryService.queryObjects(url.toString());
        } catch (Exception e) {
            if (e instanceof ConfigFatalException)
                throw (ConfigFatalException) e;
            throw new ConfigFatalException(e);
        }
        Element element = group.getElementAt(0);
        Att att = element.getAtt("ptcProperty");
        Att dnAtt = element.getAtt("dn");
        Att newAtt = new Att("ptcProperty");
        // copy all properties except an existing ieServerName, which is replaced below
        for (Enumeration e = att.getValues(); e.hasMoreElements(); ) {
            String _entry = (String) e.nextElement();
            // The match is a prefix test, so any value starting with
            // "com.example.wc.servlet.ieServerName", including a longer key that begins with that
            // text, is dropped before the new value is added.
            if (_entry.startsWith(_servletPrefix + ".servlet.ieServerName")) {
                continue;
            }
            newAtt.addValue(_entry);
        }
        // For host "wc.example.com" the added value is "com.example.wc.servlet.ieServerName="
        // followed by the adapter service name from addWindchillAdapter.
        newAtt.addValue("" + _servletPrefix + ".servlet." + "ieServerName" + "=" + _defaultName);
        Group outGroup = new Group();
        Element outElement = new Element();
        // The output element holds only the original dn attribute and the rebuilt ptcProperty
        // attribute, so the replace touches ptcProperty and no other attribute.
        outElement.addAtt(dnAtt);
        outElement.addAtt(newAtt);
        outGroup.addElement(outElement);
        try {
            DirectoryService directoryService = new DirectoryService();
            // With "replace" the whole ptcProperty value list becomes newAtt, which is why every
            // other existing value was copied first.
            directoryService.updateObjects(url.toString(), outGroup, "replace");
        } catch (IEException e) {
            Exception nestedException = (Exception) e.getNestedThrowable();
            if (!(nestedException instanceof NameAlreadyBoundException))
                throw new ConfigFatalException(nestedException);
        } catch (Exception e) {
            if (e instanceof ConfigFatalException)
                throw (ConfigFatalException) e;
            throw new ConfigFatalException(e);
        }
        System.out.println(thisName + ": updateServletEntry: end - status ok");
    }

    /**
     * Same rewrite as updateServletEntry, applied to the entry "<reversed host>.rpc" and its
     * ".rpc.ieServerName" property; a change to one method usually belongs in both.
     */
    private void updateSoapEntry()
            throws ConfigException {
        System.out.println(thisName + ": updateSoapEntry starting");
        Url url = getIePropBase();
        String _servletPrefix = reverseDomain(hostName);
        String _defaultName = _servletPrefix + ".Windchill";
        LdapDn serviceDn;
        try {
            serviceDn = null;
            serviceDn = new LdapDn(url.getDn());
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        LdapDnNameComponent _dncc;
        try {
            _dncc = null;
            _dncc = new LdapDnNameComponent("ptcServiceName=" + _servletPrefix + ".rpc");
        } catch (IEException e) {
            throw new ConfigFatalException(e);
        }
        serviceDn.appendNameComponent(_dncc);
        url.setDn(serviceDn.toString());
        String serviceDnString = serviceDn.toString();
        Group group = null;
        try {
            DirectoryService directoryService = new DirectoryService();
            // The rpc entry must already exist; its first element is read without a check below.
            group = directoryService.queryObjects(url.toString());
        } catch (Exception e) {
            if (e instanceof ConfigFatalException)
                throw (ConfigFatalException) e;
            throw new ConfigFatalException(e);
        }
        Element element = group.getElementAt(0);
        Att att = element.getAtt("ptcProperty");
        Att dnAtt = element.getAtt("dn");
        Att newAtt = new Att("ptcProperty");
        // copy all properties except an existing ieServerName, which is replaced below
        for (Enumeration e = att.getValues(); e.hasMoreElements(); ) {
            String _entry = (String) e.nextElement();
            if (_entry.startsWith(_servletPrefix + ".rpc.ieServerName")) {
                continue;
            }
            newAtt.addValue(_entry);
        }
        // For host "wc.example.com" this adds "com.example.wc.rpc.ieServerName=" followed by the
        // adapter service name.
        newAtt.addValue("" + _servletPrefix + ".rpc." + "ieServerName" + "=" + _defaultName);
        Group outGroup = new Group();
        Element outElement = new Element();
        outElement.addAtt(dnAtt);
        outElement.addAtt(newAtt);
        outGroup.addElement(outElement);
        try {
            DirectoryService directoryService = new DirectoryService();
            directoryService.updateObjects(url.toString(), outGroup, "replace");
        } catch (IEException e) {
            Exception nestedException = (Exception) e.getNestedThrowable();
            if (!(nestedException instanceof NameAlreadyBoundException))
                throw new ConfigFatalException(nestedException);
        } catch (Exception e) {
            if (e instanceof ConfigFatalException)
                throw (ConfigFatalException) e;
            throw new ConfigFatalException(e);
        }
        System.out.println(thisName + ": updateSoapEntry: end - status ok");
    }

    /**
     * Looks up the repository named after the host through DelegateDirectory and points its task
     * processor and supporting adapter at the adapter entry, then saves it.
     */
    private void updatePtcRepository()
            throws ConfigException {
        System.out.println(thisName + ": updatePtcRepository starting");
        Url ldapUrl = getLdapUrl();
        String serviceName = reverseDomain(hostName);
        String serviceNameAndPort = serviceName + ".Windchill";
        LdapDn _tld;
        try {
            _tld = null;
            _tld = new LdapDn(ldapUrl.getDn());
        } catch (IEException ie) {
            throw new ConfigFatalException(ie);
        }
        // The base DN is parsed into an LdapDn and written back as text, which fails early with
        // ConfigFatalException on a malformed base before any repository lookup.
        ldapUrl.setDn(_tld.toString());
        DelegateDirectory delegateDirectory = new DelegateDirectory(ldapUrl.toString());
        // The repository name is the unreversed host name, e.g. "wc.example.com", unlike the
        // service names, which use the reversed form.
        Repository repository = delegateDirectory.getRepository(hostName);
        // A missing repository is fatal: this step only updates it and never creates it.
        if (repository == null)
            throw new ConfigFatalException("repository '" + hostName + "' does not already exist.");
        Url iePropBaseUrl = getIePropBase();
        String ieRoot = iePropBaseUrl.getDn();
        // Same DN form as in addLdapRepository: "ptcServiceName=<service name>," followed by the
        // IE properties base DN.
        repository.setTaskProcessor("ptcServiceName=" + serviceNameAndPort + "," + ieRoot);
        repository.setSupportingAdapter("ptcServiceName=" + serviceNameAndPort + "," + ieRoot);
        try {
            // Nothing is written until update is called; the two setters only change the
            // Repository object.
            repository.update();
        } catch (IEException ie) {
            throw new ConfigFatalException(ie);
        }
        System.out.println(thisName + ": updatePtcRepository: end - status ok");
    }

    /**
     * Reverses the order of the dot-separated labels, e.g. "wc.example.com" becomes
     * "com.example.wc"; null comes back as null, and empty labels are dropped, so "a..b" gives
     * "b.a".
     */
    private String reverseDomain(String dn) {
        if (dn == null)
            return dn;
        StringBuffer dnout = new StringBuffer();
        Vector rDomain = domain2Vector(dn);
        // The loop walks from the last label to the first and puts a dot after every label except
        // index 0, so no trailing dot appears.
        for (int i = rDomain.size() - 1; i >= 0; i--) {
            String dnElem = (String) rDomain.elementAt(i);
            dnout.append(dnElem + ((i != 0) ? "." : ""));
        }
        return dnout.toString();
    }

    /**
     * Splits on dots into a Vector of labels in their original order; null gives an empty Vector,
     * and an empty string also gives an empty Vector, since StringTokenizer returns no tokens for
     * it.
     */
    Vector domain2Vector(String dn) {
        if (dn == null)
            return new Vector();
        StringTokenizer dns = new StringTokenizer(dn, ".");
        Vector dnVector = new Vector();
        while (dns.hasMoreTokens()) {
            String _token = dns.nextToken();
            dnVector.addElement(_token);
        }
        return dnVector;
    }

    /**
     * Converts backslashes to slashes and strips one trailing slash, e.g. "C:\apps\wt\" becomes
     * "C:/apps/wt", so paths built as loadPoint + "/logs" never contain a double slash.
     */
    private String normalizePath(String fpath) {
        String result = fpath.replace('\\', '/');
        // Only one trailing slash is removed, so "dir//" becomes "dir/".
        if (result.endsWith("/"))
            result = result.substring(0, result.length() - 1);
        return result;
    }

}
