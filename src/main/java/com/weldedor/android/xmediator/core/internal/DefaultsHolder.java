/*
 * Holds a replaceable static map of defaults, which starts as an empty read-only map.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class DefaultsHolder {
    public static Map defaults = MapsKt.emptyMap();
}
