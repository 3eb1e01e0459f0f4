/*
 * A concrete SOAP router servlet. init takes its settings from servlet init parameters and from
 * system properties prefixed with the servlet name, uses that name as the VM name, and creates the
 * naming service only if none exists yet. It then derives default domain and task-processor
 * settings, sets up the log writer, and copies language-encoding properties. Because it registers
 * itself as a property listener, refreshProperties later repeats the derivation and reinitializes
 * the naming service.
 */
package com.lorvitec.soap;

import com.lorvitec.au.IEProperties;
import com.lorvitec.au.NamingService;
import com.lorvitec.au.PropertyListener;
import com.lorvitec.exception.fatal.IEFatalServiceException;
import com.lorvitec.log.LogWriter;

import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

public class SoapRPCRouter extends SOAPServlet implements PropertyListener {

    private static final Logger LOG = LogR.getLogger(SoapRPCRouter.class.getName());
    private static final String RESOURCE = "com.lorvitec.util.IEResource";

    private static final String DEFAULT_NAMING_SERVICE_NAME = "namingService";
    private static final String DEFAULT_SERVLET_NAME = "SoapRPCRouter";

    private ServletConfig config = null;
    private String servletName = null;
    private String configResource = null;

    public void init(ServletConfig config)
            throws ServletException {
        // super.init must run first so that getInitParameter can reach the stored config.
        super.init(config);
        this.config = config;
        String namingServiceName = getInitParameter("config.namingServiceName");
        if (namingServiceName == null) {
            namingServiceName = DEFAULT_NAMING_SERVICE_NAME;
        }

        // servletName serves as the VM name, as the thread-registration key and as the prefix for
        // every per-servlet system property read here.
        servletName = getInitParameter("config.myName");
        if (servletName == null) {
            servletName = DEFAULT_SERVLET_NAME;
        }
        setVMName(servletName);

        // The resource comes from the init parameter, else from the
        // "com.lorvitec.<servletName>.propFile" system property. When both are missing, it is only
        // logged, and null is passed on to the naming service.
        configResource = getInitParameter("config.properties");

        if (configResource == null) {
            configResource = System.getProperty("com.lorvitec." + servletName + ".propFile");

            if (configResource == null) {
                LOG.error("Info*Engine SoapRPCRouter: Servlet init parameter" +
                        " config.properties not found, attempting to find ie.properties as resource");
            }
        }

        IEProperties iep = NamingService.getIEProperties();

        // The thread is registered before the properties are initialized.
        iep.registerThread(servletName);
        iep.initializeProperties();

        if (iep.getGlobalServiceName() == null) {
            iep.setGlobalServiceName(servletName);
        }

        try {
            // If the new naming service reports no service property names for servletName, an
            // IEFatalServiceException is raised, and init then fails with a ServletException.
            if (NamingService.getInstance() == null) { // if the naming service not been initialized
                NamingService.setVMName(servletName);
                NamingService.newInstance(namingServiceName, configResource);
                NamingService.setGlobalProperties();
                // confirm the naming service is running.
                Enumeration e = NamingService.getServicePropertyNames(servletName);
                if (e.hasMoreElements() == false) {
                    Object[] objs = {servletName, configResource};
                    throw new IEFatalServiceException(RESOURCE, "166", objs);
                }
            } else {
                LOG.info("Info*Engine SoapRPCRouter: Naming service is already initialized");
            }

            // initialize the systemproperties
            initializeProperties();

            // The listener is registered only after initialization succeeds, so a failed init
            // never receives refresh callbacks.
            iep.registerPropertyListener(this);
        }
        catch (Exception exc) {
            LOG.error("SOAP Router \"" + servletName + "\" could not read configuration properties.", exc);
            throw new ServletException(exc.getLocalizedMessage());
        }

        // A log writer is created only when no service owns the log yet. Its file comes from
        // "<servletName>.logFile", defaulting to "<servletName>.log".
        String oldLogOwner = LogWriter.log.getServiceName();
        if (oldLogOwner == null) {
            LogWriter.setLog(new LogWriter(System.getProperty(servletName + ".logFile", servletName + ".log"), servletName));
        } else if (LOG.isInfoEnabled()) {
            LOG.info(servletName + ": log is owned by " + oldLogOwner);

        }

        if (LOG.isInfoEnabled()) {
            LOG.info("SoapRPCRouter: --------------------- servlet init ---------------------");
            LOG.info("SoapRPCRouter:               servletName: " + servletName);
            LOG.info("SoapRPCRouter:         namingServiceName: " + namingServiceName);
            LOG.info("SoapRPCRouter:       properties resource: " + configResource);
        }

        // Every property starting with the prefix is republished without it, e.g.
        // "SoapRPCRouter.languageEncoding.ja" becomes "languageEncoding.ja".
        String prefix = servletName + ".languageEncoding";
        for (Enumeration e = System.getProperties().propertyNames(); e.hasMoreElements(); ) {
            String name = (String) e.nextElement();
            if (!name.startsWith(prefix))
                continue;
            System.setProperty("languageEncoding" + name.substring(prefix.length()),
                    System.getProperty(name));
            if (LOG.isInfoEnabled()) {
                LOG.info(" SoapRPCRouter:         languageEncoding" + name.substring(prefix.length()) + ": "
                        + System.getProperty(name));
            }
        }

    } // init()

    public String getServletInfo() {
        return ("SOAP RPC interface to the Info*Engine server");
    }

    /** method inherited from propertylistener interface */
    public void refreshProperties() {
        // The settings are derived again before the naming service reinitializes. Failures are
        // only printed, so the previous state stays in place.
        try {
            initializeProperties();
            NamingService.getInstance().reinitialize();
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    private void initializeProperties() {
        String defaultDomain = null;
        String ieServerName = null;
        String taskProcessor = null;
        String templateRoot = null;

        // Without an explicit defaultDomain property, the domain is derived
        // from the servletName: its last segment is dropped and the remaining
        // segments are reversed, so "a.b.c.SoapRPCRouter" gives "c.b.a".
        if ((defaultDomain = System.getProperty(servletName + ".defaultDomain", null)) == null) {
            // A name without '.' makes Math.max give 0, so the substring is empty and so is the
            // derived domain; "SoapRPCRouter" therefore yields "".
            StringTokenizer st = new StringTokenizer(servletName.substring(0, Math.max(0, servletName.lastIndexOf('.'))), ".");
            StringBuffer sb = new StringBuffer();
            while (st.hasMoreElements()) {
                sb.insert(0, st.nextToken());
                if (st.hasMoreTokens()) {
                    sb.insert(0, '.');
                }
            }
            defaultDomain = sb.toString();
        }
        setDefaultDomain(defaultDomain);

        ieServerName = System.getProperty(servletName + ".ieServerName", "ieServer");
        // The task processor defaults to "<ieServerName>.taskProcessor", e.g.
        // "ieServer.taskProcessor", and is published under a fixed property name for other
        // components.
        taskProcessor = System.getProperty(servletName + ".taskProcessor", ieServerName + ".taskProcessor");
        System.setProperty("com.lorvitec.taskProcessor", taskProcessor);

        templateRoot = System.getProperty(taskProcessor + ".templateRoot");
        // A trailing separator is ensured, so "/opt/tasks" becomes "/opt/tasks/". When the root is
        // unset, the published property is left untouched.
        if (templateRoot != null && !templateRoot.endsWith("/") && !templateRoot.endsWith("\\")) {
            templateRoot += "/";
        }
        if (templateRoot != null) {
            System.setProperty("com.lorvitec.taskProcessor.templateRoot", templateRoot);
        }

    }
}
