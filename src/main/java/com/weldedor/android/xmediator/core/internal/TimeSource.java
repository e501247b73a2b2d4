package com.weldedor.android.xmediator.core.internal;

/**
 * The SDK's uptime: in the foreground, and in all.
 */
public interface TimeSource {
    SdkTimeInfo currentUptime();
}
