/*
 * A function object that passes each InitResult it receives on to the receiver's completeInit.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitResult

internal class InitResultHandler(private val receiver: MediationInitCoordinator) : (InitResult) -> Unit {
    override fun invoke(result: InitResult) {
        receiver.completeInit(result)
    }
}
