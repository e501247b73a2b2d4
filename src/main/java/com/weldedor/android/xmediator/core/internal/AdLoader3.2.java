/*
 * Loading contract with three entry points: by name, by repository config, and by load request.
 * Each takes a continuation in the Kotlin suspend style and returns the result or a suspension
 * marker.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.coroutines.Continuation;

public interface AdLoader3 {

    @Nullable
    Object loadByName(@NotNull String name, @NotNull Continuation continuation);

    @Nullable
    Object loadRepository(@NotNull AdRepositoryConfig adRepositoryConfig, @NotNull InitializeContinuation initializeContinuation);

    @Nullable
    Object loadRequest(@NotNull LoadRequest loadRequest, @NotNull Continuation continuation);
}
