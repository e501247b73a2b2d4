/*
 * Single shared instance marking a native show error for an ad that was not requested.
 */
package com.weldedor.android.xmediator.core.internal;

public final class NotRequestedError extends BaseMarker {
   public static final NotRequestedError NOT_REQUESTED = new NotRequestedError();

   @Override
   public final String toString() {
      return "NativeShowError.NotRequested";
   }
}
