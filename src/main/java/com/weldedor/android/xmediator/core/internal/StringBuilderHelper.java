/*
 * Appends a number and then one character to the builder, and returns the builder's whole
 * contents.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class StringBuilderHelper {
   public static String appendLongAndChar(StringBuilder builder, long value, char suffix) {
      builder.append(value);
      builder.append(suffix);
      return builder.toString();
   }
}
