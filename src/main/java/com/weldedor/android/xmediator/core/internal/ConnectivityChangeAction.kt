/*
 * Reacts to a connectivity change by storing the online flag on the shared RetryState, logging it
 * with the remaining time, and then asking that state to reevaluate.
 */
package com.weldedor.android.xmediator.core.internal

internal class ConnectivityChangeAction(
    private val owner: RetryState,
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(online: Boolean) {
        owner.connected = online
        owner.logDebug { connectivityChangedMessage(owner, online) }
        // This runs after connected is updated, so the reevaluation sees the new flag.
        owner.reevaluate()
    }

    companion object {
        private fun connectivityChangedMessage(
            l: RetryState,
            z: Boolean,
        ): String {
            val name = l.name
            val remainingMs = l.remainingMs.get()
            return "$name connectivity changed: online=$z, remaining=$remainingMs ms"
        }
    }
}
