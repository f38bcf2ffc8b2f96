/*
 * Class annotation listing key field names; SQLiteDbService builds a UNIQUE constraint from them
 * and deletes rows by them.
 */
package com.welnoto.ischool.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 作主键的字段名，如 "tid"；以同一主键写入即覆盖
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DbDataPrimaryKey {
    String value();
}
