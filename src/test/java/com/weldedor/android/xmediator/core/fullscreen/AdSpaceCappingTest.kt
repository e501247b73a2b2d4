package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Capping from the program's start: the stand-in backend's init carries a rule capping the
 * interstitial ad space "level-end" at 2 impressions per 3 seconds, with a 1 second snapshot.
 */
@RunWith(RobolectricTestRunner::class)
class AdSpaceCappingTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = mutableListOf<String>()

    private val recorder = object : InterstitialAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded" }
        override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression" }
        override fun onDismissed(placementId: String) { events += "dismissed" }
        override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failedToShow $showError" }
    }

    @After
    fun stopBackend() = backend.stop()

    private fun showAtLevelEnd(): List<String> {
        StandInSdk.awaitMain { XMediatorAds.interstitial.isReady("interstitial-capped") }
        events.clear()
        XMediatorAds.interstitial.show("interstitial-capped", activity, "level-end")
        StandInSdk.awaitMain { "dismissed" in events || events.any { it.startsWith("failedToShow") } }
        return events.filter { it != "loaded" }
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.capping.adspace"])
    fun adSpaceCappedAtTwoImpressionsShowsAgainOnceTheWindowHasPassed() {
        UnityAds.reset()
        StandInSdk.pointAt(backend, activity.application)
        assertTrue(StandInSdk.startWith(activity, "app-key-capped") is InitResult.Success)
        val interstitial = XMediatorAds.interstitial
        interstitial.addListener(recorder)
        interstitial.load("interstitial-capped")

        assertEquals(listOf("impression", "dismissed"), showAtLevelEnd())
        assertEquals(listOf("impression", "dismissed"), showAtLevelEnd())
        StandInSdk.awaitMain { interstitial.isAdSpaceCapped("level-end") }
        assertTrue(interstitial.isAdSpaceCapped("level-end"))
        assertFalse(interstitial.isAdSpaceCapped("main-menu"))

        val capped = showAtLevelEnd()
        assertEquals(1, capped.size)
        assertTrue(capped.single(), capped.single().startsWith("failedToShow") && "level-end-2-per-3s" in capped.single())

        StandInSdk.awaitMain { !interstitial.isAdSpaceCapped("level-end") }
        assertEquals(listOf("impression", "dismissed"), showAtLevelEnd())
    }
}
