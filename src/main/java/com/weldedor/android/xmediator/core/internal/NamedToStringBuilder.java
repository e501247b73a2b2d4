/*
 * Appends a string and one character, then returns the builder's whole content, not just the part
 * appended.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class NamedToStringBuilder {
    public static String appendWithSuffix(StringBuilder sb, String str, char c) {
        sb.append(str);
        sb.append(c);
        return sb.toString();
    }
}
