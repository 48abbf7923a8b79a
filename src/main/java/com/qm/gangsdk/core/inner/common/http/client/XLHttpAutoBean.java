/*
 * Copies values from an org.json object into a bean by reflection, walking the bean's class and
 * its superclasses and matching each non-static field to the key with the same name. convert
 * bridges the type gap: a value already of the field type passes through unchanged, numbers are
 * narrowed to the field's primitive or boxed type, and anything else is parsed by Gson from its
 * text.
 */
package com.qm.gangsdk.core.inner.common.http.client;

import com.qm.gangsdk.core.inner.common.utils.JsonUtil;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 描述：按同名的 key 给 bean 的字段（含父类字段）赋值
 */
public class XLHttpAutoBean {

    public static void fillFeilds(Object bean, JSONObject json) {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // A missing key or a JSON null leaves the field as it is, so existing defaults
                // survive.
                if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName()) || json.isNull(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(bean, convert(json.get(field.getName()), field.getType()));
                } catch (Exception e) {
                    // A field that fails is printed and skipped, and the remaining fields are
                    // still filled.
                    e.printStackTrace();
                }
            }
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            // For example, 3.7 going into an int field becomes 3 through intValue.
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            // Any text other than "true", ignoring case, becomes false; for example, the number 1
            // gives false.
            return Boolean.valueOf(value.toString());
        }
        // The fallback parses the value's JSON text with Gson, which covers nested objects and
        // arrays for bean or list fields.
        return JsonUtil.GSON.fromJson(value.toString(), type);
    }
}
