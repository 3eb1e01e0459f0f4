/*
 * Answers a request by the name of its task's webject: Echo-Request returns the incoming request
 * unchanged, Echo-GroupNames builds a new request listing the name of each VDB group, and
 * Throw-Exception reflectively creates and throws an exception whose class comes from the CLASS
 * param. Any other name yields null. initialize only stores the service name and log writer, while
 * processRequest logs through the static LogWriter.log. Exception classes are resolved by
 * exceptionClass, which requires them to extend Exception before a constructor is looked up.
 */
package com.lorvitec.procunit.adapter;

import com.lorvitec.exception.IEPartialResultsException;
import com.lorvitec.exception.fatal.IEInternalServiceException;
import com.lorvitec.log.LogWriter;
import com.lorvitec.object.IeCollection;
import com.lorvitec.object.IeGroup;
import com.lorvitec.object.IeRequest;
import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Param;
import com.lorvitec.object.factory.Request;
import com.lorvitec.object.factory.Task;
import com.lorvitec.object.factory.Webject;
import com.lorvitec.procunit.IeProcessor;
import com.lorvitec.util.IEException;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Vector;

import wt.util.ThrowableUtils;

public class EchoAdapterImpl implements IeProcessor
{
    /**
     * Initializes the adapter component of an IPR.
     * @param serviceName The name of the service.
     * @param logWriter The log writer for this IPR.
     */
    public void initialize(String serviceName, LogWriter logWriter) {
        this.serviceName = serviceName;
        this.logWriter = logWriter;
    }

