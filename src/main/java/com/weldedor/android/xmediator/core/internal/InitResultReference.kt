/*
 * Wraps a coordinator as a plain function, so any InitResult passed in is handed to its
 * completeInit.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitResult

internal class InitResultReference(val instance: MediationInitCoordinator) :
    Function1<InitResult, Unit> {
    override fun invoke(p1: InitResult) {
        instance.completeInit(p1)
    }
}
