package com.weldedor.android.xmediator.core.internal;

/** The filler's wait before retrying placements that failed or had no fill. */
public interface RetryBackoff {
    /** Milliseconds left to wait; the first read starts the wait. */
    long getDelay();

    /** A retry failed: the next wait grows. */
    void increaseDelay();

    /** Back to the initial wait; true when there was something to reset. */
    boolean reset();
}
