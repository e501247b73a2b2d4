/*
 * Wraps a static boolean lookup as a Kotlin function.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.jvm.functions.Function0;

public final class FeatureCheck {
   public final Function0<Boolean> check;

   public FeatureCheck() {
      // Each invocation queries ServiceLocator again, so the result is never cached.
      Function0<Boolean> function = FeatureCheck::isEnabled;
      this.check = function;
   }

   public static final boolean isEnabled() {
      return ServiceLocator.adContextEnvironment();
   }
}
