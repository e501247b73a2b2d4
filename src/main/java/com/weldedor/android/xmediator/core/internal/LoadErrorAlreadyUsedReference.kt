/*
 * Wraps the controller's notifyLoadErrorAlreadyUsed call as a function value that takes no
 * arguments.
 */
package com.weldedor.android.xmediator.core.internal

internal class LoadErrorAlreadyUsedReference(
    private val controller: FullscreenAdController
): () -> Unit {
    override fun invoke() {
        controller.notifyLoadErrorAlreadyUsed()
    }
}
