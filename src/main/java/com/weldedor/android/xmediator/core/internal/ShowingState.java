/*
 * State that carries a show listener request and prints simply as "Showing".
 */
package com.weldedor.android.xmediator.core.internal;

public final class ShowingState extends Helpers {
   public final NativeShowListener request;

   public ShowingState(NativeShowListener request) {
      super();
      this.request = request;
   }

   @Override
   public final String toString() {
      return "Showing";
   }
}
