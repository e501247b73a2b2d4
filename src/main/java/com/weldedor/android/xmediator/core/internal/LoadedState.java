package com.weldedor.android.xmediator.core.internal;

public final class LoadedState extends Helpers {
   public final AdTypeResult loadedData;

   /**
    * Holds the loaded result; toString always returns "Loaded".
    */
   public LoadedState(AdTypeResult loadedData) {
      this.loadedData = loadedData;
   }

   @Override
   public final String toString() {
      return "Loaded";
   }
}
