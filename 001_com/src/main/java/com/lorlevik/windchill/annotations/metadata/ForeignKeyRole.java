package com.lorlevik.windchill.annotations.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The role of the referenced class in a generated foreign key.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ForeignKeyRole {
    String name();
    Class<?> type();
}
