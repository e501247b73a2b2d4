/*
 * Wraps a single AdFormat2 value so it can be passed around as a key object.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class RuleKey {

    @NotNull
    public final AdFormat2 key;

    public RuleKey(@NotNull AdFormat2 key) {
        this.key = key;
    }
}
