/*
 * Keeps SDK initialization state shared across threads: atomic loading and ready flags, volatile
 * success and flag fields, updated from each InitResult by handleInitResult.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import java.util.concurrent.atomic.AtomicBoolean

internal class InitResultHolder {

    val isLoading: AtomicBoolean = AtomicBoolean(false)
    val isReady: AtomicBoolean = AtomicBoolean(false)
    @Volatile
    var successState: SuccessfulInitialization? = null
    @Volatile
    var initializedFlag: Boolean?  = null

    /**
     * Unlike the fields above, these two are neither volatile nor atomic.
     */
    var mediationResult: MediationResult? = null
    var errorMessage: String? = null

    fun handleInitResult(
        initResult: InitResult,
        deviceContext: FallbackStrategy,
    ) {
        when (initResult) {
            // Any of the three error results clears errorMessage, stops loading and sets
            // initializedFlag to false; isReady and successState keep whatever they held.
            InitResult.Error.AppDisabled,
            InitResult.Error.ReInit,
            InitResult.Error.RequestFailed -> {
                errorMessage = null
                isLoading.set(false)
                initializedFlag = false
            }

            is InitResult.Success -> {
                // A success pairs the result with the fallback strategy, and loading and flag
                // fields are left untouched here.
                successState = SuccessfulInitialization(
                    initResult,
                    deviceContext
                )
            }
        }
    }
}
