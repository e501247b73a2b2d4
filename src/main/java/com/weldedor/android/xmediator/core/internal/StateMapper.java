/*
 * Shared singleton that maps an AppStateType to an AppState. The constant whose table entry is 1
 * yields DefaultStrategy.INSTANCE, and every other value yields null.
 */
package com.weldedor.android.xmediator.core.internal;

public final class StateMapper implements PlacementListener {
    public static final StateMapper INSTANCE = new StateMapper();

    @Override
    public final AppState map(Object o) {
        AppStateType stateType = (AppStateType) o;
        stateType.getClass();
        switch (AppStateTypeSwitchMap.$SwitchMap$com$weldedor$android$xmediator$core$internal$AppStateType[stateType.ordinal()]) {
            case 1: {
                return DefaultStrategy.INSTANCE;
            }
        }
        return null;
    }
}
