/*
 * Singleton marker for a destroyed native show error; toString gives a fixed label.
 */
package com.weldedor.android.xmediator.core.internal;

public final class NativeShowErrorDestroyed extends BaseMarker {
  public static final NativeShowErrorDestroyed INSTANCE = new NativeShowErrorDestroyed();

  @Override
  public final String toString() {
    return "NativeShowError.Destroyed";
  }
}
