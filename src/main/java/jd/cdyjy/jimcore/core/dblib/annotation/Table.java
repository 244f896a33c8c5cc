package jd.cdyjy.jimcore.core.dblib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table of a bean. A bean without it is stored in a table named after its simple class
 * name.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    /**
     * 表名
     */
    String name();

    /**
     * One SQL statement run right after the table is created, e.g. a CREATE INDEX. Empty runs
     * nothing.
     */
    String execAfterTableCreated() default "";
}
