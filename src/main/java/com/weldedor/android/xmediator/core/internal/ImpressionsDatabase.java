package com.weldedor.android.xmediator.core.internal;

/**
 * Marker type with no methods of its own.
 */
public interface ImpressionsDatabase {
}
