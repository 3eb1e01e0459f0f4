/*
 * Loads a named class through a new URLClassLoader built over the given locations, then either
 * instantiates it or calls one of its public methods by reflection. The String[] overloads turn
 * each path into a file URL and delegate to the URL[] forms. While loading, the thread's context
 * class loader points at the new loader. A finally block restores the caller's loader, even when
 * loading fails.
 */
package com.lorlevik.windchill.install.util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Logger;

/** Routines for loading classes and invoking methods through a separate
 URL class loader.*/

public class WCClassLoader {

    static final Logger log = Logger.getLogger(WCClassLoader.class);


    /**
     * Load the given class through a new class loader over the given URLs
     * and instantiate it.
     * @param server Class name to load.
     * @param wcUrls The list of URLs to load as if they were jarred.
     * @return Output of ''class.newInstance()''.
     */
    public static Object loadWCClass(String server, URL[] wcUrls)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Class clazz;
        Thread currentThread = Thread.currentThread();
        ClassLoader originalClassLoader = currentThread.getContextClassLoader(); // Save
        Object o = null;
        try {
            // With the one-argument constructor the system class loader is the parent, so a class
            // visible there is taken from it before the given URLs are searched.
            ClassLoader wcClassLoader = new URLClassLoader(wcUrls);
            currentThread.setContextClassLoader(wcClassLoader);
            clazz = wcClassLoader.loadClass(server);
        } finally {
            currentThread.setContextClassLoader(originalClassLoader);
        }
        // Class initialisation and the no-argument constructor run here, after the original
        // context loader is back in place.
        return clazz.newInstance();
    }

    public static Object loadWCClass(String server, String[] wcClasspath)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, MalformedURLException {
        final int len = wcClasspath.length;
        final URL[] t = new URL[len];
        for (int i = 0; i < len; ++i) {
            // For a directory that exists, File.toURL ends the URL with a slash, which
            // URLClassLoader needs in order to read it as a directory rather than a jar.
            t[ i ] = new File(wcClasspath[ i ]).toURL();
        }
        return loadWCClass(server, t);
    }

    public static Object invokeWCMethod(String server, String methodName, Class[] singletonClassArray, Object[] args, URL[] wcUrls) throws
            ClassNotFoundException, IllegalAccessException, InstantiationException, MalformedURLException, NoSuchMethodException, InvocationTargetException {
        Class clazz;
        Thread currentThread = Thread.currentThread();
        ClassLoader originalClassLoader = currentThread.getContextClassLoader(); // Save
        Object o = null;
        try {
            ClassLoader wcClassLoader = new URLClassLoader(wcUrls);
            currentThread.setContextClassLoader(wcClassLoader);
            clazz = wcClassLoader.loadClass(server);

            Method method = clazz.getMethod(methodName, singletonClassArray);
            // The Class object is passed as the target, which Method.invoke ignores for a static
            // method; args must match the types in singletonClassArray.
            o = method.invoke(clazz, args);
        } finally {
            currentThread.setContextClassLoader(originalClassLoader);
        }
        return o;
    }

    public static Object invokeWCMethod(String server, String methodName, Class[] singletonClassArray, Object[] args, String[] wcClasspath) throws
            ClassNotFoundException, IllegalAccessException, InstantiationException, MalformedURLException, NoSuchMethodException, InvocationTargetException {
        final int len = wcClasspath.length;
        final URL[] t = new URL[len];
        for (int i = 0; i < len; ++i) {
            t[ i ] = new File(wcClasspath[ i ]).toURL();
        }
        return invokeWCMethod(server, methodName, singletonClassArray, args, t);
    }

}
