package com.weldedor.android.xmediator.core.internal;

/**
 * Default implementation of PlacementListener that does nothing.
 */
public final class DefaultImplementation implements PlacementListener {
    /**
     * A shared, stateless no-op listener.
     */
    public static final DefaultImplementation INSTANCE = new DefaultImplementation();
}
