/*
 * Ad-quality monitor that does nothing: start returns the given ad unchanged without touching the
 * listener, no substitute ad is offered, and showing is always allowed.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NoOpAdQualityMonitor implements AdQualityAdMonitor {

    @Override
    @NotNull
    public final Object start(@NotNull AdQualityAdMonitorListener adQualityAdMonitorListener, @NotNull Object ad) {
        return ad;
    }

    @Override
    @Nullable
    public final Object getAdToShow() {
        return null;
    }

    @Override
    public final boolean canShow() {
        return true;
    }
}
