/*
 * Treats a null collection the same as an empty one.
 */
package com.calrelor.im.droid.presentation.utilities;

import java.util.Collection;

public class ArrayUtils {
    public static boolean isEmpty(Collection<?> collection) {
        if (collection == null || collection.size() == 0) return true;
        return false;
    }
}
