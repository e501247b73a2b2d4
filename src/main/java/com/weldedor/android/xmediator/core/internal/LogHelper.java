/*
 * Logs each message under the shared IAF tag, with the caller's tag as a prefix: tag "Cache" and
 * message "hit" log as "Cache -> hit". The supplier is invoked inside the lambda passed to the
 * logger, not at the call site.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.jvm.functions.Function0;

public abstract class LogHelper {
   public static final void logDebug(String tag, Function0 messageProvider) {
      // Only the supplier is null-checked; a null tag is printed as "null" by string
      // concatenation.
      messageProvider.getClass();
      XMediatorLogger.INSTANCE.debug_brL6HTI(AdRepoLogger.IAF_TAG, () -> LogHelper.formatDebug(tag, messageProvider));
   }

   public static final String formatDebug(String tag, Function0 messageProvider) {
      // The supplier's result is cast to String, so a supplier that returns any other type throws
      // ClassCastException here.
      return tag + " -> " + (String) messageProvider.invoke();
   }

   public static final void logInfo(String tag, Function0 messageProvider) {
      messageProvider.getClass();
      XMediatorLogger.INSTANCE.info_brL6HTI(AdRepoLogger.IAF_TAG, () -> LogHelper.formatInfo(tag, messageProvider));
   }

   public static final String formatInfo(String tag, Function0 messageProvider) {
      return tag + " -> " + (String) messageProvider.invoke();
   }

   public static final void logWarning(String tag, Function0 messageProvider) {
      messageProvider.getClass();
      XMediatorLogger.INSTANCE.warning_brL6HTI(AdRepoLogger.IAF_TAG, () -> LogHelper.formatWarning(tag, messageProvider));
   }

   public static final String formatWarning(String tag, Function0 messageProvider) {
      return tag + " -> " + (String) messageProvider.invoke();
   }
}
