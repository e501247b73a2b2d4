/*
 * MetricsProvider that does nothing: getState returns null, and fetchState finishes at once with
 * Unit, without suspending.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class NoOpStep implements MetricsProvider {

    @Override
    @Nullable
    public final BidResponse getState() { return null; }

    @Override
    public final Object fetchState(@NotNull Continuation continuation) { return Unit.INSTANCE; }
}
