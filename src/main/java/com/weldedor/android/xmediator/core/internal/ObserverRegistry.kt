/*
 * Keeps handlers that each run an action only when a notified state and event both equal the pair
 * given at registration. addStateAction wraps that pair and the action in a closure over
 * matchAndInvoke, and notifyListeners passes each notification to every stored closure.
 */
package com.weldedor.android.xmediator.core.internal

class ObserverRegistry(
    private var state: AppState,
    private val enabled: Boolean,
) {
    private val listeners = mutableSetOf<(AppState, Any) -> Unit>()
    fun <T : Enum<T>> addStateAction(
        targetState: AppState,
        event: T,
        action: () -> Unit,
    ) {
        val expectedEvent: Any = event
        // Each closure is a distinct object, so registering the same pair twice stores two
        // handlers and runs the action twice.
        listeners.add { currentState, currentEvent ->
            matchAndInvoke(targetState, expectedEvent, action, currentState, currentEvent)
        }
    }

    @Suppress("ForbiddenMethodCall")
    private fun matchAndInvoke(
        targetState: AppState,
        expectedEvent: Any,
        action: () -> Unit,
        currentState: AppState,
        currentEvent: Any?,
    ) = if (targetState == currentState && expectedEvent == currentEvent) {
        action()
    } else {
        Unit
    }

    fun notifyListeners(currentState: AppState, event: Any) {
        listeners.forEach { handler ->
            handler(currentState, event)
        }
    }
}
