/*
 * Serves SOAP over HTTP. A GET returns the WSDL for the type named by the CLASS parameter: it runs
 * a Dispatch-Tasks management webject with ACTION GetWSDL, which writes straight to the response
 * stream. A POST can first have its Content-Type checked against a configured list, and is then
 * handed to RPCHandler. Subclasses must call setVMName before any request arrives. Each handler
 * registers the current thread under that VM name with the IE properties, and releases it in a
 * finally block or on the error branch.
 */
package com.lorvitec.soap;

import com.lorvitec.SAK.IeService;
import com.lorvitec.SAK.ManagementWebject;
import com.lorvitec.au.NamingService;
import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Task;
import com.lorvitec.soap.util.IESOAPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wt.util.WTProperties;

public abstract class SOAPServlet extends HttpServlet {

    /**
     * Read once when the class loads (default true), and shared by every instance; it decides
     * whether doPost calls checkContentType.
     */
    final static boolean validateContentType;
    final static List validContentTypes;

    static {
        try {
            WTProperties wtl = WTProperties.getLocalProperties();
            validateContentType = wtl.getProperty("wt.federation.ie.soap.validateContentType", true);
            String contentTypeProperty = wtl.getProperty("wt.federation.ie.soap.contentTypes",
                    "application/xml text/xml application/soap+xml " +
                            "multipart/related");
            validContentTypes = new ArrayList();
            // The pattern matches a single space or comma, so "text/xml, application/xml" yields
            // "text/xml", "" and "application/xml"; the empty token is skipped below.
            String[] tokens = contentTypeProperty.split("[\\s,]");
            for (String ct : tokens) {
                ct = ct.toLowerCase().trim();
                if (ct.isEmpty()) {
                    continue;
                }
                validContentTypes.add(ct);
            }
        }
        catch (Exception e) {
            // A failure while reading properties makes class initialization fail, so the servlet
            // class cannot be loaded at all.
            throw new ExceptionInInitializerError(e);
        }

    }

    /**
     * Name of the group that carries the DOMAIN and CLASS attributes; Dispatch-Tasks receives it
     * through its GROUP_IN parameter.
     */
    private static final String GROUP_IN_NAME = "com.lorvitec.soap.rpc.soapInput";

    /** The default Info*Engine domain */
    private String defaultDomain = null;

    /**
     * The name of the vm that this servlet is a part of
     */
    private String vmName = null;

    protected void setVMName(String theVMName) {
        vmName = theVMName;
    }

    protected void setDefaultDomain(String dd) {
        defaultDomain = dd;
    }

    private String getDomain(String typeName) {
        return (System.getProperty(typeName + ".domain", null));
    }

    /**
     * Returns the "<type>.tasks" system property, or else the naming service's directory provider
     * joined directly to its search base.
     */
    private String getTasks(String typeName) {
        String tasks = (System.getProperty(typeName + ".tasks", null));
        if (tasks == null) {
            tasks = NamingService.getDirectoryProvider() + NamingService.getSearchBase();
        }
        return (tasks);
    }

    /**
     * The context holds the server and form groups taken from the request, plus the cookie and
     * auth-map groups when these are non-null.
     */
    private Task getTask(HttpServletRequest request)
            throws IOException {
        com.lorvitec.SAK.Task ieTask = new com.lorvitec.SAK.Task();
        ieTask.setRequest(request);

        Task task = new Task();
        // put supported groups in
        task.addContext(ieTask.getServerGroup());
        task.addContext(ieTask.getFormGroup());
        Group cg = ieTask.getCookieGroup();
        if (cg != null) {
            task.addContext(cg);
        }
        Group amg = ieTask.getAuthMapGroup();
        if (amg != null) {
            task.addContext(amg);
        }

        return (task);
    }

    /**
     * Only the media type is compared: it is lowercased and anything after the first ';' is
     * dropped, so "Text/XML; charset=utf-8" becomes "text/xml". A value outside the configured
     * list raises IOException.
     */
    void checkContentType(String contentType) throws IOException {
        String normalized = contentType.toLowerCase().trim();
        if (normalized.indexOf(";") > 0) {
            normalized = normalized.split(";")[0];
        }
        if (!validContentTypes.contains(normalized)) {
            throw new IOException("Unexpected Content-Type: " + contentType);
        }
    }

