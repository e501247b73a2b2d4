/*
 * Gives each AdType a small case number for switching: APP_OPEN gets 1 and INTERSTITIAL gets 2,
 * and every other ordinal stays 0.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

public abstract class AdTypeSwitchMapping {
   public static final int[] $SwitchMap$com$drabenex$xmediator$core$domain$waterfall$entities$request$AdType;

   static {
      int[] mapping = new int[AdType.values().length];
      // If a constant is missing at run time, the NoSuchFieldError is caught and its entry simply
      // stays 0.
      try {
         mapping[AdType.APP_OPEN.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         mapping[AdType.INTERSTITIAL.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$com$drabenex$xmediator$core$domain$waterfall$entities$request$AdType = mapping;
   }
}
