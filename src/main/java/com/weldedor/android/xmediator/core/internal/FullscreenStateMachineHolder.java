/*
 * Builds the lifecycle state machine for one fullscreen ad, linking idle, loading, loaded, shown,
 * closed and destroyed through load, fill, show, close and destroy phases. Transitions set the
 * next state, and state actions attach a callback to a phase that arrives in a given state. Every
 * state action sits on a state that has no transition for that phase: load actions avoid idle, and
 * show actions avoid loaded. Two toggles shape the machine, one bypassing it and one relaxing
 * where load actions apply. Callers use isAllowed to check the current state before acting.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.Arrays;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;

public final class FullscreenStateMachineHolder {
    public final StateMachine stateMachine;

    public FullscreenStateMachineHolder(Function0 loadAction, Function0 showAction, Function0 idleShowAction, Function0 loadingShowAction) {
        showAction.getClass();
        idleShowAction.getClass();
        loadingShowAction.getClass();
        IdleState initialState = IdleState.INSTANCE;
        // The bypass toggle is read once here and stored in the machine, so later toggle changes
        // do not affect this instance.
        this.stateMachine = new StateMachine(initialState, XMediatorToggles.INSTANCE.getFullscreenByPassStateMachine());
        LoadingState loadingState = LoadingState.INSTANCE;
        LoadedState loadedState = LoadedState.INSTANCE;
        ShownState shownState = ShownState.INSTANCE;
        ClosedState closedState = ClosedState.INSTANCE;
        DestroyedState destroyedState = DestroyedState.INSTANCE;
        // A failed load goes back to idle, so the same ad can load again; a show is used once.
        this.stateMachine.addTransition(initialState, FullscreenPhase.Load, loadingState);
        this.stateMachine.addTransition(loadingState, FullscreenPhase.Fill, loadedState);
        this.stateMachine.addTransition(loadingState, FullscreenPhase.NoFill, initialState);
        this.stateMachine.addTransition(loadingState, FullscreenPhase.RequestFailed, initialState);
        this.stateMachine.addTransition(loadedState, FullscreenPhase.Show, shownState);
        this.stateMachine.addTransition(shownState, FullscreenPhase.Dismissed, closedState);
        this.stateMachine.addTransition(shownState, FullscreenPhase.FailedToShow, closedState);
        // Destroy is reachable from every other state, and no transition leaves destroyed, so it
        // is terminal.
        for (PlacementListener state : new PlacementListener[]{initialState, loadingState, loadedState, shownState, closedState}) {
            this.stateMachine.addTransition(state, FullscreenPhase.Destroy, destroyedState);
        }
        FullscreenPhase loadPhase = FullscreenPhase.Load;
        this.stateMachine.addStateAction(loadingState, loadPhase, loadAction);
        this.stateMachine.addStateAction(shownState, loadPhase, loadAction);
        this.stateMachine.addStateAction(destroyedState, loadPhase, loadAction);
        // With the relaxed toggle on, a load arriving in loaded or closed has no action attached.
        if (!XMediatorToggles.INSTANCE.getFullscreenRelaxedStateMachineEnabled()) {
            this.stateMachine.addStateAction(loadedState, loadPhase, loadAction);
            this.stateMachine.addStateAction(closedState, loadPhase, loadAction);
        }
        FullscreenPhase showPhase = FullscreenPhase.Show;
        this.stateMachine.addStateAction(shownState, showPhase, showAction);
        this.stateMachine.addStateAction(closedState, showPhase, showAction);
        this.stateMachine.addStateAction(destroyedState, showPhase, showAction);
        // Showing from idle or while loading runs its own action, not the normal show action.
        this.stateMachine.addStateAction(initialState, showPhase, idleShowAction);
        this.stateMachine.addStateAction(loadingState, showPhase, loadingShowAction);
    }

    public final boolean isAllowed(PlacementListener... allowedStates) {
        StateMachine machine = this.stateMachine;
        // The argument array is copied before the check. Passing no states returns false unless
        // bypass is on.
        PlacementListener[] states = Arrays.copyOf(allowedStates, allowedStates.length);
        // With the bypass enabled every state is allowed
        if (machine.bypass) {
            return true;
        }
        // Membership uses equality against the current state, and the states here are singletons;
        // for example, isAllowed(LoadedState.INSTANCE) is true only after a fill and before a show
        // or destroy.
        return ArraysKt.contains(states, machine.getState());
    }
}
