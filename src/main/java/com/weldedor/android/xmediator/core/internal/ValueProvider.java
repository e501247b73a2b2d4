/*
 * One getter, so any holder of a load result can implement it.
 */
package com.weldedor.android.xmediator.core.internal;

/**
 * Gives a banner's load result (ValueWrapper).
 */
public interface ValueProvider {
    InternalLoadResult getValue();
}
