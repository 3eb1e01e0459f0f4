/*
 * Annotation with runtime retention that sets a generated property's column type. Its empty target
 * means it appears only as a member of other annotations.
 */
package com.lorlevik.windchill.annotations.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column settings of a generated property.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ColumnProperties {
    // Left unset, the column takes DEFAULT.
    ColumnType columnType() default ColumnType.DEFAULT;
}
