package com.weldedor.android.xmediator.core.internal;

/**
 * Simple callback interface for processing {@link AdFormat2} results.
 */
public interface ResultListener {
   /**
    * Called when processing ends, separately from any delivered result.
    */
   void notifyComplete();

   void notifyResult(AdFormat2 result);
}
