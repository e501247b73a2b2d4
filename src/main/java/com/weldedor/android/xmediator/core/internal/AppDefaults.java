/*
 * Shared constants: an empty Kotlin list and the strings "basic" and "fast".
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class AppDefaults {
    public static final List EMPTY_LIST = CollectionsKt.emptyList();

    public static final String BASIC = "basic";

    public static final String FAST = "fast";
}
