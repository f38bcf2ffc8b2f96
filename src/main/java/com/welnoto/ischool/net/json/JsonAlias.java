/*
 * Runtime retention lets JsonMappingManager read the alias by reflection. Keys are trimmed, and
 * the field name is tried after all of them.
 */
package com.welnoto.ischool.net.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段在 JSON 中的键名，可用逗号给出多个候选，如 "userName,username,name"；写回 JSON 时用第一个
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonAlias {
    String value();
}
