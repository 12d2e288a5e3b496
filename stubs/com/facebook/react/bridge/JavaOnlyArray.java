/*
 * Stand-in for React Native (cannot run on the JVM here): the array behind every ReadableArray and
 * WritableArray here, kept in an ArrayList in Java (no native code). Compared by content.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {

    /** Values: null, String, Boolean, Double, ReadableMap or ReadableArray. */
    private final List<Object> values = new ArrayList<>();

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : values) {
            result.add(JavaOnlyMap.toJava(value));
        }
        return result;
    }

    @Override
    public void pushMap(ReadableMap value) {
        values.add(value);
    }

    /** Appends an already converted value (see Arguments.fromJava). */
    void addValue(Object value) {
        values.add(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JavaOnlyArray && values.equals(((JavaOnlyArray) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /** JSON text of the array. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                out.append(',');
            }
            JavaOnlyMap.appendJson(out, values.get(i));
        }
        return out.append(']').toString();
    }
}
