/*
 * Builds ErrorReport2 events. Each one gets a fresh random UUID string as its id, the clock time
 * divided by 1000, the current active thread count and the full set of toggles.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.HelperMethodsKt;
import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import kotlin.jvm.functions.Function0;

public final class EventFactory {
   public final Clock clock;
   public final StackTraceFormatter configProvider;
   public final Function0 idProvider;

   public EventFactory(SystemClock2 clock, StackTraceFormatter configProvider) {
      this.clock = clock;
      this.configProvider = configProvider;
      this.idProvider = () -> HelperMethodsKt.asString(UUID.randomUUID());
   }

   public final ErrorReport2 createEvent(String name, String message, String details, String context, String source) {
      String id = (String)this.idProvider.invoke();
      // Integer division truncates; for example, a clock value of 12345 becomes 12.
      long timestamp = this.clock.now() / 1000L;
      int threadCount = Thread.activeCount();
      Set toggles = XMediatorToggles.INSTANCE.getAll();
      // The A/B tests of the last init (AdTypeConfigProvider's list) are not kept in the build.
      List pending = null;
      return new ErrorReport2(id, name, timestamp, message, details, threadCount, context, toggles, pending, null, source);
   }
}
