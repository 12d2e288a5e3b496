/*
 * Stand-in for React Native (cannot run on the JVM here): the map behind every ReadableMap and
 * WritableMap here, kept in a LinkedHashMap in Java (no native code). Compared by content.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Entries keep insertion order here, and toString writes JSON. React Native's JavaOnlyMap keeps
 * them in a HashMap, and its toString gives that map's own text.
 */
public class JavaOnlyMap implements WritableMap {

    /** Values: null, String, Boolean, Double, ReadableMap or ReadableArray. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) value(name);
    }

    @Override
    public int getInt(String name) {
        return number(name).intValue();
    }

    @Override
    public double getDouble(String name) {
        return number(name).doubleValue();
    }

    @Override
    public boolean getBoolean(String name) {
        Object value = value(name);
        if (value == null) {
            throw new ClassCastException("Value for " + name + " is null, not a Boolean");
        }
        return (Boolean) value;
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) value(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) value(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            result.put(entry.getKey(), toJava(entry.getValue()));
        }
        return result;
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    @Override
    public void merge(ReadableMap source) {
        for (Map.Entry<String, Object> entry : source.toHashMap().entrySet()) {
            values.put(entry.getKey(), Arguments.fromJava(entry.getValue()));
        }
    }

    /** Stores an already converted value (see Arguments.fromJava). */
    void putValue(String key, Object value) {
        values.put(key, value);
    }

    private Object value(String name) {
        if (!values.containsKey(name)) {
            // A missing key throws here. React Native's JavaOnlyMap has no such check, so there
            // getString, getMap or getArray on a missing key give null.
            throw new NoSuchElementException("No such key: " + name);
        }
        return values.get(name);
    }

    private Number number(String name) {
        Object value = value(name);
        if (value == null) {
            throw new ClassCastException("Value for " + name + " is null, not a Number");
        }
        return (Number) value;
    }

    /** Converts a stored value to plain Java, as toHashMap and toArrayList give it. */
    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    /** Writes a stored value as JSON; whole numbers are written without a fraction. */
    static void appendJson(StringBuilder out, Object value) {
        if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        } else if (value instanceof Double) {
            double d = (Double) value;
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                out.append((long) d);
            } else {
                out.append(d);
            }
        } else {
            out.append(value);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JavaOnlyMap && values.equals(((JavaOnlyMap) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /** JSON text of the map, keys in insertion order. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            appendJson(out, entry.getKey());
            out.append(':');
            appendJson(out, entry.getValue());
        }
        return out.append('}').toString();
    }
}
