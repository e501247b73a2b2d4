/*
 * Wraps one suspending updateTotals call on the storage proxy and returns its result.
 */
package com.weldedor.android.xmediator.core.internal

private class ListIntervalContinuation(private val safeStorageProxy: SafeStorageProxy) {
    suspend fun invoke(): Any? {
        return safeStorageProxy.updateTotals(null, 0L, 0)
    }
}
