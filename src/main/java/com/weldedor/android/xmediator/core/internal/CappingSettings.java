/*
 * Immutable holder for a list of items, a timeout value and an optional cache-entry config.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CappingSettings {

    @NotNull
    public final List items;

    @Nullable
    public final CacheEntryConfig config;

    public final long timeoutMillis;

    /**
     * Items must be non-null; the config may be null.
     */
    public CappingSettings(@NotNull List items, long timeoutMillis, @Nullable CacheEntryConfig config) {
        // Throws NullPointerException when the list is null; the config is stored without any
        // check.
        items.getClass();
        this.items = items;
        this.timeoutMillis = timeoutMillis;
        this.config = config;
    }


}
