/*
 * Maps an AdState by its ordinal: 0 gives InitialState, 1 gives ShownState, and any other value
 * gives null.
 */
package com.weldedor.android.xmediator.core.internal;

public final class StateMapper3 implements AppState {
    public static final StateMapper3 INSTANCE = new StateMapper3();

    @Override
    public AppState mapState(Object value) {
        // A value that is not an AdState throws ClassCastException here.
        AdState adState = (AdState) value;

        switch (adState.ordinal()) {
            case 0:
                return InitialState.INSTANCE;
            case 1:
                return ShownState.INSTANCE;
            default:
                return null;
        }
    }
}
