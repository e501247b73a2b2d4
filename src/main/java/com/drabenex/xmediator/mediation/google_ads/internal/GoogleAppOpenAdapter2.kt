/*
 * Wraps a Google app open ad behind the mediation AppOpenAdapter contract. onLoad asks the request
 * factory for an ad request. onLoadResult then either starts AppOpenAd.load with a fresh load
 * callback or reports the load error. isReady and onShowed depend only on appOpenAd, which this
 * class reads and clears but never assigns. Showing attaches full-screen and paid-event callbacks
 * right before the show call, and onDestroy detaches them and cancels the load callback's scope.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import java.lang.ref.WeakReference
import kotlinx.coroutines.cancel

internal class GoogleAppOpenAdapter2(
    private val config: GoogleLoadParams,
    private val activityRef: WeakReference<Activity>,
    context: Application,
    private val logger: AdapterLogger,
    private val adRequestSource: AdRequestFactory,
    private val ecpmCalculator: AdFetcher,
) : AppOpenAdapter() {

    private val context: Context = context

    /**
     * Internal and mutable; nothing in this class stores a non-null value here, so isReady stays
     * false until other code in the module sets the loaded ad.
     */
    internal var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenLoadCallback? = null

    override fun isReady(): Boolean = (appOpenAd != null).also {
        logger.debug { readyMessage(it) }
    }

    override fun onDestroy() {
        logger.debug { destroyMessage }
        appOpenAd?.fullScreenContentCallback = null
        appOpenAd?.onPaidEventListener = null
        appOpenAd = null
        // Cancelling the stored load callback's scope cancels its coroutines; the safe calls make
        // this a no-op when onLoad never reached a successful request.
        loadCallback?.scope?.cancel()
    }

    override fun onLoad() {
        logger.debug { loadMessage }
        adRequestSource.buildRequest {
            // The factory's result is cast to an untyped Either so onLoadResult can take it; each
            // branch there casts back to AdRequest or AdapterLoadError.
            @Suppress("UNCHECKED_CAST")
            onLoadResult(it as Either<Any, Any>)
        }
    }

    override fun onShowed(activity: Activity) {
        logger.debug { showMessage }
        // With no loaded ad, show fails with code 0 and nothing is shown.
        if (appOpenAd == null) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(0, "Ad was null")) ?: logMissingListener(logger, "onFailedToShow")
            return
        }
        // Callbacks are attached just before show, so each show reports through buildRef(config,
        // this) with the current config and logger.
        appOpenAd?.fullScreenContentCallback = FullScreenCallback(buildRef(config, this), config, logger)
        appOpenAd?.onPaidEventListener = PaidEventListener(buildRef(config, this), config, logger)
        appOpenAd?.show(activity)
    }

    private fun onLoadResult(either: Either<Any, Any>) = when (either) {
        is Either.Success -> {
            val ctx = ContextResolver.resolve(config, activityRef, context)
            loadCallback = AppOpenLoadCallback(buildRef(config, this), config, logger, ecpmCalculator)
            // The callback is kept in loadCallback so that onDestroy can later cancel its scope.
            AppOpenAd.load(ctx, config.adUnitId, either.value as AdRequest, loadCallback!!)
        }

        is Either.Error -> notifyFailedToLoad(this, either.error as AdapterLoadError, logger)
    }

    companion object {
        private fun readyMessage(value: Boolean) = "Adapter isReady() called - Result: $value"

        private val loadMessage: String
            get() = "Adapter load() called"

        private val showMessage: String
            get() = "Adapter show() called"

        private val destroyMessage: String
            get() = "Adapter destroy() called"
    }
}
