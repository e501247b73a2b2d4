/*
 * Suspend action that first unregisters the listener under key and then runs the cleanup action.
 */
package com.weldedor.android.xmediator.core.internal

internal class RemoveAndRunLambda(
    private val registry: ListenerRegistry,
    private val key: ListenerKey,
    private val action: CleanupAction
) : suspend () -> Unit{
    override suspend fun invoke() {
        registry.listeners.remove(key)
        action.run()
    }
}
