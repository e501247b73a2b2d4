package com.weldedor.android.xmediator.core.internal;

/**
 * Notified once the session is ready.
 */
public interface SessionListener {
    void onReady();
}
