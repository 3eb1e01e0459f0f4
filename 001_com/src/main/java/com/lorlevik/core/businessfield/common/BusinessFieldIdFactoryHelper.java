/*
 * Holds the single BusinessFieldIdFactory, loaded once during class initialization by reflection
 * on a class named by string, so this package has no compile-time import of the server
 * implementation.
 */
package com.lorlevik.core.businessfield.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import wt.util.ClassCache;

public final class BusinessFieldIdFactoryHelper {
    public static final BusinessFieldIdFactory FACTORY;

    static {
        try {
            final Class<?> clazz = ClassCache
                    .getClass("com.lorlevik.core.businessfield.server.StandardBusinessFieldIdFactory");
            final Method method = clazz.getMethod("getInstance");

            // Because getInstance is static, it is invoked with a null receiver. Any reflection
            // failure becomes an ExceptionInInitializerError, which leaves the helper class
            // unusable.
            FACTORY = (BusinessFieldIdFactory) method.invoke(null);
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private BusinessFieldIdFactoryHelper() {
    }
}
