/*
 * Invokes the repository's handleResponse with both arguments null.
 */
package com.weldedor.android.xmediator.core.internal

internal class StateContinuation(private val AdViewState: AdRepository) {
    suspend operator fun invoke() = AdViewState.handleResponse(null, null)
}
