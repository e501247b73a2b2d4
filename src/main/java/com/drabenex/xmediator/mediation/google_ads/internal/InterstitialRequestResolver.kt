/*
 * Turns the callback-based ad request building into a suspending call that yields an interstitial
 * or a load error as a pair. The owner's event listener delivers an Either. A success starts
 * InterstitialAd.load with a callback that receives the continuation, and an error is logged and
 * resumed at once as null paired with the error.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd

/**
 * Observes the ad request resolution once and either loads the interstitial with the resolved [AdRequest]
 * or resumes with the resolution error.
 */
internal object InterstitialRequestResolver {

    /**
     * The pair has a null ad when the request could not be built.
     */
    suspend fun awaitAdRequest(owner: GoogleInterstitialAdapter2): Pair<InterstitialAd?, AdapterLoadError?> =
        wrapCallback { continuation -> observeAdRequest(owner, continuation) }

    private fun observeAdRequest(owner: GoogleInterstitialAdapter2, continuation: SafeContinuation<Pair<InterstitialAd?, AdapterLoadError?>>) {
        owner.eventListener.buildRequest { event -> onAdRequestResolved(owner, continuation, event as Either<*, *>) }
    }

    private fun onAdRequestResolved(owner: GoogleInterstitialAdapter2, continuation: SafeContinuation<Pair<InterstitialAd?, AdapterLoadError?>>, event: Either<*, *>) {
        // An event that is neither Success nor Error throws NoWhenBranchMatchedException. A
        // Success value that is not an AdRequest fails the cast.
        return when (event) {
            is Either.Success -> InterstitialAd.load(
                owner.context,
                owner.bidSlot.bidID,
                event.value as AdRequest,
                InterstitialLoadCallback2(owner, continuation)
            )
            is Either.Error -> {
                owner.logger.error { describeRequestFailure(event) }

                continuation.resume(null to event.error as AdapterLoadError)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Called only from the Error branch, so the casts to Either.Error and AdapterLoadError match
     * what that branch already assumes.
     */
    private fun describeRequestFailure(event: Either<*, *>): String =
        "Failed to resolve ad request: " + ((event as Either.Error).error as AdapterLoadError).message
}
