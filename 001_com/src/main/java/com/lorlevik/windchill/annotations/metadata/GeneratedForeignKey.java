package com.lorlevik.windchill.annotations.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A foreign-key association the persistence generator adds to the class.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface GeneratedForeignKey {
    MyRole myRole();
    boolean myRoleIsRoleA() default true;
    ForeignKeyRole foreignKeyRole();
}
