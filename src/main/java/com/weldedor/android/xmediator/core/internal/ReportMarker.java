package com.weldedor.android.xmediator.core.internal;

/**
 * Waits on the calling thread; PacingInterceptor uses it to hold a paced request back.
 */
public interface ReportMarker {
    void sleep(long millis);
}
