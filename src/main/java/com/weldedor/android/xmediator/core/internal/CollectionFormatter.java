/*
 * Appends the list's toString and one char, e.g. "x(" with [1, 2] and ')' gives "x([1, 2])".
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

public abstract class CollectionFormatter {
    public static String format(StringBuilder stringBuilder, List list, char c) {
        stringBuilder.append(list);
        stringBuilder.append(c);
        return stringBuilder.toString();
    }
}
