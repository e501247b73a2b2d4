package com.weldedor.android.xmediator.core.internal;

/**
 * Takes the events the SDK reports, to be sent in batches.
 */
public interface EventBatcher2 {
    void append(BatchEvent event);
}
