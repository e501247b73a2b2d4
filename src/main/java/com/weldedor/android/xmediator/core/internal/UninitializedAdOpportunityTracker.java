/*
 * Handles ad-opportunity events while the tracking service is not initialized: it records nothing,
 * at most logs a warning naming the event, and completes without suspending.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

public final class UninitializedAdOpportunityTracker implements AdOpportunityListener {

    @Override
    public final Object track(final AdOpportunityEvent entry, Continuation continuation) {
        // When the tracker toggle is off, the event is dropped with no warning at all.
        if (!XMediatorToggles.INSTANCE.isAdOpportunityEventTrackerEnabled()) {
            return Unit.INSTANCE;
        }
        // The message is passed as a Function0, so building the event's string form is left to the
        // logger.
        XMediatorLogger.INSTANCE.warning_brL6HTI(AdOpportunityCategory.TAG, new Function0() {
            @Override
            public final Object invoke() {
                return UninitializedAdOpportunityTracker.uninitializedEventMessage(entry);
            }
        });
        // Returning Unit instead of the suspension marker tells the coroutine machinery that the
        // call finished synchronously.
        return Unit.INSTANCE;
    }

    public static final String uninitializedEventMessage(AdOpportunityEvent adOpportunityEvent) {
        return "Service not initialized, event not tracked: " + adOpportunityEvent;
    }
}
