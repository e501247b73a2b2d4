/*
 * Wraps one suspending countImpressions call on the refresh scheduler and passes its result
 * straight back.
 */
package com.weldedor.android.xmediator.core.internal

private class AdTypeContinuation(private val refreshScheduler: RefreshScheduler) {
    suspend fun invoke(): Any? {
        return refreshScheduler.countImpressions(null)
    }
}
