package com.weldedor.android.xmediator.core.internal;

/**
 * Reads a snapshot of the app's and the device's memory.
 */
public interface Marker {
    MemorySnapshot snapshot();
}
