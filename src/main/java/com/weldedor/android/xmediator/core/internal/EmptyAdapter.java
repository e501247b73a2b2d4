package com.weldedor.android.xmediator.core.internal;

/**
 * ReportMarker that sleeps the calling thread; an interrupt ends the wait early and stays set.
 */
public final class EmptyAdapter implements ReportMarker {
    @Override
    public void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
