/*
 * Holds one thread-safe map, created empty and never replaced.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentMapHolder {
   public final ConcurrentHashMap entries;

   public ConcurrentMapHolder() {
      this.entries = new ConcurrentHashMap();
   }
}
