package com.weldedor.android.xmediator.core.internal;

/**
 * A [Clock] implementation that always returns 0.
 */
public final class ZeroValueProvider implements Clock {
    @Override
    public final long now() {
        // The result never changes, so anything reading this clock sees every instant as zero and
        // any elapsed time computed from it is zero.
        return 0L;
    }
}
