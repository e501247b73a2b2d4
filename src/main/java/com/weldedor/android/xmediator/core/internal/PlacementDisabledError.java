/*
 * Singleton load result for a placement outside the allowed set; its toString is
 * placement_disabled.
 */
package com.weldedor.android.xmediator.core.internal;

public final class PlacementDisabledError extends AdResult {
    public static final PlacementDisabledError INSTANCE = new PlacementDisabledError();

    @Override
    public final String toString() {
        return "placement_disabled";
    }
}
