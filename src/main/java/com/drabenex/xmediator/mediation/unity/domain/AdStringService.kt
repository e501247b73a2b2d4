/*
 * The contract for fetching ad markup asynchronously, with a way to cancel the pending fetch.
 */
package com.drabenex.xmediator.mediation.unity.domain

/** Fetches the ad markup for a load from a URL. */
interface AdStringService {
    fun getAdString(url: String, callback: (Result<String>) -> Unit)

    /** Stops a pending fetch; its callback is then not called. */
    fun cancel()
}
