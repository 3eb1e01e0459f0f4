/*
 * Loads a PropagationAction subclass by name and creates one instance of it, caching that instance
 * for later calls. When class-path entries are given, they are resolved against a base URL into a
 * URLClassLoader whose parent is the thread context loader, or this class's own loader if the
 * thread has none. The chosen loader is set as the context loader while the class loads and its
 * no-argument constructor runs, and the previous one is restored afterwards. Any loading or
 * construction failure is rethrown as a PropagationActionException with a localized message. At
 * debug level, the loader chain is logged.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Logger;

/**
 * Used to instantiate a PropagationAction object based on an Action structure.
 */
class PropagationActionInstantiator {

    private static final Logger log = Logger.getLogger(PropagationActionInstantiator.class);

    private String className_;
    private URL baseUrl_;
    private String[] classPathEntries_;
    /**
     * Holds the created action; it stays null until an instantiate call succeeds, and a failed
     * call leaves it null so the next call tries again.
     */
    private PropagationAction action_ = null;

    /**
     * Creates a PropagationActionInstantiator
     * 
     * @param className
     *            the name of the propagation action class
     * @param baseUrl
     *            the URL to be used to calculate relative URLs
     * @param classPathEntries
     *            array of extra URLs for the classPath
     */
    PropagationActionInstantiator(String className, URL baseUrl, String[] classPathEntries) {
        className_ = className;
        baseUrl_ = baseUrl;
        classPathEntries_ = classPathEntries;
    }

    /**
     * Gets the class name for this action
     * 
     * @return the class name for this action
     */
    public String getActionClassName() {
        return className_;
    }

    /**
     * Recurses to the parent before logging this loader, so the log lists the chain from the root
     * loader down to the given one. URL class loaders show each URL, and other loaders show their
     * toString.
     */
    private void describe(ClassLoader cl) {
        ClassLoader parentLoader = cl.getParent();
        if (parentLoader != null) {
            describe(parentLoader);
        }

        if (cl instanceof URLClassLoader) {
            URL[] urlClassPath = ((URLClassLoader) cl).getURLs();
            log.info("      URLClassLoader:");
            for (int i = 0; i < urlClassPath.length; ++i) {
                log.info("         '" + urlClassPath[i] + "'");
            }
        }
        else {
            log.info("      " + cl);
        }
    }

    /**
     * Instantiate the propagation action object.
     * 
     * @return the instantiated action
     * @throws PropagationActionException
     *             if the action class cannot be found, is not an subclass of
     *             PropagationAction, or could not be instantiated.
     */
    public PropagationAction instantiate() throws PropagationActionException {

        // Caching means repeated calls return the same PropagationAction object rather than a new
        // one.
        if (action_ == null) {

            try {
                if (log.isDebugEnabled()) {
                    StringBuffer buf = new StringBuffer();
                    // classPathEntries_ is dereferenced here and again when building the loader,
                    // so the constructor must receive a non-null array, which may be empty.
                    for (int i = 0; i < classPathEntries_.length; ++i) {
                        if (i > 0)
                            buf.append(',');
                        buf.append("'" + classPathEntries_[i] + "'");
                    }
                    log.debug(String.join(System.lineSeparator(), new String[] {
                            (LocaleUtilities.localize(structconfResource.class, "83",
                                    new Object[] { className_ })),
                            (LocaleUtilities.localize(structconfResource.class,
                                    "84", new Object[] { baseUrl_ })),
                            (LocaleUtilities.localize(structconfResource.class,
                                    "85",
                                    new Object[] { buf.toString() })) }));
                }
                URL[] urlClassPath = null;
                URLClassLoader extraLoader = null;
                ClassLoader webappClassLoader = Thread.currentThread().getContextClassLoader();
                
                // The fallback covers threads with no context loader; if this class's loader is
                // also null, the null case is handled when the extra loader is created.
                if (webappClassLoader == null) {
                	webappClassLoader = getClass().getClassLoader();
                }
                // With no entries, no extra loader is made and the class is loaded straight from
                // the context or own loader.
                if (classPathEntries_.length > 0) {
                    urlClassPath = new URL[classPathEntries_.length];
                    for (int i = 0; i < classPathEntries_.length; ++i) {
                        try {
                            // Each entry is resolved relative to the base URL, for example base
                            // file:/opt/app/conf/ and entry lib/a.jar give
                            // file:/opt/app/conf/lib/a.jar. An absolute entry ignores the base.
                            urlClassPath[i] = new URL(baseUrl_, classPathEntries_[i]);
                        } catch (MalformedURLException e) {
                            throw new PropagationActionException(LocaleUtilities.localize(
                                    structconfResource.class, "86",
                                    new Object[] { className_, classPathEntries_[i], baseUrl_ }), e);
                        }
                    }
                    if (webappClassLoader == null) {
                        // A URLClassLoader built without a parent argument delegates to the system
                        // class loader.
                        webappClassLoader = extraLoader = new URLClassLoader(urlClassPath);
                    }
                    else {
                        webappClassLoader = extraLoader = new URLClassLoader(urlClassPath, webappClassLoader);
                    }
                }
                if (log.isDebugEnabled()) {
                    log.debug(LocaleUtilities.localize(structconfResource.class, "87", null));
                    describe(webappClassLoader);
                }

                // The current context loader is saved so it can be restored in finally even if
                // loading or construction throws.
                ClassLoader curClassLoader = Thread.currentThread().getContextClassLoader();
                try {
                    // Installing the chosen loader as context loader lets the action's static
                    // initializers and constructor find classes through it.
                    Thread.currentThread().setContextClassLoader(webappClassLoader);
                    Class c = webappClassLoader.loadClass(className_);

                    // newInstance needs an accessible no-argument constructor. The cast runs
                    // before the assignment, so a class that is not a PropagationAction leaves
                    // action_ null.
                    action_ = (PropagationAction) c.newInstance();
                } finally {
                    Thread.currentThread().setContextClassLoader(curClassLoader);
                    // The extra loader is closed only when no action was created; after success it
                    // stays open because the action's classes still depend on it.
                    if (action_ == null && extraLoader != null) {
                        try {
                            extraLoader.close();
                        } catch (IOException e) {
                            log.debug("Could not close class loader for " + className_, e);
                        }
                    }
                }

            } catch (ClassNotFoundException e) {
                throw new PropagationActionException(LocaleUtilities.localize(structconfResource.class,
                        "88", new Object[] { className_ }), e);
            }

            catch (ClassCastException e) {
                throw new PropagationActionException(LocaleUtilities.localize(structconfResource.class,
                        "89",
                        new Object[] { className_, PropagationAction.class.getName() }), e);
            }

            catch (IllegalAccessException e) {
                throw new PropagationActionException(LocaleUtilities.localize(structconfResource.class,
                        "90", new Object[] { className_,
                                PropagationAction.class.getPackage().getName() }), e);
            }

            catch (InstantiationException e) {
                throw new PropagationActionException(LocaleUtilities.localize(structconfResource.class,
                        "91",
                        new Object[] { className_ }), e);
            }

            catch (ExceptionInInitializerError e) {
                throw new PropagationActionException(LocaleUtilities.localize(structconfResource.class,
                        "92",
                        new Object[] { className_ }), e);
            }

            catch (SecurityException e) {
                throw new PropagationActionException(LocaleUtilities.localize(structconfResource.class,
                        "93", new Object[] { className_ }), e);
            }
        }

        return action_;
    }

}
