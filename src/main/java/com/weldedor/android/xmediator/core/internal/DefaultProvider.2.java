package com.weldedor.android.xmediator.core.internal;

/**
 * Shared stateless instance; use it instead of creating new ones.
 */
public final class DefaultProvider implements PlacementListener {
    public static final DefaultProvider instance = new DefaultProvider();
}