    /* HttpServlet.doGet override */
    public void doGet(HttpServletRequest request,
            HttpServletResponse response)
            throws IOException {

        if (vmName == null) {
            throw new IllegalStateException("setVMName has not been called.");
        }

        // Registration happens only after the VM name check passes, so the IllegalStateException
        // above leaves no thread registered.
        NamingService.getIEProperties().registerThread(vmName);

        String soapUri = RPCHandler.getServletURL();
        if (soapUri != null) {
            String path = request.getRequestURI();
            int slash = path.lastIndexOf('/');
            if (slash > 0) {
                path = path.substring(slash + 1);
                soapUri = soapUri + path;
            } else {
                soapUri = null;
            }
        }

        // The request URL is rebuilt from scheme, host, port and URI; the port is appended only
        // when the host name contains no ':'.
        if (soapUri == null) {
            String site = request.getServerName();
            if (site.indexOf(':') == -1)
                site += ":" + request.getServerPort();
            String uri = request.getRequestURI();
            soapUri = request.getScheme() + "://" + site + uri;
        }

        String type = request.getParameter("CLASS");

        if (type != null) {
            // look to see if there is a domain associated with the type
            String domain = getDomain(type);
            if (domain == null) {
                domain = new String(defaultDomain);
            }
            // The domain always starts with '@', so "com.acme" becomes "@com.acme".
            if (domain.indexOf('@') == -1) {
                domain = "@" + domain;
            }

            String version = request.getParameter("VERSION");
            String style = request.getParameter("STYLE");

            // The content type is set before the webject writes to the output stream.
            response.setContentType("text/xml");
            try {
                IeService s = new IeService();
                s.setEnableExceptions(true);
                //
                // The WSDL is produced by a Dispatch-Tasks webject, so the
                // task is built from the request context and given the
                // service's collection.
                Task ieTask = getTask(request);

                ieTask.setVdb(s.getCollection());

                //
                // create the soapInput group with the desired @DOMAIN and @CLASS
                //
                Group groupIn = new Group(GROUP_IN_NAME);
                Element groupInElement = new Element();
                groupIn.setElement(groupInElement);

                // The element's CLASS is the fixed value "com.lorvitec.soap"; the requested type
                // travels separately as the CLASS=... PARAM.
                groupInElement.addAtt(new Att("CLASS", "com.lorvitec.soap"));
                groupInElement.addAtt(new Att("DOMAIN", domain));

                s.addGroup(groupIn);

                ManagementWebject iets = new ManagementWebject("Dispatch-Tasks");
                iets.setService(s);
                iets.setOutputStream(response.getOutputStream());
                iets.addParam("GROUP_IN", GROUP_IN_NAME);
                iets.addParam("ACTION", "GetWSDL");
                iets.addParam("TASKS", getTasks(type));
                // These name the soapInput element attributes that Dispatch-Tasks uses to find the
                // domain and the class.
                iets.addParam("ID_ATTRIBUTE", "DOMAIN");
                iets.addParam("TYPE_ATTRIBUTE", "CLASS");
                iets.addParam("PARAM", "SOAP_URI=" + soapUri);
                iets.addParam("PARAM", "CLASS=" + type);

                if (version != null) {
                    iets.addParam("PARAM", "VERSION=" + version);
                }
                if (style != null) {
                    iets.addParam("PARAM", "STYLE=" + style);
                }
                iets.invoke(ieTask);

            }
            catch (Exception e) {
                // The root cause is unwrapped and printed. An IOException is rethrown as it is;
                // any other exception is wrapped in a new IOException that carries only its
                // message.
                Throwable t = IESOAPUtils.unwrap(e);
                t.printStackTrace(System.err);
                if (t instanceof IOException) {
                    throw ((IOException) t);
                }
                throw (new IOException(t.getLocalizedMessage()));
            }
            finally {
                NamingService.getIEProperties().unregisterThread();
            }
        } else {
            // Without CLASS, no WSDL can be chosen, so the client gets HTTP 400.
            NamingService.getIEProperties().unregisterThread();
            response.sendError(HttpServletResponse.SC_BAD_REQUEST,
                    "Missing required CLASS argument");
        }
    }

    public void doPost(HttpServletRequest request,
            HttpServletResponse response)
            throws IOException {

        // The check runs before the VM name check and before thread registration, so a rejected
        // request raises IOException with no thread registered.
        if (validateContentType) {
            checkContentType(request.getContentType());
        }

        if (vmName == null) {
            throw new IllegalStateException("setVMName has not been called.");
        }

        try {
            NamingService.getIEProperties().registerThread(vmName);
            RPCHandler handler = new RPCHandler();
            handler.setDefaultDomain(defaultDomain);
            handler.process(request, response);
        }
        catch (IOException e) {
            e.printStackTrace(System.err);
            // An IOException from processing is printed and swallowed, so the container sees a
            // normal return. Other exceptions propagate, and the finally block still unregisters
            // the thread.
            return;
        }
        finally {
            NamingService.getIEProperties().unregisterThread();
        }
    }

}
