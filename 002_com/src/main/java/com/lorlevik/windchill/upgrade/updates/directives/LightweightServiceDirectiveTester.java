package com.lorlevik.windchill.upgrade.updates.directives;

import com.lorlevik.windchill.upgrade.updates.DirectiveServices;

import java.lang.reflect.InvocationTargetException;

import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Runs one method of an upgrade directive outside an upgrade: creates the directive class with its
 * no-argument constructor and calls the named method with fresh {@link DirectiveServices}.
 */
public class LightweightServiceDirectiveTester {

    private LightweightServiceDirectiveTester() {
    }

    public static Object invoke(String className, String methodName) throws WTException {
        LogR.initProperties();
        try {
            Class<?> directiveClass = Class.forName(className);
            Object directive = directiveClass.getDeclaredConstructor().newInstance();
            return directiveClass.getMethod(methodName, DirectiveServices.class).invoke(directive, new DirectiveServices());
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof WTException ? (WTException) e.getCause() : new WTException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new WTException(e);
        }
    }
}
