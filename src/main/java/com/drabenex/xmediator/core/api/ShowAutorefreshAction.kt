/*
 * Shows an autorefreshed native ad in the owner's autorefresh viewable and routes the outcome. On
 * success the ad becomes the listener's current ad, onLoaded then onShowed fire, and the shown
 * result goes to the owner; on failure the ad is destroyed and the autorefresh settings are
 * re-applied to the viewable.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.native_.NativeAd
import com.drabenex.xmediator.core.utils.logging.Level
import com.weldedor.android.xmediator.core.internal.AdapterImpressionApplier
import com.weldedor.android.xmediator.core.internal.DelayStateProvider
import com.weldedor.android.xmediator.core.internal.NativeShowConfiguration
import com.weldedor.android.xmediator.core.internal.NativeShown

internal class ShowAutorefreshAction(
    private val owner: Native,
    private val ad: NativeAd,
    private val showData: NativeShowConfiguration,
    private val autorefreshListener: Native.AutorefreshListener,
) {
    suspend fun run() {
        // Old views are removed before the viewable check, so the container is emptied even when
        // this show is abandoned.
        owner.autorefresh.container?.removeAllViews()
        val viewable = owner.autorefresh.viewable

        // With no viewable there is nowhere to render, so the ad is destroyed rather than left
        // loaded.
        if (viewable == null) {
            owner.log(Level.ERROR, containerNullMessage)
            ad.destroy()
            return
        }

        when (val result = ad.show(
            viewable,
            showData.configuration,
            showData.adSpace,
            owner.listener,
        )) {
            is Either.Success -> onShowSuccess(result)
            is Either.Error -> onShowError(result)
        }
    }

    private suspend fun onShowSuccess(either: Either.Success<NativeShown>) {
        owner.log(Level.INFO) { successMessage(showData) }
        // Set before the callbacks fire, so this ad is already current when onLoaded and onShowed
        // run.
        autorefreshListener.currentAd = ad
        owner.listener?.onLoaded(
            AdapterImpressionApplier.toLoadResult(either.value.config),
        )
        owner.listener?.onShowed()
        owner.handleShown(either.value)
    }

    private fun onShowError(either: Either.Error) {
        owner.logger.log(Level.INFO) { failureMessage(showData, either) }
        ad.destroy()
        // Reconfiguration needs the viewable as a DelayStateProvider; a viewable of any other type
        // is handled like a missing one.
        val viewable = owner.autorefresh.viewable as? DelayStateProvider

        if (viewable == null) {
            owner.log(Level.ERROR, viewableNullMessage)
            return
        }

        // Nothing is reconfigured when the owner has no autorefresh settings.
        owner.autorefreshSettings?.let { owner.autorefreshConfigurator.handle(it, viewable) }
    }

    private val containerNullMessage = {
        "Show autorefresh failed. Container is null"
    }

    private val viewableNullMessage = {
        "Cannot reconfigure autorefresh. Viewable is null"
    }

    private val successMessage = { showData: NativeShowConfiguration ->
        "Show autorefresh success. { layout: ${showData.configuration.layout} }"
    }

    private val failureMessage = { showData: NativeShowConfiguration, error: Either.Error ->
        "Show autorefresh failure. { layout: ${showData.configuration.layout}, error: ${error.error} }"
    }
}
