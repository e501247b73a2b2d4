package com.weldedor.android.xmediator.core.internal;

/**
 * Marker interface.
 */
public interface MarkerInterface2 {
}
