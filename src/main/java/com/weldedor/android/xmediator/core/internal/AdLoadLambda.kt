/*
 * Suspend function value that ignores its scope and passes the captured waterfall result to the
 * owner's loadExtraTimeAd.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class AdLoadLambda(
    private val owner: ExtraTimeManager,
    private val input: WaterfallResult
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.loadExtraTimeAd(input)
    }
}
