/*
 * Coroutine exception handler that logs an uncaught coroutine failure as an event-tracking warning
 * instead of passing it on to the thread's default handler.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CoroutineErrorLogger extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Built with the handler key, so a coroutine context looks it up as its exception handler.
     */
    public CoroutineErrorLogger(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable error) {
        XMediatorLogger.INSTANCE.warning_brL6HTI(EventTrackerCategory.TAG, () -> "Event tracking failed: " + error);
    }
}
