/*
 * Defines the fullscreen triggers, three fixed states and a table-driven state machine. The owner
 * registers transitions and refusal actions, then asks next for the target state. The owner must
 * assign state itself, because next never changes it. Entries are keyed by (state, trigger) pair,
 * so registering a pair again replaces the earlier entry.
 */
package com.weldedor.android.xmediator.core.internal

/** What moves a fullscreen ad from one state to the next. */
enum class FullscreenPhase { Load, Fill, NoFill, RequestFailed, Show, FailedToShow, Dismissed, Destroy }

/** A fullscreen ad whose load was asked for and has not answered yet. */
object LoadingState : PlacementListener

/** A fullscreen ad after its show ended, dismissed or failed: it can't load or show again. */
object ClosedState : PlacementListener

/** A destroyed fullscreen ad. */
object DestroyedState : PlacementListener

/**
 * A fullscreen ad's state machine: the current state, the state each trigger leads to from each
 * state, and the action run when a trigger is refused in a state. With bypass on, the owner runs
 * every trigger and never reads the state.
 */
class StateMachine(initialState: PlacementListener, @JvmField val bypass: Boolean) {
    /**
     * Public and mutable: only the owner's assignment moves the machine.
     */
    var state: PlacementListener = initialState
    /**
     * A pair with no entry means the trigger is refused in that state.
     */
    private val transitions = HashMap<Pair<PlacementListener, FullscreenPhase>, PlacementListener>()
    private val refusals = HashMap<Pair<PlacementListener, FullscreenPhase>, () -> Unit>()

    fun addTransition(from: PlacementListener, trigger: FullscreenPhase, to: PlacementListener) {
        transitions[from to trigger] = to
    }

    fun addStateAction(state: PlacementListener, trigger: FullscreenPhase, action: () -> Unit) {
        refusals[state to trigger] = action
    }

    /** The state the trigger leads to from the current state, or null when it is refused there. */
    fun next(trigger: FullscreenPhase): PlacementListener? = transitions[state to trigger]

    /**
     * Runs the action registered for the given state, which need not be the current one. Nothing
     * happens when no action is registered.
     */
    fun rejectTransition(state: PlacementListener, trigger: FullscreenPhase) {
        refusals[state to trigger]?.invoke()
    }
}
