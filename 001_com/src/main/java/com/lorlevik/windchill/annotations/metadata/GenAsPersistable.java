package com.lorlevik.windchill.annotations.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose persistent base (here: its properties and foreign keys) the persistence
 * generator writes.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GenAsPersistable {
    Class<?> superClass() default Object.class;
    boolean extendable() default false;
    long[] versions() default {};
    GeneratedProperty[] properties() default {};
    GeneratedForeignKey[] foreignKeys() default {};
}
