package com.weldedor.android.xmediator.core.internal;

/**
 * Constructing forces RiConfiguration's shared instance to be created.
 */
public final class RiInitializer {
   public RiInitializer() {
      // Reading the shared instance makes sure its class is initialized.
      RiConfiguration instance = RiConfiguration.INSTANCE;
   }
}
