package com.lorlevik.windchill.annotations.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A property the persistence generator adds to the class (field, accessors, column).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface GeneratedProperty {
    String name();
    Class<?> type();
    String javaDoc() default "";
    ColumnProperties columnProperties() default @ColumnProperties;
}
