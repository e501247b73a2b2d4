/*
 * Coroutine exception handler that sends each uncaught exception to the error log under the
 * host-switch category, wrapped in UnexpectedHostError. It throws nothing further, so the failure
 * stops at the log.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Logs uncaught coroutine exceptions through the XMediator logger.
 */
public final class ExceptionLogHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
   /**
    * The key given here is the context key this element is stored under.
    */
   public ExceptionLogHandler(CoroutineExceptionHandler.Key key) {
      super(key);
   }

   @Override
   public void handleException(CoroutineContext context, Throwable exception) {
      XMediatorLogger.INSTANCE.error_brL6HTI(HostSwitchLogging.hostSwitchCategory, new UnexpectedHostError(exception));
   }
}
