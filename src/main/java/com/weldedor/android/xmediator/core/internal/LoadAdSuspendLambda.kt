package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import java.util.UUID
import kotlinx.coroutines.coroutineScope

/**
 * Builds the bidder components for one load of placementId and hands their result to a waterfall
 * adapter. The adapter's ad is the return value.
 */
internal class LoadAdSuspendLambda(
    private val owner: PlacementLoader,
    private val placementId: String,
    private val customProperties: CustomProperties,
    private val request: LoadRequest,
) {

    suspend operator fun invoke(): Any? {
        AdProviderLogger.logDebug(owner.adFormat.toString()) {
            "to resolve $request"
        }

        // One requestId is shared by the components, the lifecycle analytics and the adapter, so
        // their events line up for a single load.
        val requestId = UUID.randomUUID().toString()

        val placement = owner.placementProvider.find(placementId)

        // Bidder stage components
        val components = when (val adFormat = owner.adFormat) {
            is AdTypeVariant -> {
                // Banner / Adaptive / Mrec / Tablet
                val bidderAdapterCreator = BannerBidderAdapterCreator(
                    adFormat.toBannerSize(owner.application),
                )
                ServiceLocator.createComponents(
                    placementId = placementId,
                    bidderNetworkResolver = bidderAdapterCreator,
                    bidderAdapterFactory = BannerServerBidderAdapterFactory(),
                    application = owner.application,
                    requestId = requestId,
                )
            }

            is ResultKey -> {
                // Only Rewarded and Interstitial get real bidder pairs. Any other ad type falls
                // back to the unsupported loader and creator.
                val adType = AdFormats.toAdType(adFormat)
                val (bidderNetworkCreator, bidderAdapterFactory) = when (adType) {
                    AdType.Rewarded -> VideoBidderLoader() to VideoBidderAdapterFactory()

                    AdType.Interstitial -> InterstitialBidderLoader() to InterstitialBidderNetworkResolver()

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

            is NativeSizeKey -> ServiceLocator.createComponents(
                placementId = placementId,
                bidderNetworkResolver = UnsupportedBidderNetwork(),
                bidderAdapterFactory = UnsupportedTypeFactory(),
                application = owner.application,
                requestId = requestId,
            )
        }

        // coroutineScope returns only after every child coroutine started while processing has
        // finished. If a child fails, the others are cancelled and the error reaches the caller.
        val result = coroutineScope {
            ProcessComponents(components)()
        }

        val waterfallAdapter = owner.bannerFactory.createBannerAdapter(
            placementId = placementId,
            requestId = requestId,
            analytics = ServiceLocator.createLifecycle(placementId, AdFormats.toAdType(owner.adFormat), requestId),
            size = (owner.adFormat as? AdTypeVariant)?.toBannerSize(owner.application),
            adFormat = owner.adFormat,
        )

        return waterfallAdapter.requestAd(placement, result, customProperties)
    }
}
