package com.weldedor.example

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds

/**
 * The shortest host app: starts the SDK with an app key and prints what comes back; once started,
 * loads an interstitial and a rewarded ad and shows each as soon as it is loaded, and loads a banner
 * into its layout.
 */
class ExampleActivity : Activity() {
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
            dismissed += placementId
        }
    }

    private val bannerListener = object : BannerAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) = println("$placementId onLoaded")
        override fun onClicked(placementId: String) = println("$placementId onClicked")
        override fun onImpression(placementId: String, impressionData: ImpressionData) {
            println("$placementId onImpression")
            bannersShown += placementId
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appKey = intent.getStringExtra(APP_KEY) ?: "app-key-known"
        XMediatorAds.startWith(this, appKey) { initResult ->
            println("InitResult: $initResult")
            println("isInitialized: ${XMediatorAds.isInitialized()}")
            if (initResult is InitResult.Success) {
                XMediatorAds.interstitial.addListener(listener)
                XMediatorAds.rewarded.addListener(listener)
                XMediatorAds.interstitial.load(INTERSTITIAL)
                XMediatorAds.rewarded.load(REWARDED)
                XMediatorAds.banner.run {
                    addListener(bannerListener)
                    create(BANNER, Banner.Size.Phone)
                    addContentView(getView(BANNER), ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    load(BANNER)
                }
            }
        }
    }

    companion object {
        const val APP_KEY = "app_key"
        const val INTERSTITIAL = "interstitial-1"
        const val REWARDED = "rewarded-1"
        const val BANNER = "banner-1"

        /** Placements whose ad was shown and dismissed. */
        val dismissed = mutableSetOf<String>()

        /** Banner placements whose ad counted an impression. */
        val bannersShown = mutableSetOf<String>()
    }
}
