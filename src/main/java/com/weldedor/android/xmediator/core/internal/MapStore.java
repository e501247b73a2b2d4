/*
 * Holds one mutable static map, initially the read-only empty map from Kotlin's MapsKt.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class MapStore {

    public static Map entries = MapsKt.emptyMap();
}
