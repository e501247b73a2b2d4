/*
 * Holds the current ad for one placement, and the wrapper's callbacks into this listener drive
 * what happens next. Each replacement destroys the old wrapper before the factory builds and loads
 * a new one. The factory receives this listener, so the new ad calls back here. A successful load
 * resets the retry scheduler's backoff, and a failed load asks the scheduler to run a reload
 * later.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.RetryScheduler

/**
 * Keeps one placement's fullscreen ad loaded for the simplified API: builds it through the factory
 * and loads it, builds and loads a fresh one once it was shown, can no longer show or expired, and
 * loads again after the scheduler's backoff when a load fails.
 */
internal class AutoLoadingFullscreenListener(
    private val placementId: String,
    private val wrapperFactory: FullscreenWrapperFactory<*>,
    private val retryScheduler: RetryScheduler,
) {
    var wrapper: FullscreenWrapper<*>? = null
        private set

    /** Loads the placement's first ad; once it has one, the ad is kept loaded from its callbacks. */
    fun load() {
        if (wrapper == null) reload()
    }

    fun onLoaded(loadResult: LoadResult) {
        XMediatorLogger.debug(Category.autoloadingAd) { "$placementId loaded (${loadResult.waterfallId})" }
        retryScheduler.reset()
    }

    fun onFailedToLoad() {
        // The reload that runs later builds a whole new wrapper rather than retrying the failed
        // one.
        retryScheduler.scheduleNext(true) { reload() }
    }

    /** A capped ad, or one still loading or never loaded, stays as it is. */
    fun onFailedToShow(showError: ShowError) {
        // ShowFailed is matched by type and the other two by value; any other error keeps the
        // current wrapper.
        when (showError) {
            is ShowError.ShowFailed, ShowError.NoLongerAvailable, ShowError.AlreadyUsed -> reload()
            else -> Unit
        }
    }

    fun onDismissed() = reload()

    fun onExpired() = reload()

    private fun reload() {
        XMediatorLogger.debug(Category.autoloadingAd) { "$placementId loading a new ad" }
        wrapper?.destroy()
        // The wrapper is assigned only after load returns, so a callback fired synchronously from
        // inside load still sees the previous, already destroyed, wrapper.
        wrapper = wrapperFactory.create(placementId, this).also { it.load() }
    }
}
