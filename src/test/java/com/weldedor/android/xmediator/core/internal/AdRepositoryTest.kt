package com.weldedor.android.xmediator.core.internal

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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The ad repository from the program's start: the stand-in backend's init answer for
 * "app-key-repo" carries repository settings for interstitials (one eager placement, one cached ad),
 * so init starts the interstitial filler, which loads through the waterfall into the format's cache.
 */
@RunWith(RobolectricTestRunner::class)
class AdRepositoryTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = mutableListOf<String>()

    private val recorder = object : InterstitialAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded $placementId" }
        override fun onShowed(placementId: String) { events += "showed $placementId" }
        override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression $placementId" }
        override fun onDismissed(placementId: String) { events += "dismissed $placementId" }
        override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failedToShow $placementId $showError" }
    }

    @Before
    fun startSdk() {
        UnityAds.reset()
        StandInSdk.pointAt(backend, activity.application)
        XMediatorAds.interstitial.addListener(recorder)
        assertTrue(StandInSdk.startWith(activity, "app-key-repo") is InitResult.Success)
    }

    @After
    fun stopBackend() = backend.stop()

    private fun waterfalls() = backend.requestsTo(StandInBackend.WATERFALL).size

    @Test
    @Config(instrumentedPackages = ["sandbox.adrepo.fill"])
    fun repositoryFillsAnInterstitialPlacementAfterInitAndServesTheShowFromItsCache() {
        val interstitial = XMediatorAds.interstitial
        // No load call from the host: the eager placement is filled and served from the cache.
        StandInSdk.awaitMain { interstitial.isReady("interstitial-r") }
        assertTrue(interstitial.isReady("interstitial-r"))
        assertEquals(1, waterfalls())

        interstitial.show("interstitial-r", activity)
        StandInSdk.awaitMain { "dismissed interstitial-r" in events }
        assertEquals(listOf("loaded", "showed", "impression", "dismissed").map { "$it interstitial-r" }, events.take(4))

        // The show took the cached ad: the filler loads the placement again.
        StandInSdk.awaitMain { waterfalls() >= 2 }
        assertTrue(waterfalls() >= 2)
    }
}
