/*
 * Appends an int and then a char to the given builder and returns its full text. For example, 3
 * and 'x' on an empty builder give "3x".
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class StringBuilders {
    public static String appendPair(StringBuilder sb, int i, char c) {
        sb.append(i);
        sb.append(c);
        return sb.toString();
    }
}
