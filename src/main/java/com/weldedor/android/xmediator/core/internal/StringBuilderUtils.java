/*
 * Appends key and value with no separator, then returns the builder's entire content.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class StringBuilderUtils {
    public static String appendPair(StringBuilder sb, String key, String value) {
        sb.append(key);
        sb.append(value);
        return sb.toString();
    }
}
