/*
 * Appends four strings in order to the given builder; a null argument appends the text "null".
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class StringAppender {
    public static void appendAll(StringBuilder sb, String first, String second, String third, String fourth) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
    }
}
