/*
 * Stands in as the event listener before initialization. Each of its three callbacks, for
 * purchases, ad opportunities and app events, drops its event and logs a warning under the event
 * tracker tag. The warning text comes from static methods passed as references, and the event
 * argument is never read.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent;
import com.drabenex.xmediator.core.api.entities.AppEvent;
import com.drabenex.xmediator.core.api.entities.PurchaseEvent;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

public final class TrackingPreInitLogger implements AdEventListener2 {

    public static final String purchaseNotInitMessage() {
        return "Purchase tracking was called before init";
    }

    public static final String adOpportunityNotInitMessage() {
        return "AdOpportunity tracking was called before init";
    }

    public static final String appEventNotInitMessage() {
        return "AppEvent tracking was called before init";
    }

    @Override
    public final void onPurchase(PurchaseEvent event) {
        // The purchase itself is not stored or forwarded, so it does not reach any tracker.
        XMediatorLogger.INSTANCE.warning_brL6HTI(EventTrackerCategory.TAG, TrackingPreInitLogger::purchaseNotInitMessage);
    }

    @Override
    public final void onAdOpportunity(AdOpportunityEvent event) {
        XMediatorLogger.INSTANCE.warning_brL6HTI(EventTrackerCategory.TAG, TrackingPreInitLogger::adOpportunityNotInitMessage);
    }

    @Override
    public final void onAppEvent(AppEvent event) {
        XMediatorLogger.INSTANCE.warning_brL6HTI(EventTrackerCategory.TAG, TrackingPreInitLogger::appEventNotInitMessage);
    }
}
