/*
 * Runtime retention lets JsonMappingManager build a List of itemType from it, which takes
 * precedence over the field's declared generic type.
 */
package com.welnoto.ischool.net.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * List 字段的元素类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonList {
    Class<?> itemType();
}
