/*
 * Coroutine exception handler that logs each failure it receives as an error under the expiration
 * log tag and does not rethrow it.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CoroutineErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Registered under the given key; coroutines find an exception handler by
     * CoroutineExceptionHandler.Key, so that key is what puts this element into effect.
     */
    public CoroutineErrorHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public final void handleException(CoroutineContext coroutineContext, Throwable exception) {
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        Category.Companion companion = Category.Companion;
        String str = ExpirationLogTag.tag;
        companion.getClass();
        // Logs just the exception's toString through a method reference, so the stack trace is not
        // written.
        xMediatorLogger.error_brL6HTI(ExpirationLogTag.tag, exception::toString);
    }
}
