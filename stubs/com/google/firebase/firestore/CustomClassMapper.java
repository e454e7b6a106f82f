package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Cloud Firestore stand-in (com.google.firebase:firebase-firestore is not served by the
 * registry): turns objects into the plain values a document holds (String, Boolean, Long, Double,
 * Timestamp, List, Map) and back, by the rules of the real mapper. An object is written through its
 * public getters (getPhotoURL gives "photoURL"), and read by setting the field or setter of each
 * property on an instance made with the no-argument constructor.
 */
final class CustomClassMapper {

    private CustomClassMapper() {
    }

    static Map<String, Object> toMap(Object data) {
        Object value = serialize(data);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was " + data);
        }
        //noinspection unchecked
        return (Map<String, Object>) value;
    }

    static Object serialize(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Timestamp) {
            return o;
        }
        if (o instanceof Double || o instanceof Float) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof Date) {
            return new Timestamp((Date) o);
        }
        if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        if (o instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                result.put(String.valueOf(entry.getKey()), serialize(entry.getValue()));
            }
            return result;
        }
        if (o instanceof Collection) {
            List<Object> result = new ArrayList<>();
            for (Object item : (Collection<?>) o) {
                result.add(serialize(item));
            }
            return result;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Method method : o.getClass().getMethods()) {
            String property = propertyName(method);
            if (property == null || isExcluded(o.getClass(), method, property) || isDocumentId(o.getClass(), method, property)) {
                continue;
            }
            try {
                result.put(property, serialize(method.invoke(o)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    static Map<String, Object> copy(Map<String, Object> data) {
        return toMap(data);
    }

    /**
     * Nested maps are merged key by key; any other value replaces the stored one.
     */
    static void merge(Map<String, Object> stored, Map<String, Object> data) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object old = stored.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                //noinspection unchecked
                merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue());
            } else {
                stored.put(entry.getKey(), entry.getValue());
            }
        }
    }

    static <T> T toObject(Map<String, Object> data, Class<T> valueType, String documentId) {
        T object = newInstance(valueType);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            setProperty(object, entry.getKey(), entry.getValue());
        }
        // Nested objects (documentId null) have no id of their own.
        for (Class<?> c = valueType; documentId != null && c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(DocumentId.class)) {
                    setField(object, field, documentId);
                }
            }
        }
        return object;
    }

    /**
     * getX and isX give the property x; only the leading capitals are lowered, so getPhotoURL gives
     * photoURL. Null for methods that are not getters.
     */
    private static String propertyName(Method method) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String rest;
        if (name.startsWith("get") && name.length() > 3) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2 && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            rest = name.substring(2);
        } else {
            return null;
        }
        char[] chars = rest.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static boolean isExcluded(Class<?> type, Method getter, String property) {
        return getter.isAnnotationPresent(Exclude.class) || fieldHas(type, property, Exclude.class);
    }

    private static boolean isDocumentId(Class<?> type, Method getter, String property) {
        return getter.isAnnotationPresent(DocumentId.class) || fieldHas(type, property, DocumentId.class);
    }

    private static boolean fieldHas(Class<?> type, String name, Class<? extends java.lang.annotation.Annotation> annotation) {
        Field field = findField(type, name);
        return field != null && field.isAnnotationPresent(annotation);
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + type.getName() + " does not define a no-argument constructor.", e);
        }
    }

    /**
     * A document field without a property of that name is skipped, as with @IgnoreExtraProperties.
     */
    private static void setProperty(Object object, String property, Object value) {
        String setterName = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1 && !method.isAnnotationPresent(Exclude.class)) {
                try {
                    method.invoke(object, deserialize(value, method.getGenericParameterTypes()[0]));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        Field field = findField(object.getClass(), property);
        if (field != null && !Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
            setField(object, field, deserialize(value, field.getGenericType()));
        }
    }

    private static void setField(Object object, Field field, Object value) {
        // A null for a primitive keeps the constructor's value.
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        try {
            field.setAccessible(true);
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object deserialize(Object value, Type type) {
        if (type instanceof WildcardType) {
            return deserialize(value, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            if (Collection.class.isAssignableFrom(raw)) {
                List<Object> result = new ArrayList<>();
                for (Object item : (Collection<?>) value) {
                    result.add(deserialize(item, parameterized.getActualTypeArguments()[0]));
                }
                return result;
            }
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> result = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    result.put(String.valueOf(entry.getKey()), deserialize(entry.getValue(), parameterized.getActualTypeArguments()[1]));
                }
                return result;
            }
            return deserialize(value, raw);
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class || c.isInstance(value) && !(value instanceof Map)) {
            return value;
        }
        if (c == boolean.class) {
            return (Boolean) value;
        }
        if (c == int.class || c == Integer.class) {
            return ((Number) value).intValue();
        }
        if (c == long.class || c == Long.class) {
            return ((Number) value).longValue();
        }
        if (c == double.class || c == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (c == float.class || c == Float.class) {
            return ((Number) value).floatValue();
        }
        if (c == Date.class && value instanceof Timestamp) {
            return ((Timestamp) value).toDate();
        }
        if (c.isEnum()) {
            for (Object constant : c.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) {
                    return constant;
                }
            }
            throw new IllegalArgumentException("Could not find enum value of " + c.getName() + " for value \"" + value + "\"");
        }
        if (value instanceof Map) {
            if (Map.class.isAssignableFrom(c)) {
                return value;
            }
            //noinspection unchecked
            return toObject((Map<String, Object>) value, c, null);
        }
        throw new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName() + " to " + c.getName());
    }
}
