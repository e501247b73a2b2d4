/*
 * Holds the state used to schedule polling: a scope, a dispatcher holder, a callback, a delay and
 * a timeout job.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

public final class PollingScheduler {
   public final DispatcherHolder config;
   public Function1 callback;
   public long delayMillis;
   public final CoroutineScope scope;
   public Job timeoutJob;

   public PollingScheduler(CoroutineScope scope, DispatcherHolder config) {
      this.scope = scope;
      this.config = config;
      // The delay starts at 1000 ms, while callback and timeoutJob start null until assigned.
      this.delayMillis = 1000L;
   }
}
