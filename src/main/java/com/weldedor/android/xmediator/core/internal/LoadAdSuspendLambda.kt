/*
 * Resolves one ad load request for a placement. It builds bidder-stage components that match the
 * owner's ad format and runs bidding on them. It then hands the bidding result to a waterfall
 * adapter, which yields either an AdResult or a LoadablePair. One fresh request id ties the bidder
 * components and the waterfall adapter to the same load.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

internal class LoadAdSuspendLambda(
    private val owner: PlacementLoader,
    private val placementId: String,
    private val customProperties: CustomProperties,
    private val request: AdLoadData,
) : suspend (CoroutineScope) -> Either<AdResult, LoadablePair> {

    override suspend fun invoke(scope: CoroutineScope): Either<AdResult, LoadablePair> {
        AdProviderLogger.logDebug(owner.adFormat.toString()) {
            "to resolve $request"
        }

        // Generated once per invocation and passed to both createComponents and
        // createBannerAdapter, so every stage of this load shares one id.
        val requestId = UUID.randomUUID().toString()

        // Bidder stage components
        val components = when (val adFormat = owner.adFormat) {
            is AdFormat2.Banner -> {
                // Banner / Adaptive / Mrec / Tablet
                val bidderAdapterCreator = BannerBidderAdapterCreator(
                    adFormat.size,
                )
                // The banner's size parameterizes the bidder adapter creator, so bidders are built
                // for that exact size.
                ServiceLocator.createComponents(
                    placementId = placementId,
                    bidderNetworkResolver = bidderAdapterCreator,
                    bidderAdapterFactory = BannerServerBidderAdapterFactory(),
                    application = owner.application,
                    requestId = requestId,
                )
            }

            is AdFormat2.FullScreen -> {
                val adType = AdFormats.toAdType(adFormat)
                // The full-screen format is mapped to an AdType to pick the bidder pair: REWARDED
                // uses the video pair, INTERSTITIAL uses the interstitial pair, and any other type
                // falls back to the unsupported pair.
                val (bidderNetworkCreator, bidderAdapterFactory) = when (adType) {
                    AdType.REWARDED -> VideoBidderLoader() to VideoBidderAdapterFactory()

                    AdType.INTERSTITIAL -> InterstitialBidderNetworkLoader() to InterstitialBidderNetworkResolver()

                    else -> UnsupportedBidderLoader() to UnsupportedBidderNetworkCreator()
                }
                ServiceLocator.createComponents(
                    placementId = placementId,
                    bidderNetworkResolver = bidderNetworkCreator,
                    bidderAdapterFactory = bidderAdapterFactory,
                    application = owner.application,
                    requestId = requestId,
                )
            }

            is AdFormat2.NativeSize -> ServiceLocator.createComponents(
                placementId = placementId,
                bidderNetworkResolver = UnsupportedBidderNetwork(),
                bidderAdapterFactory = UnsupportedTypeFactory(),
                application = owner.application,
                requestId = requestId,
            )
        }

        // coroutineScope waits until requestBidding and any coroutines it starts in this scope
        // finish; a failure in one of them cancels the rest and is rethrown here.
        val result = coroutineScope {
            requestBidding(components)
        }

        // The size argument is non-null only for banner formats; for full-screen and native
        // formats the safe cast yields null, and the full format is passed alongside.
        val waterfallAdapter = owner.defaultBidCalculator.createBannerAdapter(
            placementId,
            requestId,
            (owner.adFormat as? AdFormat2.Banner)?.size,
            owner.adFormat,
        )

        // The returned Either is the outcome of the waterfall request built from the bidding
        // result and the caller's custom properties.
        return waterfallAdapter.requestAd(placementId, result, customProperties)
    }
}
