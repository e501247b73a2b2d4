/*
 * Appends a boolean and then a closing character to the builder, and returns the builder's whole
 * text.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class ToStringBuilder {
    public static String appendAndGet(StringBuilder builder, boolean value, char suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
