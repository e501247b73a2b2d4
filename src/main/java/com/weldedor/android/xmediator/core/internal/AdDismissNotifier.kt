/*
 * Calls the owner's emitSimulatedReward before calling onDismissed on its show listener, if one is
 * set.
 */
package com.weldedor.android.xmediator.core.internal

internal class AdDismissNotifier(private val owner: IafFullscreenLoadable) {
    suspend fun run() {
        owner.emitSimulatedReward()
        owner.showListener?.onDismissed()
    }
}
