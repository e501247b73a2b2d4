/*
 * Asks the holder's source for the next waterfall, passing the request along with its own appId
 * and appVersion.
 */
package com.weldedor.android.xmediator.core.internal

internal class WaterfallFetchLambda(
    private val holder: WaterfallFetchController,
    private val request: FetchRequest
) {
    suspend operator fun invoke(): RemoteConfig {
        return holder.source.fetchNextWaterfall(
            request,
            request.appId,
            request.appVersion
        )
    }
}
