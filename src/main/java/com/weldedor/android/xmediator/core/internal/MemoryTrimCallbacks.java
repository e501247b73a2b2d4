/*
 * Translates Android memory callbacks into CacheRequest values and forwards each one to the
 * MemoryMonitor. onLowMemory always sends LOW_MEMORY, onTrimMemory maps the platform trim level,
 * and configuration changes send nothing.
 */
package com.weldedor.android.xmediator.core.internal;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public final class MemoryTrimCallbacks implements ComponentCallbacks2 {

    public final MemoryMonitor monitor;

    public MemoryTrimCallbacks(MemoryMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onLowMemory() {
        monitor.onTrimMemory(CacheRequest.LOW_MEMORY);
    }

    @Override
    public void onTrimMemory(int level) {
        CacheRequest request;
        if (level == 5) {
            request = CacheRequest.RUNNING_MODERATE;
        } else if (level == 10) {
            request = CacheRequest.RUNNING_LOW;
        } else if (level == 15) {
            request = CacheRequest.RUNNING_CRITICAL;
        } else if (level == 20) {
            request = CacheRequest.UI_HIDDEN;
        } else if (level == 40) {
            request = CacheRequest.BACKGROUND;
        } else if (level == 60) {
            request = CacheRequest.MODERATE;
        } else if (level == 80) {
            request = CacheRequest.COMPLETE;
        } else {
            request = CacheRequest.UNKNOWN;
        }
        monitor.onTrimMemory(request);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }
}
