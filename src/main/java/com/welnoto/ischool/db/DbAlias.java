/*
 * Field annotation read at runtime by SQLiteDbService to name the column instead of the field.
 */
package com.welnoto.ischool.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段在表中的列名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbAlias {
    String value();
}
