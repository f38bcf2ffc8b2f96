/*
 * fillModel walks every mapped field of the model's class and its superclasses. For each one it
 * takes the first candidate key present in the JSON, turns its value into the field's type with
 * convert, and sets it. convert recurses into arrays and builds nested models through fillModel.
 * After the fields, the custom fill hooks run from the topmost superclass down to the model's own
 * class. toJson goes the other way through toJsonValue, and reflection or JSON failures surface as
 * unchecked exceptions.
 */
package com.welnoto.ischool.net.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 模型与 JSON 的映射：按字段名或 @JsonAlias 的键填充字段（跳过 @JsonIgnore），List 字段按
 * @JsonList 或泛型参数给出的元素类型填充，嵌套对象递归填充；类上有 @JsonCustomFill 时，
 * 填充后再调用它私有的 onAfterFillJsonModel(JSONObject)。JSON 中没有的键不改动字段。
 */
public class JsonMappingManager {

    /**
     * Text that is not a JSON object fails as IllegalArgumentException.
     */
    public static void fillModel(Object model, String json) {
        try {
            fillModel(model, new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void fillModel(Object model, JSONObject json) {
        // add(0, c) puts superclasses first: for B extends A the order is [A, B], so A's hook runs
        // before B's.
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        try {
            for (Field field : getFields(model.getClass())) {
                // The first key found wins. With @JsonAlias("userName,name") on a field nick, the
                // keys are userName, name and nick, and JSON holding only "name" fills nick from
                // it.
                for (String key : getKeys(field)) {
                    if (json.has(key)) {
                        Type type = field.getGenericType();
                        JsonList list = field.getAnnotation(JsonList.class);
                        if (list != null) {
                            // The annotation replaces whatever generic type the field declares.
                            type = new ListType(list.itemType());
                        }
                        Object value = convert(json.get(key), type);
                        // Field.set cannot put null into a primitive, so a primitive keeps its
                        // value. An object field does take null, so a JSON null clears it.
                        if (value != null || !field.getType().isPrimitive()) {
                            field.set(model, value);
                        }
                        // has() is also true for a JSON null, so such a key ends the search and
                        // later candidates are not tried.
                        break;
                    }
                }
            }
            for (Class<?> c : classes) {
                if (c.isAnnotationPresent(JsonCustomFill.class)) {
                    // getDeclaredMethod looks only at c itself, so every annotated class must
                    // declare its own hook. A missing one ends as IllegalStateException.
                    Method method = c.getDeclaredMethod("onAfterFillJsonModel", JSONObject.class);
                    // The hook is meant to be private, so access is opened first.
                    method.setAccessible(true);
                    method.invoke(model, json);
                }
            }
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * JSON 的值（JSONObject、JSONArray、字符串、数字、布尔、JSONObject.NULL）转为 type 类型的值，
     * 如 List&lt;Group&gt; 或一个模型类；不能转换时为 null
     */
    public static Object convert(Object value, Type type) throws ReflectiveOperationException {
        // A JSON null maps to Java null for every target type.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        Class<?> cls = rawClass(type);
        // A list field takes only a JSON array. Any other value gives null.
        if (List.class.isAssignableFrom(cls)) {
            if (!(value instanceof JSONArray)) {
                return null;
            }
            // A raw List converts its items against Object, and convert returns those unchanged,
            // so they stay as raw JSON values.
            Type itemType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // opt gives JSONObject.NULL for a null entry, which becomes null, so positions are
                // kept.
                list.add(convert(array.opt(i), itemType));
            }
            return list;
        }
        if (cls == String.class) {
            // Objects and arrays become their JSON text, and numbers and booleans their string
            // form: 12 becomes "12".
            return value instanceof JSONObject || value instanceof JSONArray || value instanceof String ? value.toString() : String.valueOf(value);
        }
        if (cls == boolean.class || cls == Boolean.class) {
            // Numbers go through intValue: 2 is true, 0.5 is false. Text is true only for "true"
            // in any case or "1", so "yes" is false.
            return value instanceof Boolean ? value
                    : value instanceof Number ? ((Number) value).intValue() != 0 : "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
        }
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) {
            Number n;
            if (value instanceof Number) {
                n = (Number) value;
            } else {
                try {
                    // Numeric text is parsed as a double: " 42 " gives 42.0 and then int 42, and
                    // "1e3" gives 1000.
                    n = Double.valueOf(value.toString().trim());
                } catch (NumberFormatException e) {
                    // Unparsable text yields null, which leaves a primitive field unchanged.
                    return null;
                }
            }
            // Narrowing truncates: 3.9 into an int field gives 3.
            if (cls == int.class || cls == Integer.class) return n.intValue();
            if (cls == long.class || cls == Long.class) return n.longValue();
            if (cls == double.class || cls == Double.class) return n.doubleValue();
            if (cls == float.class || cls == Float.class) return n.floatValue();
            if (cls == short.class || cls == Short.class) return n.shortValue();
            if (cls == byte.class || cls == Byte.class) return n.byteValue();
            // Any other primitive such as char, and other Number types such as BigDecimal, get
            // null.
            return null;
        }
        // Nested models need a no-argument constructor of any access. Without one,
        // NoSuchMethodException propagates. Object and JSONObject targets keep the JSONObject
        // itself.
        if (value instanceof JSONObject && cls != Object.class && cls != JSONObject.class) {
            java.lang.reflect.Constructor<?> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object model = ctor.newInstance();
            fillModel(model, (JSONObject) value);
            return model;
        }
        // Whatever remains is kept only if it already has the target type. A string aimed at a
        // Date field gives null.
        return cls.isInstance(value) ? value : null;
    }

    /**
     * 模型转为 JSON：键为 @JsonAlias 的第一个键或字段名，null 字段不写
     */
    public static JSONObject toJson(Object model) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : getFields(model.getClass())) {
                // Writes under the first candidate key. putOpt skips null values, so null fields
                // are left out.
                JSONObjectExtensions.putOpt(json, getKeys(field)[0], toJsonValue(field.get(model)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        // Values JSON can hold directly pass through unchanged.
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                // A null item is written as JSONObject.NULL so that later items keep their
                // positions.
                array.put(item == null ? JSONObject.NULL : toJsonValue(item));
            }
            return array;
        }
        // Any other object is written field by field as a nested model.
        return toJson(value);
    }

    /**
     * 参与映射的字段：类及其父类的实例字段，去掉 @JsonIgnore 的
     */
    private static List<Field> getFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            // The subclass's fields come first, then each superclass's in turn.
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static, transient and synthetic fields, such as an inner class's reference to
                // its outer instance, are never mapped.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                        && !field.isAnnotationPresent(JsonIgnore.class)) {
                    // Opened so private fields can be read and set.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * 字段的候选键：@JsonAlias 给出的各键，然后是字段名
     */
    private static String[] getKeys(Field field) {
        JsonAlias alias = field.getAnnotation(JsonAlias.class);
        if (alias == null) {
            return new String[]{field.getName()};
        }
        // "userName, name" splits into "userName" and " name", and trimming makes the second
        // "name".
        String[] keys = alias.value().split(",");
        String[] all = new String[keys.length + 1];
        for (int i = 0; i < keys.length; i++) {
            all[i] = keys[i].trim();
        }
        // The field name always comes last, even when an alias already repeats it.
        all[keys.length] = field.getName();
        return all;
    }

    /**
     * Wildcards and type variables fall back to Object, so their values are kept as they arrive.
     */
    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    /**
     * @JsonList 给出的 List&lt;itemType&gt;
     */
    private static class ListType implements ParameterizedType {
        private final Type mItemType;

        ListType(Type itemType) {
            mItemType = itemType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{mItemType};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            // No enclosing type is involved, so there is no owner.
            return null;
        }
    }
}
