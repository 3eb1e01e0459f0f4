package com.lorlevik.windchill.structconf;

/**
 * Filter that determines whether a given property is needed or not. When
 * parsing xconf files, only needed properties need to be retained, allowing
 * to improve performance and memory usage.
 * 
 * 确定一个property是否需要保留，通过需要保留的propertyName来过滤property
 * 通过实现此接口可以过滤property.
 */
public interface PropertyFilter {

    /**
     * Gets whether the property with the given property name is
     * needed.
     * 
     * @param propertyName the structconf property name
     * @return true if the specified property is needed in the 
     *         property values cache
     */
    boolean needsProperty(String propertyName);
}
