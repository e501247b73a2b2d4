/*
 * Saved state of a suspended updatePurchaseUsdAmount call. invokeSuspend stores the resume value,
 * sets the top bit of resultState and re-enters the method with placeholder arguments.
 */
package com.weldedor.android.xmediator.core.internal

/** Suspended state of [PurchaseProcessor.updatePurchaseUsdAmount]. */
internal class TimedContinuation(
    private val processor: PurchaseProcessor
) {
    var resultState: Int = 0

    var key: String? = null

    var result: Any? = null

    fun invokeSuspend(result: Any?): Any? {
        this.result = result
        this.resultState = resultState or Int.MIN_VALUE
        return processor.updatePurchaseUsdAmount(null, 0.0, this)
    }
}
