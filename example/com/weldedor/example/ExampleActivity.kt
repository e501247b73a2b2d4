/*
 * Starts the ad SDK with an app key from the launching intent, and only after a successful start
 * loads and shows each ad format. Interstitial and rewarded ads are shown from the shared
 * listener's onLoaded. The banner view is attached to the content before it loads. loadNative maps
 * three views onto a NativeView and renders the native ad into its own container. Dismissals,
 * banner impressions and native impressions go into companion sets, which the Robolectric runs
 * poll to know when the flow is done.
 */
package com.weldedor.example

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.native_.NativeLayout
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.NativeAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds

/**
 * The shortest host app: starts the SDK with an app key and prints what comes back; once started,
 * loads an interstitial and a rewarded ad and shows each as soon as it is loaded, loads a banner
 * into its layout, and loads a native ad and shows it in its own native layout (title, body, call to
 * action).
 */
class ExampleActivity : Activity() {
    /**
     * Serves interstitial and rewarded placements alike and tells them apart only by id: any id
     * other than INTERSTITIAL is shown as rewarded.
     */
    private val listener = object : InterstitialAds.Listener, RewardedAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) {
            println("$placementId onLoaded")
            // Each placement is shown once; the ad loaded after its dismissal stays ready.
            if (placementId in dismissed) return
            if (placementId == INTERSTITIAL) XMediatorAds.interstitial.show(placementId, this@ExampleActivity)
            else XMediatorAds.rewarded.show(placementId, this@ExampleActivity)
        }
        override fun onShowed(placementId: String) = println("$placementId onShowed")
        override fun onImpression(placementId: String, impressionData: ImpressionData) = println("$placementId onImpression")
        override fun onClicked(placementId: String) = println("$placementId onClicked")
        override fun onEarnedReward(placementId: String) = println("$placementId onEarnedReward")
        override fun onFailedToShow(placementId: String, showError: ShowError) = println("$placementId onFailedToShow $showError")
        override fun onDismissed(placementId: String) {
            println("$placementId onDismissed")
            // Later onLoaded calls for this placement skip showing; run waits until both
            // fullscreen placements are in this set.
            dismissed += placementId
        }
    }

    private val bannerListener = object : BannerAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) = println("$placementId onLoaded")
        override fun onClicked(placementId: String) = println("$placementId onClicked")
        override fun onImpression(placementId: String, impressionData: ImpressionData) {
            println("$placementId onImpression")
            // An impression, not a load, marks the banner as shown, so a banner that never renders
            // keeps run waiting until its deadline.
            bannersShown += placementId
        }
    }

    private val nativeListener = object : NativeAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) = println("$placementId onLoaded")
        override fun onShowed(placementId: String) = println("$placementId onShowed")
        override fun onClicked(placementId: String) = println("$placementId onClicked")
        override fun onFailedToShow(placementId: String, showError: ShowError) = println("$placementId onFailedToShow $showError")
        override fun onImpression(placementId: String, impressionData: ImpressionData) {
            println("$placementId onImpression: ${title.text} / ${body.text} / ${callToAction.text}")
            nativesShown += placementId
        }
    }

    /**
     * Lazy, so each view is built on first use in loadNative, after the activity has its context;
     * the generated ids keep the three views distinct.
     */
    private val title by lazy { TextView(this).apply { id = View.generateViewId() } }
    private val body by lazy { TextView(this).apply { id = View.generateViewId() } }
    private val callToAction by lazy { Button(this).apply { id = View.generateViewId() } }

    /** Loads the native placement and shows it in a container of the layout once loaded. */
    private fun loadNative() {
        val root = LinearLayout(this).apply { addView(title); addView(body); addView(callToAction) }
        val nativeView = NativeView(root).also { it.title = title; it.body = body; it.callToAction = callToAction }
        val container = FrameLayout(this)
        // The container is added alongside the existing content rather than replacing it, at full
        // width and as tall as what it holds.
        addContentView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        XMediatorAds.native.run {
            addListener(nativeListener)
            // The listener is added before load so that this load's callbacks reach it; show then
            // renders into the container through the mapped NativeView.
            load(NATIVE)
            show(NATIVE, container, NativeRenderConfiguration(NativeLayout(nativeView)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra the default key is used; the second Robolectric run passes its own key
        // through this extra.
        val appKey = intent.getStringExtra(APP_KEY) ?: "app-key-known"
        XMediatorAds.startWith(this, appKey) { initResult ->
            println("InitResult: $initResult")
            println("isInitialized: ${XMediatorAds.isInitialized()}")
            // Any other result ends here after the prints: no listener is added and nothing loads.
            if (initResult is InitResult.Success) {
                // Listeners go in before the loads so that no onLoaded for these placements is
                // missed.
                XMediatorAds.interstitial.addListener(listener)
                XMediatorAds.rewarded.addListener(listener)
                XMediatorAds.interstitial.load(INTERSTITIAL)
                XMediatorAds.rewarded.load(REWARDED)
                // The banner view is taken after create and added to the content before load, so
                // the loaded banner renders into an attached view.
                XMediatorAds.banner.run {
                    addListener(bannerListener)
                    create(BANNER, Banner.Size.Phone)
                    addContentView(getView(BANNER), ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    load(BANNER)
                }
                loadNative()
            }
        }
    }

    /**
     * Placement ids and result sets live here so both Robolectric runs can read them without the
     * activity instance; the tests compare these sets to exact sets of ids.
     */
    companion object {
        const val APP_KEY = "app_key"
        const val INTERSTITIAL = "interstitial-1"
        const val REWARDED = "rewarded-1"
        const val BANNER = "banner-1"
        /** A placement of the AppLovin app key (`app-key-applovin`), served by MAX postbid. */
        const val NATIVE = "max-native"

        /** Placements whose ad was shown and dismissed. */
        val dismissed = mutableSetOf<String>()

        /** Banner placements whose ad counted an impression. */
        val bannersShown = mutableSetOf<String>()

        /** Native placements whose ad counted an impression. */
        val nativesShown = mutableSetOf<String>()
    }
}
