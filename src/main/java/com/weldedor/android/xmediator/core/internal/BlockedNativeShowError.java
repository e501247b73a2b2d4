/*
 * Declares a singleton marker whose only behavior is returning "NativeShowError.Blocked" from
 * toString.
 */
package com.weldedor.android.xmediator.core.internal;

public final class BlockedNativeShowError extends BaseMarker {
    public static final BlockedNativeShowError INSTANCE = new BlockedNativeShowError();

    @Override
    public final String toString() {
        return "NativeShowError.Blocked";
    }
}
