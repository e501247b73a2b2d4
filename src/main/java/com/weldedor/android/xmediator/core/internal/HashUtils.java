package com.weldedor.android.xmediator.core.internal;

/**
 * Folds a double's hash into a running hash and multiplies the sum.
 */
public abstract class HashUtils {
   public static int hashDouble(double value, int hash, int multiplier) {
      return (Double.hashCode(value) + hash) * multiplier;
   }
}
