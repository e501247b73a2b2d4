/*
 * Wraps a retry backoff and passes each call to it; when the delegate's reset reports true, it
 * also resets the holder's counter.
 */
package com.weldedor.android.xmediator.core.internal;

public final class TrackingAdsStateWrapper implements RetryBackoff {
   public final RetryBackoff delegate;
   public final AdPromiseListener holder;

   public TrackingAdsStateWrapper(RetryBackoff delegate, AdPromiseListener holder) {
      this.delegate = delegate;
      this.holder = holder;
   }

   @Override
   public final long getDelay() {
      return this.delegate.getDelay();
   }

   @Override
   public final void increaseDelay() {
      this.delegate.increaseDelay();
   }

   @Override
   public final boolean reset() {
      // The delegate resets first, and a false result leaves the holder's counter untouched.
      boolean reset = this.delegate.reset();
      if (reset) {
         this.holder.resetCounter();
      }

      return reset;
   }
}
