/*
 * Maps an AdState to an AppState by ordinal: the first constant to HiddenState, the second to
 * ShownState, and any other to null.
 */
package com.weldedor.android.xmediator.core.internal;

public final class StateMapper implements AppState {
    public static final StateMapper INSTANCE = new StateMapper();

    @Override
    public final AppState map(Object o) {
        AdState state = (AdState) o;
        switch (state.ordinal()) {
            case 0: return HiddenState.INSTANCE;
            case 1: return ShownState.INSTANCE;
            default: return null;
        }
    }
}
