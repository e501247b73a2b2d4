package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.Arrays;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;

/**
 * Builds the state machine that decides which action runs for each fullscreen phase in each state.
 */
public final class FullscreenStateMachineHolder {
    public final StateMachine stateMachine;

    /**
     * The three show actions must be non-null; loadAction is not checked here.
     */
    public FullscreenStateMachineHolder(LoadAction loadAction, Function0 showAction, Function0 idleShowAction, Function0 closedShowAction) {
        showAction.getClass();
        idleShowAction.getClass();
        closedShowAction.getClass();
        IdleState initialState = IdleState.INSTANCE;
        // Starts in IdleState; the bypass toggle is read once, at construction time.
        this.stateMachine = new StateMachine(initialState, XMediatorToggles.INSTANCE.getFullscreenByPassStateMachine$com_weldedor_android_xmediator_core());
        LoadingState loadingState = LoadingState.INSTANCE;
        FullscreenPhase loadPhase = FullscreenPhase.Load;
        this.stateMachine.addStateAction(loadingState, loadPhase, loadAction);
        DefaultImplementation defaultImplementation = DefaultImplementation.INSTANCE;
        this.stateMachine.addStateAction(defaultImplementation, loadPhase, loadAction);
        // With relaxed mode on, these two states get no load action, so a load there is not routed
        // to loadAction.
        if (!XMediatorToggles.INSTANCE.getFullscreenRelaxedStateMachineEnabled$com_weldedor_android_xmediator_core()) {
            this.stateMachine.addStateAction(StateMapper2.INSTANCE, loadPhase, loadAction);
            this.stateMachine.addStateAction(RelaxedState.INSTANCE, loadPhase, loadAction);
        }
        StateMapper stateMapper = StateMapper.INSTANCE;
        this.stateMachine.addStateAction(stateMapper, loadPhase, loadAction);
        ReadyState readyState = ReadyState.INSTANCE;
        this.stateMachine.addStateAction(readyState, loadPhase, loadAction);
        DefaultStrategy defaultStrategy = DefaultStrategy.INSTANCE;
        this.stateMachine.addStateAction(defaultStrategy, loadPhase, loadAction);
        DefaultProvider defaultProvider = DefaultProvider.instance;
        this.stateMachine.addStateAction(defaultProvider, loadPhase, loadAction);
        FullscreenPhase showPhase = FullscreenPhase.Show;
        this.stateMachine.addStateAction(loadingState, showPhase, showAction);
        this.stateMachine.addStateAction(defaultImplementation, showPhase, showAction);
        this.stateMachine.addStateAction(stateMapper, showPhase, showAction);
        this.stateMachine.addStateAction(readyState, showPhase, showAction);
        this.stateMachine.addStateAction(defaultProvider, showPhase, showAction);
        this.stateMachine.addStateAction(defaultStrategy, showPhase, showAction);
        // Showing from idle or closed runs its own action, not the normal show action.
        this.stateMachine.addStateAction(initialState, showPhase, idleShowAction);
        this.stateMachine.addStateAction(ClosedState.INSTANCE, showPhase, closedShowAction);
    }

    /**
     * True when the current state is one of the given states, or always when the bypass toggle was
     * on at construction time.
     */
    public final boolean isAllowed(PlacementListener... allowedStates) {
        StateMachine machine = this.stateMachine;
        PlacementListener[] states = Arrays.copyOf(allowedStates, allowedStates.length);
        // With the bypass enabled every state is allowed
        if (machine.bypassEnabled) {
            return true;
        }
        return ArraysKt.contains(states, machine.currentState);
    }
}
