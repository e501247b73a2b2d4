package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps an item type so it can be used as a rule key.
 */
public final class RuleKey {

    @NotNull
    public final ItemType key;

    public RuleKey(@NotNull ItemType key) {
        this.key = key;
    }
}
