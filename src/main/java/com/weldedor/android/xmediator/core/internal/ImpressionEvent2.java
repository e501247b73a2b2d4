package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps the adapter impression info that belongs to one impression event.
 */
public final class ImpressionEvent2 extends ImpressionEventBase {

    @NotNull
    public final AdapterImpressionInfo impressionInfo;

    public ImpressionEvent2(@NotNull AdapterImpressionInfo impressionInfo) {
        this.impressionInfo = impressionInfo;
    }

}
