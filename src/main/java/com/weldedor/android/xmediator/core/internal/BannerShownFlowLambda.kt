/*
 * Launches a coroutine in the given scope that combines the stats store flow, the banner view's
 * beingShownFlow and a foreground check. The first onEach runs on every combined value. Only after
 * that are repeated values dropped, so BannerShownHandler runs only on a change. Errors from
 * upstream stages are sent to BannerErrorHandler.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Banner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

private class BannerShownFlowLambda(
    private val statsHolder: StatsHolder,
    private val banner: Banner,
) {
    operator fun invoke(scope: CoroutineScope): Job {
        return combine(
            statsHolder.store.flow,
            (banner.viewable as ViewabilityFrameLayout).beingShownFlow,
            ForegroundShownCheck(),
        )
            .onEach(BannerVisibilityLambda())
            .distinctUntilChanged()
            .onEach(BannerShownHandler(banner))
            .catch(BannerErrorHandler())
            .launchIn(scope)
    }
}
