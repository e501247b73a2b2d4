/*
 * Fires queued actions when a timeout occurs. Under the owner's lock it copies and clears the
 * pending list, then fires that copy outside the lock with reason Timeout.
 */
package com.weldedor.android.xmediator.core.internal

internal class FlushPendingLambda(private val owner: ShowEventSynchronizer) {

    operator fun invoke() {
        val actions = synchronized(owner.lock) {
            when {
                // Returns without firing once the event has been shown or when nothing is queued.
                owner.showed || owner.pendingActions.isEmpty() -> return
                else -> {
                    owner.timeoutJob = null
                    if (owner.pendingActions.isEmpty()) {
                        emptyList()
                    } else {
                        owner.pendingActions.toList().also { owner.pendingActions.clear() }
                    }
                }
            }
        }
        owner.fireActions(actions, FlushReason.Timeout)
    }
}
