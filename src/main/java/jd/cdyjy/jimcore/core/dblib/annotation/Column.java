package jd.cdyjy.jimcore.core.dblib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean field as a table column. Only annotated fields are stored by DbUtils; the id field
 * of TbBase is the row key and needs no annotation.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /**
     * 列名. Two fields may name the same column: the first one declared is written, and a read
     * fills both.
     */
    String column();
}
