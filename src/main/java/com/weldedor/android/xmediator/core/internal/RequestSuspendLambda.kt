/*
 * Wraps one ad load as a suspending call that forwards the stored placement, options and key to
 * the source's adLoader.
 */
package com.weldedor.android.xmediator.core.internal

internal class RequestSuspendLambda(
    private val source: AdLoadContext,
    private val request: PlacementInfo2,
    private val options: CloseParams,
    private val key: String,
) {
    suspend operator fun invoke() = source.adLoader.loadAd(
        placement = request,
        adParams = options,
        encryptedUserAgent = key,
    )
}
