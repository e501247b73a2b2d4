/*
 * Singleton BaseMarker with no data that prints as "NativeShowError.NoLongerAvailable".
 */
package com.weldedor.android.xmediator.core.internal;

public final class NativeShowErrorNoLongerAvailable extends BaseMarker {

    public static final NativeShowErrorNoLongerAvailable INSTANCE = new NativeShowErrorNoLongerAvailable();

    @Override
    public String toString() {
        return "NativeShowError.NoLongerAvailable";
    }
}
