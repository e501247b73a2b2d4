/*
 * Holds one session's id and start time, plus a mutable lastUpdate that stays 0 until it is set.
 */
package com.weldedor.android.xmediator.core.internal;

public final class SessionTimer {
    public final String sessionId;
    public final long startTime;
    public long lastUpdate;

    public SessionTimer(String sessionId, long startTime) {
        this.sessionId = sessionId;
        this.startTime = startTime;
    }
}
