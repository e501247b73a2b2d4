/*
 * Declares track as a Kotlin suspend function in Java form: the Continuation is the last
 * parameter, and the returned Object is either the result or the coroutine suspension marker.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Suspending tracker for ad opportunity events; the result is delivered through the continuation.
 */
public interface AdOpportunityListener {
    @Nullable
    Object track(@NotNull AdOpportunityEvent adOpportunityEvent, @NotNull Continuation<? super Unit> continuation);
}
