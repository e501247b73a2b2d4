/*
 * Holds the context that initialize receives and caches the first non-null bidder token, so later
 * fetches skip the SDK call.
 */
package com.drabenex.xmediator.mediation.facebook.utils

import android.content.Context
import com.facebook.ads.BidderTokenProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Keeps the SDK's bidder token, fetched off the main thread once the network's init gives a context. */
class BidderTokenProviderCache {
    @Volatile
    private var applicationContext: Context? = null

    @Volatile
    private var token: String? = null

    /**
     * Only the application context is kept, so an activity passed here is not retained.
     */
    fun initialize(context: Context) {
        applicationContext = context.applicationContext
    }

    /** The cached token, fetched first when none is cached; null before initialize. */
    suspend fun fetchBidderToken(): String? = token ?: withContext(Dispatchers.IO) {
        // A null token is not cached, so the next call asks the SDK again.
        applicationContext?.let { BidderTokenProvider.getBidderToken(it) }?.also { token = it }
    }
}
