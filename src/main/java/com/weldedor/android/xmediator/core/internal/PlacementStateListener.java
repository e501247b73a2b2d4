/*
 * Stateless singleton that maps a PlacementEvent by ordinal to an AppState. Ordinal 2 gives the
 * DefaultProvider instance, 6 gives StateMapper, 7 gives TrailingAppState, and every other
 * ordinal, including 0, gives null.
 */
package com.weldedor.android.xmediator.core.internal;

public final class PlacementStateListener implements PlacementListener {
    public static final PlacementStateListener INSTANCE = new PlacementStateListener();

    @Override
    public final AppState map(Object obj) {
        PlacementEvent event = (PlacementEvent) obj;
        event.getClass();
        int ordinal = event.ordinal();
        if (ordinal == 2) {
            return DefaultProvider.instance;
        }
        if (ordinal == 6) {
            return StateMapper.INSTANCE;
        }
        if (ordinal != 7) {
            return null;
        }
        return TrailingAppState.INSTANCE;
    }
}
