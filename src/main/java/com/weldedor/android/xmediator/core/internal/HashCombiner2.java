/*
 * Computes (Long.hashCode(value) + addend) * multiplier. For example, value 5, addend 1 and
 * multiplier 31 give 186.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class HashCombiner2 {
   public static int combineHash(long value, int addend, int multiplier) {
      return (Long.hashCode(value) + addend) * multiplier;
   }
}
