/*
 * Stand-in for React Native (cannot run on the JVM here): makes the maps and arrays handed to JS,
 * including from plain Java maps, lists and arrays.
 */
package com.facebook.react.bridge;

import java.lang.reflect.Array;
import java.util.Map;

public final class Arguments {

    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /**
     * Deep copy of a Java map: numbers become doubles, nested maps, lists and arrays become
     * WritableNativeMaps and WritableNativeArrays. A null map gives an empty one.
     */
    public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
        WritableNativeMap map = new WritableNativeMap();
        if (objects != null) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) objects).entrySet()) {
                map.putValue(String.valueOf(entry.getKey()), fromJava(entry.getValue()));
            }
        }
        return map;
    }

    /** Converts a Java value to the form JavaOnlyMap and JavaOnlyArray store. */
    @SuppressWarnings("unchecked")
    static Object fromJava(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof ReadableMap || value instanceof ReadableArray) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        WritableNativeArray array = new WritableNativeArray();
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                array.addValue(fromJava(item));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                array.addValue(fromJava(Array.get(value, i)));
            }
            return array;
        }
        throw new IllegalArgumentException("Cannot pass a " + value.getClass().getName() + " to JS");
    }
}
