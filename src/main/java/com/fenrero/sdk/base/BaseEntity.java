/*
 * Builds entities from JSON by reflection. createEntityFromJson makes an instance with the
 * no-argument constructor and copies each public, non-static, non-final field whose name is a key
 * in the JSON. getListByReflect applies it to every element of a named array. Subclasses only
 * declare public fields.
 */
package com.fenrero.sdk.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 实体基类：按字段名从 JSON 取值填充 public 字段。
 */
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用 json 中与字段同名的值填充一个新实体；json 为 null 时返回各字段为默认值的实体。
     */
    public static <T> T createEntityFromJson(JSONObject json, Class<T> cls) {
        T entity;
        try {
            // The class needs an accessible no-argument constructor; otherwise the failure comes
            // back as IllegalArgumentException.
            entity = cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create " + cls.getName(), e);
        }
        if (json == null) {
            return entity;
        }
        // getFields returns only public fields, including inherited ones, so private fields stay
        // at their defaults.
        for (Field field : cls.getFields()) {
            String name = field.getName();
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || !json.has(name)) {
                continue;
            }
            Class<?> type = field.getType();
            try {
                // The opt* readers coerce values: a String field given 5 gets "5", an int field
                // given "abc" gets 0, and a double field given a non-number gets NaN. Boxed fields
                // such as Integer therefore never end up null once the key is present.
                if (type == String.class) {
                    field.set(entity, json.optString(name));
                } else if (type == int.class || type == Integer.class) {
                    field.set(entity, json.optInt(name));
                } else if (type == long.class || type == Long.class) {
                    field.set(entity, json.optLong(name));
                } else if (type == double.class || type == Double.class) {
                    field.set(entity, json.optDouble(name));
                } else if (type == float.class || type == Float.class) {
                    field.set(entity, (float) json.optDouble(name));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(entity, json.optBoolean(name));
                } else if (type.isInstance(json.opt(name))) {
                    field.set(entity, json.opt(name));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return entity;
    }

    /**
     * 把 obj[key] 数组转为实体列表；obj 为 null 或没有该数组时返回 null。
     */
    public static <T> List<T> getListByReflect(JSONObject obj, String key, Class<T> cls) throws JSONException {
        if (obj == null) {
            return null;
        }
        JSONArray array = obj.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, so one bad
            // element fails the whole list.
            list.add(createEntityFromJson(array.getJSONObject(i), cls));
        }
        return list;
    }
}