    /**
     * Process a request from the WCI view of LorviTec.
     * @param req Request representing the WCI request (webject and VDB) from the caller.
     * @return IeRequest representing the WCI response, or null for an unknown webject.
     */
    public IeRequest processRequest(Request req) throws IEException {
        Task task = req.getTask();
        Webject webject = task.getWebject();
        String name = webject.getName();

        //get the VDB
        IeCollection vdb = task.getVdb();

        if (LogWriter.log.verboseInfo)
        {
            LogWriter.log.println("info", "EchoAdapterImpl.processRequest: -- webject \"" + name + "\"");

            LogWriter.log.println("info", "EchoAdapterImpl.processRequest: -- VDB --");
        }

        //List the groups (this is just for the log)
        Enumeration myEnum = vdb.getChildren();
        // This enumeration is used up by the logging loop, so Echo-GroupNames asks the VDB for a
        // fresh one.
        if(!myEnum.hasMoreElements()) {
            if (LogWriter.log.verboseInfo)
                LogWriter.log.println("info", "EchoAdapterImpl.processRequest:    (empty)");
        } else {
            while(myEnum.hasMoreElements()) {
                IeGroup group = (IeGroup)myEnum.nextElement();
                if (LogWriter.log.verboseInfo)
                    LogWriter.log.println("info", "EchoAdapterImpl.processRequest:    " + group.getName());
            }
        }

        if (name.equals("Echo-Request"))
        {
            //Echo the request back unchanged
            return req.getRequest();
        }
        else if (name.equals("Echo-GroupNames"))
        {
            //construct the group holding one element per VDB group
            Group group = new Group("Groups");
            group.setType(1);

            //walk the vdb and add the relevant info
            Enumeration children = vdb.getChildren();
            while (children.hasMoreElements())
            {
                IeGroup toadd = (IeGroup)children.nextElement();
                // Each VDB group becomes one element with a single Group_Name attribute, so VDB
                // groups A and B give two elements whose values are A and B.
                Element ele = new Element();
                Att att = new Att("Group_Name");
                att.addValue(toadd.getName());
                ele.addAtt(att);
                group.addElement(ele);
            }

            //generate the request based on the java objects built before
            Request request = new Request("Echo-GroupNames");
            // The built group becomes the VDB of a new request named like the webject, and only
            // that request's IeRequest form is returned.
            request.getTask().addVdb(group);

            //pass the request back to IE
            return request.getRequest();
        }
        else if (name.equals("Throw-Exception"))
        {
            // exception class
            String classname = "com.lorvitec.util.IEException";
            // Without a CLASS param the thrown type is IEException.
            Param classParam = webject.getParam("CLASS");
            if (classParam != null)
                classname = classParam.getData();

            if (LogWriter.log.verboseInfo)
                LogWriter.log.println("info", "EchoAdapterImpl.processRequest: exception class \"" + classname + "\"");

            // bundle resource and key for localized error message
            String bundle = null;
            String key = null;
            Enumeration params = null;
            Param bundleParam = webject.getParam("RESOURCE");
            if (bundleParam != null)
                bundle = bundleParam.getData();
            // KEY is read only when RESOURCE is present, and PARAM values only when KEY is too; if
            // any of the three is missing, control falls through to the single-message constructor
            // below.
            if (bundle != null) {
                Param keyParam = webject.getParam("KEY");
                if (keyParam != null)
                    key = keyParam.getData();
                if (key != null)
                    params = webject.paramValues("PARAM");
            }
            if ((bundle != null) && (key != null) && (params != null))  {
                if (LogWriter.log.verboseInfo) {
                    LogWriter.log.println("info", "EchoAdapterImpl.processRequest: resource bundle \"" + bundle + "\"");
                    LogWriter.log.println("info", "EchoAdapterImpl.processRequest: key \"" + key + "\"");
                }
                Vector vector = new Vector();
                while (params.hasMoreElements())
                    vector.addElement((String)params.nextElement());
                for (int i = 0; i < vector.size(); i++) {
                    if (LogWriter.log.verboseInfo)
                        LogWriter.log.println("info", "EchoAdapterImpl.processRequest: param \"" + vector.elementAt(i) + "\"");
                }

                // throw exception with resource bundle and key
                try {
                    Class clss = exceptionClass(classname);
                    // The constructor looked up takes (String, String, Object[]), so the class
                    // must declare that public signature; otherwise getConstructor fails and the
                    // catch wraps the failure.
                    Class arrayClass = Class.forName("[Ljava.lang.Object;");
                    Class stringClass = Class.forName("java.lang.String");
                    Constructor ctor = clss.getConstructor(new Class[] {stringClass, stringClass, arrayClass});
                    Object[] cargs = new Object[] {bundle, key, vector.toArray()};
                    // The exception is thrown inside the try so that both the created exception
                    // and any reflective failure reach the same catch, which decides what leaves
                    // this method.
                    throw (Exception)ctor.newInstance(cargs);
                } catch (Exception ee) {
                    Throwable rt = ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(ee);
                    // A partial-results exception gets the request's VirtualDataBase collection
                    // attached before it is rethrown.
                    if (rt instanceof IEPartialResultsException)
                        ((IEPartialResultsException) rt).setCollection(req.getRequest().getCollection("VirtualDataBase"));
                    // IEException types escape unchanged; anything else, such as a missing class
                    // or constructor, is printed to stderr and wrapped in
                    // IEInternalServiceException.
                    if (rt instanceof IEException)
                        throw (IEException)rt;
                    rt.printStackTrace(System.err);
                    throw new IEInternalServiceException(rt);
                }
            }

            // message
            String message = "empty message";
            // MESSAGE defaults to the text "empty message" when the param is absent.
            Param messageParam = webject.getParam("MESSAGE");
            if (messageParam != null)
                message = messageParam.getData();

            if (LogWriter.log.verboseInfo)
                LogWriter.log.println("info", "EchoAdapterImpl.processRequest: message \"" + message + "\"");

            try {
                Class clss = exceptionClass(classname);
                // Since message is a String, cc is String.class and the class needs a public
                // constructor taking one String.
                Class cc = message.getClass();
                Constructor ctor = clss.getConstructor(new Class[] {cc});
                Object[] cargs = new Object[] {message};
                throw (Exception)ctor.newInstance(cargs);
            } catch (Exception ee) {
                Throwable rt = ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(ee);
                if (rt instanceof IEPartialResultsException)
                    ((IEPartialResultsException) rt).setCollection(req.getRequest().getCollection("VirtualDataBase"));
                if (rt instanceof IEException)
                    throw (IEException)rt;
                if (LogWriter.log.verboseError)
                    LogWriter.log.print("error", rt);
                rt.printStackTrace(System.err);
                throw new IEInternalServiceException(rt);
            }
        }
        // Unrecognized webject names are not an error; the caller receives null.
        return null;
    }

    /**
     * Loads the named class without initializing it and requires it to be an exception type.
     */
    private static Class<? extends Exception> exceptionClass(String classname) throws ClassNotFoundException {
        // Passing false means the class's static initializers do not run here; asSubclass throws
        // ClassCastException for a class that is not an Exception, and since both callers invoke
        // this inside their try, that failure is wrapped like any other.
        Class<?> c = Class.forName(classname, false, EchoAdapterImpl.class.getClassLoader());
        return c.asSubclass(Exception.class);
    }

    private String serviceName;
    private LogWriter logWriter;
}
