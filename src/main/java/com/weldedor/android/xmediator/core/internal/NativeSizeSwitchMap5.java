/*
 * Maps the COMPACT and STANDARD native sizes to cases 1 and 2. Positions that were never assigned
 * stay 0, and a constant missing at run time is skipped through the caught NoSuchFieldError.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class NativeSizeSwitchMap5 {
   public static final int[] $SwitchMap$com$drabenex$xmediator$core$api$Native$Size;

   static {
      int[] mapping = new int[AdFormat2.NativeSize.Size.values().length];
      try {
         mapping[AdFormat2.NativeSize.Size.COMPACT.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         mapping[AdFormat2.NativeSize.Size.STANDARD.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$com$drabenex$xmediator$core$api$Native$Size = mapping;
   }
}
