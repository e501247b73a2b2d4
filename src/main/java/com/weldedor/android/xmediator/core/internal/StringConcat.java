/*
 * Joins two strings; a null left argument throws, and a null right one appends the text null.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class StringConcat {
    public static String concat(String left, String right) {
        return new StringBuilder(left).append(right).toString();
    }
}
