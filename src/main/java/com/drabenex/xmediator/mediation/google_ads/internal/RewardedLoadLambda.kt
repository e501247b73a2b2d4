/*
 * Loads a rewarded ad for a RewardedBidderAdapter as a suspending call. invoke wraps loadRewarded
 * with wrapCallback, which suspends until the continuation is resumed. That happens directly when
 * the request cannot be built, or through the RewardedLoadCallback handed to the SDK load.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd

internal class RewardedLoadLambda(private val owner: RewardedBidderAdapter) {
    suspend operator fun invoke(): Pair<RewardedAd?, AdapterLoadError?> =
        wrapCallback<Pair<RewardedAd?, AdapterLoadError?>> { loadRewarded(owner, it) }

    private fun loadRewarded(
        owner: RewardedBidderAdapter,
        continuation: SafeContinuation<Pair<RewardedAd?, AdapterLoadError?>>,
    ) {
        // The bid slot id serves as the ad unit id. When the request fails, the error is logged
        // and returned with a null ad, so the caller sees the error part of the pair set.
        owner.request.buildRequest { result ->
            @Suppress("UNCHECKED_CAST")
            when (val either = result as Either<AdapterLoadError, AdRequest>) {
                is Either.Success ->
                    RewardedAd.load(
                        owner.context,
                        owner.bidSlot.bidID,
                        either.value,
                        RewardedLoadCallback(owner, continuation),
                    )

                is Either.Error -> {
                    owner.eventLogger.error { loadFailureMessage(either) }
                    continuation.resume(Pair(null, either.error))
                }
            }
        }
    }

    private fun loadFailureMessage(either: Either.Error<AdapterLoadError>): String =
        "Failed to resolve ad request: ${either.error.message}"
}
