/*
 * Suspending contract: collect takes capping settings plus the continuation that Kotlin passes
 * last.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.coroutines.Continuation;

public interface CappingCollector2 {
    Object collect(CappingSettings cappingSettings, Continuation continuation);
}
