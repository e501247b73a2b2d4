package com.weldedor.android.xmediator.core.internal;

/**
 * Retry backoff that also clears the policy counter whenever the delegate actually resets.
 */
public final class TrackingAdsStateWrapper implements RetryBackoff {
   public final RetryBackoff delegate;
   public final AdPolicy holder;

   public TrackingAdsStateWrapper(RetryBackoff delegate, AdPolicy holder) {
      this.delegate = delegate;
      this.holder = holder;
   }

   @Override
   public final long delay() {
      return this.delegate.delay();
   }

   @Override
   public final void consume() {
      this.delegate.consume();
   }

   @Override
   public final boolean reset() {
      boolean reset = this.delegate.reset();
      // The counter is left untouched when the delegate reports no reset.
      if (reset) {
         this.holder.counter.reset();
      }

      return reset;
   }
}
