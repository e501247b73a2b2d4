/*
 * Wraps one suspending saveCurrentHost call and returns its result.
 */
package com.weldedor.android.xmediator.core.internal

private class KeyLookupContinuation(private val hostRepository: HostRepository) {
    suspend fun invoke(): Any? {
        return hostRepository.saveCurrentHost(null)
    }
}
