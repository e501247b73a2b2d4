/*
 * Offers one shared instance of the PlacementListener type that has no state.
 */
package com.weldedor.android.xmediator.core.internal;

public final class ShownState implements PlacementListener {
    public static final ShownState INSTANCE = new ShownState();
}
