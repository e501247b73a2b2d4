/*
 * Acts as a clock that always reports zero, so any elapsed time computed from it is zero.
 */
package com.weldedor.android.xmediator.core.internal;

public final class ZeroClock implements Clock {
    @Override
    public final long now() {
        return 0L;
    }
}
