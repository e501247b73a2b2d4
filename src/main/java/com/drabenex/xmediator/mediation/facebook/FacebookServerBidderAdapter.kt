/*
 * Supplies the server-side bidder's request params for the Facebook network by reading the bidder
 * token through the network's cache.
 */
package com.drabenex.xmediator.mediation.facebook

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse

/** Answers the network's bidder token, from its cache, as "buyer_uid"; no token before init. */
internal class FacebookServerBidderAdapter(private val network: XMediatorFacebookMediationNetwork) : ServerBidderAdapter {
    override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
        val token = network.bidderTokenProviderCache.fetchBidderToken()
        // A null or blank token fails as an initialization error, so an empty buyer_uid is never
        // sent.
        return if (token.isNullOrBlank()) AdapterLoadError.Initialization.error()
        else ServerBidderAdapterResponse(mapOf("buyer_uid" to token)).success()
    }
}
