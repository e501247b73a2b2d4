/*
 * Coroutine exception handler for NativeAutorefresher work: any uncaught exception is logged at
 * WARN through the autorefresher's logger, wrapped in a NativeExceptionMessage, and is not
 * rethrown.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Level;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class AutorefreshExceptionHandler extends AbstractCoroutineContextElement
        implements CoroutineExceptionHandler {
    public final NativeAutorefresher autorefresher;

    public AutorefreshExceptionHandler(CoroutineExceptionHandler.Key key, NativeAutorefresher autorefresher) {
        // The key given here is the one under which this element is found in a coroutine context.
        super(key);
        this.autorefresher = autorefresher;
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable exception) {
        Level level = Level.WARN;

        this.autorefresher.logger.log(level, new NativeExceptionMessage(exception));

    }
}
