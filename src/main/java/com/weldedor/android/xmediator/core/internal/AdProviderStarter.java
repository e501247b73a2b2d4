/*
 * Starts the ad provider by logging a start message and then handing the shared ad settings held
 * by EventDefaults to an AdRepositoryInitializer, as a suspending call driven by a Kotlin
 * continuation.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Starts the ad provider.
 */
public final class AdProviderStarter {
    public final AdRepositoryInitializer worker;
    public final MarkerPort stateHolder;

    public AdProviderStarter(AdRepositoryInitializer worker) {
        EventDefaults defaults = EventDefaults.INSTANCE;
        this.worker = worker;
        this.stateHolder = defaults;
    }

    
    public final Object start(Continuation<? super Unit> $completion) {
        AdProviderLogger.logInfo(AdProviderStarter::getStartMessage);
        ((EventDefaults) this.stateHolder).getClass();
        Object result = this.worker.initialize(EventDefaults.adSettings, $completion);
        // The suspension marker is passed back so the caller suspends too. Any other result is
        // replaced by Unit, so the initializer's own return value is dropped.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    public static final String getStartMessage() {
        return "Starting ad provider";
    }
}
