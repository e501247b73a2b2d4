package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

/**
 * The load PlacementLoader runs for a placement that passed its checks: its waterfall with no bids,
 * until the bidders join (LoadAdSuspendLambda runs them first).
 */
internal class PlacementLoadBlock(
    private val owner: PlacementLoader,
    private val placementId: String,
    private val customProperties: CustomProperties,
    private val request: AdLoadData,
) : suspend (CoroutineScope) -> Either<AdResult, LoadablePair> {

    override suspend fun invoke(scope: CoroutineScope): Either<AdResult, LoadablePair> {
        AdProviderLogger.logDebug(owner.adFormat.toString()) { "to resolve $request" }
        // One id per load: the waterfall's lifecycle and the adapters' events share it.
        val requestId = UUID.randomUUID().toString()
        val waterfallAdapter = owner.defaultBidCalculator.createBannerAdapter(
            placementId,
            requestId,
            (owner.adFormat as? AdFormat2.Banner)?.size,
            owner.adFormat,
        )
        return waterfallAdapter.requestAd(placementId, BidResults(emptyList(), emptyList()), customProperties)
    }
}
