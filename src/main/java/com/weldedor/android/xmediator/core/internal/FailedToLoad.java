/*
 * Single shared BaseMarker instance whose toString returns NativeShowError.FailedToLoad.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class FailedToLoad extends BaseMarker {
    public static final FailedToLoad INSTANCE = new FailedToLoad();

    @Override
    @NotNull
    public final String toString() {
        return "NativeShowError.FailedToLoad";
    }
}
