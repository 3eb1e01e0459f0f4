package com.lorlevik.core.meta.container.common;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import wt.util.ClassCache;
import wt.util.WTRuntimeException;

/**
 * Makes attribute containers that hold given values, each under its attribute identifier, with
 * their states. The container class (com.lorvitec.object.IeNode) is loaded by name, as the
 * object model is not a compile-time part of this package.
 */
public class StandardMetaContainerFactory {

    private static final String CONTAINER_CLASS = "com.lorvitec.object.IeNode";
    private static final StandardMetaContainerFactory INSTANCE = new StandardMetaContainerFactory();

    public static StandardMetaContainerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @param values attribute identifier -> value
     * @param states attribute identifier -> State; a value without state is UNCHANGED
     * @exception WTRuntimeException when the container cannot be made or a value does not fit it
     */
    public AttributeContainer newAttributeContainer(HashMap values, HashMap states) {
        try {
            return (AttributeContainer) ClassCache.getClass(CONTAINER_CLASS).getConstructor(HashMap.class, HashMap.class)
                    .newInstance(values, states);
        } catch (InvocationTargetException e) {
            throw new WTRuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new WTRuntimeException(e);
        }
    }
}
