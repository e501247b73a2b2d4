/*
 * Handles app events without recording them. When the app event tracker toggle is on, it logs a
 * warning that tracking was attempted before initialization. In every case it completes at once
 * with Unit and never suspends.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AppEvent;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AppEventTracker implements AppEventHandler {
    public static final String trackingWarningMessage(AppEvent appEvent) {
        return "AppEventTracker is not initialized, but trying to track " + appEvent + ".";
    }

    @Override
    public final Object handle(AppEvent appEvent, Continuation continuation) {
        // With the toggle off, the event is dropped with no log.
        if (!XMediatorToggles.INSTANCE.isAppEventTrackerEnabled()) {
            return Unit.INSTANCE;
        }
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        Category.Companion companion = Category.Companion;
        String str = AppEventCategory.appEventTag;
        companion.getClass();
        // The message is passed as a lambda, so building the string is left to the logger.
        xMediatorLogger.warning_brL6HTI(AppEventCategory.appEventTag, () -> trackingWarningMessage(appEvent));
        return Unit.INSTANCE;
    }
}
