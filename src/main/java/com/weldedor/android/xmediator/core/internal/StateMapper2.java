/*
 * Stateless singleton that maps a ComponentState to an AppState by ordinal: 1 gives
 * ActiveAppState, 2 gives DefaultProvider, and any other ordinal gives null.
 */
package com.weldedor.android.xmediator.core.internal;

public final class StateMapper2 implements PlacementListener {
    public static final StateMapper2 INSTANCE = new StateMapper2();

    @Override
    public final AppState map(Object obj) {
        // Any argument that is not a ComponentState throws ClassCastException.
        ComponentState componentState = (ComponentState) obj;

        switch (componentState.ordinal()) {
            case 1:
                return ActiveAppState.instance;

            case 2:
                return DefaultProvider.instance;

            default:
                return null;
        }
    }
}
