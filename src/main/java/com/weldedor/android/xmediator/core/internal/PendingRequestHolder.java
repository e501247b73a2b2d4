package com.weldedor.android.xmediator.core.internal;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Shared instance; current is one process-wide reference that starts as null.
 */
public final class PendingRequestHolder implements MetricStore {
    public static final PendingRequestHolder instance = new PendingRequestHolder();
    public static final AtomicReference current = new AtomicReference(null);
}
