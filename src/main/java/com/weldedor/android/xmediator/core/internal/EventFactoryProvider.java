package com.weldedor.android.xmediator.core.internal;

/**
 * Gives the lifetime stats report sent with requests.
 */
public interface EventFactoryProvider {
    GlobalStatsReport snapshot(EventType eventType);
}
