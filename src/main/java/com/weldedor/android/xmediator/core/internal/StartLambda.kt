package com.weldedor.android.xmediator.core.internal

/** Suspend step that waits on the repository's state holder. */
class StartLambda(
    private val controller: ConfigRepository
) {
    /**
     * Suspends until the repository's state holder reports its state.
     */
    suspend fun start() {
        controller.stateHolder.awaitState()
    }
}
