/*
 * Singleton that carries fallback capping settings: an empty list, a ten second duration, and a
 * cache entry config with a one day duration, false and null.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.collections.CollectionsKt;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class DefaultConfig implements ContextMarker, StorageGateway, ConfigMarker2 {
    public static final DefaultConfig INSTANCE;

    /**
     * Not final, so any code can replace these defaults at run time for every reader.
     */
    public static CappingSettings defaultSettings;

    static {
        DefaultConfig defaultConfig = new DefaultConfig();
        INSTANCE = defaultConfig;

        defaultSettings = new CappingSettings(
                CollectionsKt.emptyList(),
                DurationKt.toDuration(10, DurationUnit.SECONDS),
                new CacheEntryConfig(DurationKt.toDuration(1, DurationUnit.DAYS), false, null)
        );
    }
}
