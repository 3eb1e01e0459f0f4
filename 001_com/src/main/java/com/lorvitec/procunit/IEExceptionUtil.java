package com.lorvitec.procunit;

import com.lorvitec.exception.IEPartialResultsException;
import com.lorvitec.exception.fatal.IEInternalServiceException;
import com.lorvitec.exception.fatal.IERemoteException;
import com.lorvitec.log.LogWriter;
import com.lorvitec.object.IeCollection;
import com.lorvitec.object.IeGroup;
import com.lorvitec.object.IeRequest;
import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.util.IEException;

import java.lang.reflect.Constructor;
import java.util.Enumeration;

import wt.util.ThrowableUtils;

/**
 * Helper class to deal with Exceptions and Exception objecs which
 * arrive from Remote LorviTec services and the exception-handling
 * framework which LorviTec provides.
 */
public class IEExceptionUtil {
   /**
    * Behaviour equivelant to
    *   <code>checkCollectionForErrors(collection, null)</code>
    * @see #checkCollectionForErrors(IeCollection, String)
    */
    static
    public
    void
    checkCollectionForErrors(
        IeCollection collection
    ) throws IEException {
        checkCollectionForErrors(
            collection, (String)null
        );
    }

    /**
     * This helper method will attempt to apply the remote-exeception framework
     * for the specified IeCollection object.
     *
     * <p>
     * Specifically, if the collection has a non-zero status and contains a
     * group which has been flagged (via its type) as an exception or which
     * has a non-zero status, then
     * - the MetaData on the exception-Group will be queried for the
     * 'com.lorvitec.exceptionObject'.  If this data exists it will try to
     * parse the data as a &quot;ClassName:messgae&quot; pair
     * and fabricate the exception object.
     * - Failing that, the 'hierarchy' attribute on the exception group will
     * be mined to extract a list which details the specific exception-objects
     * which the remote system wants this client to use.
     * - Failing that, the group's 'message' value will be used as the input
     * to an instance of IERemoteException (or the argument-supplied exception
     * class).
     *
     * @param collection an instance of IeCollection which came from handling of
     * a remote request (and likely to have Exceptional return data).
     *
     * @param exceptionClass The name of the exception class we should attempt to use
     * if we can not determine (from the collection) the exceptional class-details
     * which would be used by the remote system.
     *
     * @exception com.lorvitec.util.IEException
     */
    static
    public
    void
    checkCollectionForErrors(
        IeCollection collection,
        String       exceptionClass
    ) throws IEException {
        LogWriter log = LogWriter.log;

        if (collection.getStatus() != 0) {
            for (
                Enumeration e = collection.getChildren(); e.hasMoreElements();
            ) {
                Group inner = new Group(
                    (IeGroup) e.nextElement()
                );
                // group type 4 marks an exception group
                boolean isExceptionGroup =
                    inner.getType() == Group.EXCEPTION_GROUP;


                if (isExceptionGroup || inner.getStatus() != 0) {
                    // LOOK FOR THE EXCEPTION TO THROW, first in the group's
                    // 'com.lorvitec.exceptionObject' meta data, then in the
                    // 'hierarchy' attribute
                    Att exceptionHierarchy;
                    Element element = inner.getElementAt(0);
                    String message = inner.getMessage();

                    if (isExceptionGroup) {
                        exceptionHierarchy = element.getAtt(
                            "hierarchy"
                        );
                        Object exceptionObj =
                            inner.getGroup().getMetaValue(
                                "com.lorvitec.exceptionObject"
                            );

                        // first test is to see if we can fabricate the
                        // exception from the Group:MetaData:'com.lorvitec.exceptionObject'
                        // field (if it exists)
                        if (null != exceptionObj) {
                            String exceptionClassName = null;
                            String exceptionMessage   = null;

                            if (exceptionObj instanceof IEException)
                                throw (IEException)exceptionObj;

                            if (exceptionObj instanceof Throwable)
                                throw new IEException(
                                    (Throwable)exceptionObj
                                );

                            if (exceptionObj instanceof String) {
                                String s = (String)exceptionObj;
                                int colonIndex = s.indexOf( (int)':');

                                if (-1 != colonIndex) {
                                    exceptionClassName = s.substring(0, colonIndex);
                                    exceptionMessage   = s.substring(colonIndex + 1);


                                    // Here is our chance to attempt to create an instance
                                    // of the remote exception class, and throw it
                                    // (wrapped in an IEException if needed).  If we can
                                    // not create it, we'll fall through here and allow
                                    // the remainder of the code to rethrow the remote
                                    // exception.
                                    try {
                                        // the named class must be an exception before it is initialized or built
                                        Class ec = Class.forName(exceptionClassName, false, IEExceptionUtil.class.getClassLoader()).asSubclass(Throwable.class);
                                        Constructor c = ec.getConstructor(new Class[] {String.class});
                                        Throwable ee = (Throwable)c.newInstance(new Object[] {exceptionMessage});

                                        if (ee instanceof IEException) {
                                            throw (IEException)ee;
                                        }

                                        throw new IEException(ee);
                                    } catch (Exception ignore) {
                                        Throwable t = ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(ignore);
                                        if (t instanceof IEException) {
                                            throw (IEException)t;
                                        }
                                    }
                                }

                            }
                        }
                        // Next we implement the 'hierarchy' traversal method
                        if (null != exceptionHierarchy) {
                            for (
                                Enumeration h = exceptionHierarchy.getValues();
                                h.hasMoreElements();
                            ) {
                                String nextClassName = (String)h.nextElement();

                                if (log.verboseError)
                                    log.println(
                                        "error",
                                        "attempting to create exception \"" + nextClassName + "\""
                                    );

                                try {
                                    Class            nextClass           = Class.forName(nextClassName, false, IEExceptionUtil.class.getClassLoader()).asSubclass(Exception.class);
                                    Constructor      nextConstructor     = nextClass.getConstructor(new Class[] {String.class});
                                    Object           nextArguments[]     = new Object[1];

                                    nextArguments[0] = (Object)message;

                                    throw (Exception)nextConstructor.newInstance(nextArguments);
                                } catch (Exception ex) {
                                    Throwable t = ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(ex);
                                    if (t instanceof IEPartialResultsException) {
                                        IEPartialResultsException partial =
                                            (IEPartialResultsException)t;

                                        collection.removeGroup(inner.getName());
                                        partial.setCollection(collection);
                                    }
                                    if (t instanceof IEException) {
                                        throw (IEException)t;
                                    }
                                    if (log.verboseError)
                                        log.println("error", " -- failed --");
                                    // SWALLOW THESE
                                }
                            }
                        }


                    }
                    // At this point, we know that we do have an exception of some
                    // kind but were unable to get the exception object we want,
                    // just toss the best exception we know how to
                    if (log.verboseDebug)
                        log.println(
                            "debug",
                            "throwing exception due to non-zero status on group"
                        );

                if (exceptionClass == null) {
                  throw new IERemoteException(message);
                }

                    try {
                        Class    c           = Class.forName(exceptionClass);
                        Constructor nextConstructor     = c.getConstructor(new Class[] {String.class});
                        Object      nextArguments[]     = new Object[1];

                        nextArguments[0] = (Object)message;

                        Throwable t = (Throwable) nextConstructor.newInstance(nextArguments);
                        if (!(t instanceof Exception)) {
                            throw t;
                        } else {
                            throw (Exception)t;
                        }
                    } catch (Throwable t) {
                        t = ThrowableUtils
                            .unwrapAndRethrowVirtualMachineErrors(t);
                        if (t instanceof IEException) {
                            throw (IEException)t;
                        }
                        t.printStackTrace(System.err);
                        throw new IEInternalServiceException(t, message);
                    }
                }
        }
            return;
        }
    }

    static
    public
    void
    checkResponseForErrors(
        IeRequest response
    ) throws IEException {
        checkResponseForErrors(response, (String)null);
    }

    /**
     * Given a response from the remote LorviTec, look through it and check
     * for error data.  We attempt to thrown exceptions as (an) expresson(s)
     * of failure.
     *
     * @exception com.lorvitec.util.IEException
     * a remote Exception (or one that we create in here) which indicates
     * remote failure
     *
     */
    static
    public
    void
    checkResponseForErrors(
        IeRequest response,
        String exceptionClass
    ) throws IEException {
        for (
            Enumeration en = response.getCollections(); en.hasMoreElements();
        ) {
            checkCollectionForErrors((IeCollection)en.nextElement(), exceptionClass);
        }
    }
}
