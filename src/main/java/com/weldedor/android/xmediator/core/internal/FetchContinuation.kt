/*
 * Suspends on the owner's server-parameter fetch, passing null, and returns its result.
 */
package com.weldedor.android.xmediator.core.internal

internal class FetchContinuation(private val owner: ServerBidParamsLoader) {
    suspend fun run(): Any? {
        return this.owner.fetchServerParams(null)
    }
}
