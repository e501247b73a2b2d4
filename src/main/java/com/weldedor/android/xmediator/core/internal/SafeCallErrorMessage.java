/*
 * Lazy log message prefixing a throwable's full stack trace with a fixed safeCall label.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.ExceptionsKt;
import kotlin.jvm.functions.Function0;

public final class SafeCallErrorMessage implements Function0<String> {
   public final Throwable throwable;

   public SafeCallErrorMessage(Throwable throwable) {
      super();
      this.throwable = throwable;
   }

   @Override
   public final String invoke() {
      // The stack trace is rendered only when the message is requested.
      String stackTrace = ExceptionsKt.stackTraceToString(this.throwable);
      return "(HelperMethods) safeCall: " + stackTrace;
   }
}
