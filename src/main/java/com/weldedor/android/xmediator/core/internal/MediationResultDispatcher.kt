/*
 * Passes the owner's current mediation result to the callback, if there is one.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.MediationResult

internal class MediationResultDispatcher(
    private val owner: MediationInitializer,
    private val callback: (MediationResult) -> Unit,
) {
    fun dispatch() {
        owner.state.apply {
            val onResult = callback::invoke
            // If no result is set yet, the callback is not called.
            mediationResult?.apply {
                onResult(this)
            }
        }
    }
}
