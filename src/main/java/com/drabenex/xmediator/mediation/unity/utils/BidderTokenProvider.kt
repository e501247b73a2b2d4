/*
 * Supplies the Unity Ads bidder token for server-side bidding. Each adapter asks the SDK for a
 * token whenever server params are requested, then suspends until the token listener answers. It
 * returns the token under buyer_uid, or an Initialization error when the SDK gives none. The ad
 * format only labels the debug log line.
 */
package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.unity3d.ads.AdFormat
import com.unity3d.ads.IUnityAdsTokenListener
import com.unity3d.ads.UnityAds

/** Makes server bidder adapters that answer the Unity Ads bidder token as "buyer_uid". */
internal class BidderTokenProvider {
    /**
     * A new adapter is made on each call, and no token is cached, so every bid request asks the
     * SDK again.
     */
    fun createServerBidderToken(adFormat: AdFormat): ServerBidderAdapter = object : ServerBidderAdapter {
        override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> =
            wrapCallback { continuation ->
                UnityAds.getToken(object : IUnityAdsTokenListener {
                    // Example: a null or "" token gives an Initialization error, while "abc" gives
                    // server params {buyer_uid=abc}.
                    override fun onUnityAdsTokenReady(token: String?) {
                        XMediatorLogger.debug(Category.unity) { "onUnityAdsTokenReady ($adFormat): $token" }
                        // Unity answers null before it is initialized.
                        continuation.resume(
                            if (token.isNullOrBlank()) AdapterLoadError.Initialization.error()
                            else ServerBidderAdapterResponse(mapOf("buyer_uid" to token)).success()
                        )
                    }
                })
            }
    }
}
