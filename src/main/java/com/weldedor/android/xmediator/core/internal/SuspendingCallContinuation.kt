/*
 * Suspends on the proxy's insertReport call with a null argument, returning its result.
 */
package com.weldedor.android.xmediator.core.internal

internal class SuspendingCallContinuation(private val proxy: SafeStorageProxy) {
    suspend fun run(): Any? {
        return this.proxy.insertReport(null)
    }
}
