package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps the adapter impression info that belongs to one impression event; null when the network
 * gave none.
 */
public final class ImpressionEvent2 extends ImpressionEventBase {

    @Nullable
    public final AdapterImpressionInfo impressionInfo;

    public ImpressionEvent2(@Nullable AdapterImpressionInfo impressionInfo) {
        this.impressionInfo = impressionInfo;
    }

}
