// Stand-in helper for Firebase's class mapping (both databases): the app's objects to stored data
// (whole numbers as Long, decimals as Double, lists as ArrayList, maps and objects' public fields
// as HashMap) and stored data back into the app's classes (public fields, no-argument constructor,
// declared field types such as ArrayList<Integer>).
package com.google.firebase.standin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Values {

    public static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (List) value) list.add(toData(o));
            return list;
        }
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            // Any map key is turned into text here, whereas Firebase's class mapper rejects maps
            // whose keys are not strings.
            for (Map.Entry e : ((Map<?, ?>) value).entrySet()) map.put(String.valueOf(e.getKey()), toData(e.getValue()));
            return map;
        }
        // An object is read only through its public non-static fields; Firebase's mapper also uses
        // public getters and honours its annotations, which this stub ignores.
        HashMap<String, Object> map = new HashMap<>();
        for (Field f : value.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                map.put(f.getName(), toData(f.get(value)));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return map;
    }

    public static Object toType(Object data, Type type) {
        if (type instanceof ParameterizedType) {
            Type raw = ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (data instanceof List && (raw == List.class || raw == ArrayList.class)) {
                ArrayList<Object> list = new ArrayList<>();
                for (Object o : (List) data) list.add(toType(o, args[0]));
                return list;
            }
            if (data instanceof Map && (raw == Map.class || raw == HashMap.class)) {
                HashMap<String, Object> map = new HashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) data).entrySet()) {
                    map.put(e.getKey(), toType(e.getValue(), args[1]));
                }
                return map;
            }
            type = raw;
        }
        Class c = (Class) type;
        if (data == null) return null;
        if (c == int.class || c == Integer.class) return ((Number) data).intValue();
        if (c == long.class || c == Long.class) return ((Number) data).longValue();
        if (c == double.class || c == Double.class) return ((Number) data).doubleValue();
        if (c == float.class || c == Float.class) return ((Number) data).floatValue();
        if (c == boolean.class) return (Boolean) data;
        if (!(data instanceof Map) || c.isInstance(data)) return c.cast(data);
        try {
            Object object = c.getConstructor().newInstance();
            // On the way back, only public fields are set, never setter methods, unlike Firebase's
            // mapper.
            for (Field f : c.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !((Map) data).containsKey(f.getName())) continue;
                Object value = toType(((Map) data).get(f.getName()), f.getGenericType());
                if (value != null || !f.getType().isPrimitive()) f.set(object, value);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Class " + c.getName() + " can't be built from " + data, e);
        }
    }
}
