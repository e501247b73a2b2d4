/*
 * Immutable pair of two lists named primary and secondary. The constructor's getClass checks
 * reject null for either list.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

public final class ListPair {
    public final List primary;
    public final List secondary;

    public ListPair(List primary, List secondary) {
        primary.getClass();
        secondary.getClass();
        this.primary = primary;
        this.secondary = secondary;
    }
}
