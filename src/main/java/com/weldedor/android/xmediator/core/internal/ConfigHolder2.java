/*
 * Wraps one AdFormatDto, stored at construction in a final field.
 */
package com.weldedor.android.xmediator.core.internal;

public final class ConfigHolder2 {
   public final AdFormatDto config;

   public ConfigHolder2(AdFormatDto config, RiInitializer initializer) {
      this.config = config;
   }
}
