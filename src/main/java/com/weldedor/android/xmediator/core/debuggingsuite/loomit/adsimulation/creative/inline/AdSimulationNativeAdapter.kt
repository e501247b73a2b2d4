/*
 * Simulates a native ad. A load behavior built from the load params decides whether loading
 * succeeds or fails; on success the adapter marks itself ready and tells the load listener. Render
 * writes fixed texts into the app's view, routes taps on the root to the show listener and reports
 * show and impression at once. Destroy tears down the behavior and drops both listeners, so no
 * callback reaches the caller afterwards.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.inline

import android.app.Application
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView
import com.drabenex.xmediator.core.domain.native_.NativeComponent
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationLoadBehavior
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationLoadParams

/**
 * A simulated native ad: it loads as the load params say, then fills the title, body and call to
 * action of the app's view; rendering counts as the show and its impression, a tap on the view as a
 * click.
 */
@Suppress("UNUSED_PARAMETER")
internal class AdSimulationNativeAdapter(
    loadParams: AdSimulationLoadParams,
    application: Application,
) : NativeAdapter {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    private var ready = false
    /**
     * ready is set before onLoaded is sent, so a listener that checks isReady inside that callback
     * already sees true; destroy does not reset it.
     */
    private var loadBehavior: AdSimulationLoadBehavior? = AdSimulationLoadBehavior(
        loadParams = loadParams,
        onLoaded = {
            ready = true
            loadListener?.onLoaded(AdapterLoadInfo(subNetwork = "sub_network_ad_simulation"))
        },
        onFailedToLoad = { error -> loadListener?.onFailedToLoad(error) },
    )

    override fun isReady(): Boolean = ready

    override fun load() {
        loadBehavior?.load()
    }

    override fun destroy() {
        loadBehavior?.destroy()
        // Cleared so a load after destroy does nothing.
        loadBehavior = null
        loadListener = null
        showListener = null
    }

    override suspend fun render(view: NativeView, adSpace: String?): Either<AdapterShowError, NativeAdapterView> {
        view.title?.text = "Simulated native ad"
        view.body?.text = "Served by the ad simulation"
        view.callToAction?.text = "Open"
        view.root.setOnClickListener { showListener?.onClicked() }
        // Show and impression fire on every render, so rendering twice reports them twice.
        showListener?.onShowed()
        showListener?.onNetworkImpression()
        // Only components the view actually has are reported: a view with a title, an icon and a
        // body yields just title and body.
        val filled = setOf(NativeComponent.TITLE_LABEL, NativeComponent.BODY_LABEL, NativeComponent.CALL_TO_ACTION_BUTTON)
        // Always returns success; render never produces an error.
        return NativeAdapterView(view.root, view.components().intersect(filled)).success()
    }
}
