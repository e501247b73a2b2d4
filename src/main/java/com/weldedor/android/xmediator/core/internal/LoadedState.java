package com.weldedor.android.xmediator.core.internal;

/**
 * A fullscreen ad that loaded and may show; toString always returns "Loaded".
 */
public final class LoadedState extends Helpers implements PlacementListener {
   public static final LoadedState INSTANCE = new LoadedState();

   @Override
   public final String toString() {
      return "Loaded";
   }
}
