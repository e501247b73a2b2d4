package com.weldedor.example

import android.app.Activity
import android.os.Bundle
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds

/**
 * The shortest host app: starts the SDK with an app key and prints what comes back; once started,
 * loads an interstitial and a rewarded ad and shows each as soon as it is loaded.
 */
class ExampleActivity : Activity() {
    private val listener = object : InterstitialAds.Listener, RewardedAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) {
            println("$placementId onLoaded")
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
            }
        }
    }

    companion object {
        const val APP_KEY = "app_key"
        const val INTERSTITIAL = "interstitial-1"
        const val REWARDED = "rewarded-1"

        /** Placements whose ad was shown and dismissed. */
        val dismissed = mutableSetOf<String>()
    }
}
