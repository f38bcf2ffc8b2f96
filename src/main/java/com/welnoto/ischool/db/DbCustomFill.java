package com.welnoto.ischool.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 从数据库读出一行并填好字段后，再调用该类私有的 onAfterFillDbModel(Cursor)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DbCustomFill {
}
