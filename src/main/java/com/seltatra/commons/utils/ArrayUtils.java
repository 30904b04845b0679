/*
 * Static array helpers; the private constructor keeps the class from being instantiated.
 */
package com.seltatra.commons.utils;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** True for a null or empty array. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
