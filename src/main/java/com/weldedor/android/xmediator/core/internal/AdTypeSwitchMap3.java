/*
 * Builds a lookup table from each AdType constant's position to a fixed case number, BANNER 1
 * through NATIVE 5, so code can branch on a plain int.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

public abstract class AdTypeSwitchMap3 {
   /**
    * Positions that were never assigned stay 0. A constant missing at run time raises
    * NoSuchFieldError, which is caught, and the rest of the table is still filled.
    */
   public static final int[] $SwitchMap$com$drabenex$xmediator$core$domain$waterfall$entities$request$AdType;

   static {
      int[] mapping = new int[AdType.values().length];
      try {
         mapping[AdType.BANNER.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         mapping[AdType.INTERSTITIAL.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         mapping[AdType.REWARDED.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         mapping[AdType.APP_OPEN.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         mapping[AdType.NATIVE.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$com$drabenex$xmediator$core$domain$waterfall$entities$request$AdType = mapping;
   }
}
