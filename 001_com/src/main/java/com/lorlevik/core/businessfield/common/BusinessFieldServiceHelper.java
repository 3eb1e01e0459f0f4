/*
 * Holds the single BusinessFieldService, obtained once by reflectively calling the static
 * getInstance of a server class named by string.
 */
package com.lorlevik.core.businessfield.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import wt.util.ClassCache;

public final class BusinessFieldServiceHelper {
    public static final BusinessFieldService SERVICE;

    static {
        try {
            final Class<?> clazz = ClassCache
                    .getClass("com.lorlevik.core.businessfield.server.StandardBusinessFieldService");
            final Method method = clazz.getMethod("getInstance");

            // A missing class or method, or a getInstance that throws, aborts class initialization
            // through ExceptionInInitializerError.
            SERVICE = (BusinessFieldService) method.invoke(null);
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private BusinessFieldServiceHelper() {
    }
}
