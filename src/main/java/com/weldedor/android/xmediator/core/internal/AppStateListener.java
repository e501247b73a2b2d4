/*
 * Stateless singleton that maps a PlacementEvent by ordinal to an AppState. Ordinal 0 gives
 * InitialAppState, ordinal 2 gives the DefaultProvider instance, and every other ordinal gives
 * null.
 */
package com.weldedor.android.xmediator.core.internal;

public final class AppStateListener implements PlacementListener {
    public static final AppStateListener INSTANCE = new AppStateListener();

    @Override
    public final AppState map(Object obj) {
        PlacementEvent event = (PlacementEvent) obj;
        event.getClass();
        int ordinal = event.ordinal();
        if (ordinal == 0) {
            return InitialAppState.INSTANCE;
        }
        if (ordinal != 2) {
            return null;
        }
        return DefaultProvider.instance;
    }
}
