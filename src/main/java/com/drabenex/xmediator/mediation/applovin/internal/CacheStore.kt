/*
 * Turns an awaited MAX ad load into a bid response for the prebid flow. getBids suspends on
 * awaitAd and returns an error unchanged. A success is read as MaxBidSuccess for its eCPM and
 * network name. The loader itself is passed on under "cached_ad" in the local parameters, and the
 * network name goes into the server parameters and the track name.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

class CacheStore(
    private val adLoader: AdLoader2,
    private val bidSlot: BidSlot,
) : BidderAdapter {
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        val bidResponse = when (val bidCall = adLoader.awaitAd()) {
            is Either.Error -> return error(bidCall.error)
            is Either.Success -> bidCall.value as MaxBidSuccess
        }

        return success(
            BidderAdapterResponse(
                ecpm = bidResponse.ecpm,
                localParams = mapOf(
                    "cached_ad" to adLoader
                ),
                serverParams = mapOf(
                    "winner_partner_id" to bidResponse.networkName
                ),
                trackName = bidResponse.networkName,
            )
        )
    }
}
