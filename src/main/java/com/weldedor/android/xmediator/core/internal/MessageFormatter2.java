/*
 * Appends a boolean to a prefix, e.g. ("online=", true) gives "online=true".
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class MessageFormatter2 {
    public static String format(String str, boolean z) {
        return new StringBuilder(str).append(z).toString();
    }
}
