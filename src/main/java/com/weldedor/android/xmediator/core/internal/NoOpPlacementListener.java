/*
 * Shared PlacementListener instance that adds no behavior of its own.
 */
package com.weldedor.android.xmediator.core.internal;

public final class NoOpPlacementListener implements PlacementListener {
    public static final NoOpPlacementListener INSTANCE = new NoOpPlacementListener();
}
