package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.google.gson.JsonObject
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Impressions recorded from the program's start: a shown interstitial is stored in the impressions
 * table and in the lifetime stats, which the next waterfall request (the auto-loading facade's
 * reload) carries as "lts".
 */
@RunWith(RobolectricTestRunner::class)
class ImpressionStatsTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = mutableListOf<String>()

    private val recorder = object : InterstitialAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded" }
        override fun onDismissed(placementId: String) { events += "dismissed" }
    }

    @After
    fun stopBackend() = backend.stop()

    private fun lifetimeStats(request: Int): JsonObject? =
        backend.requestsTo(StandInBackend.WATERFALL)[request].json()?.getAsJsonObject("lts")

    @Test
    @Config(instrumentedPackages = ["sandbox.sessionstats.impression"])
    fun shownImpressionIsRecordedAndTheNextWaterfallCarriesIt() {
        UnityAds.reset()
        StandInSdk.pointAt(backend, activity.application)
        assertTrue(StandInSdk.startWith(activity, "app-key-known") is InitResult.Success)
        val interstitial = XMediatorAds.interstitial
        interstitial.addListener(recorder)
        interstitial.load("interstitial-1")
        StandInSdk.awaitMain { "loaded" in events }
        assertNull(lifetimeStats(0)?.getAsJsonObject("fcpm")?.get("interstitial"))

        interstitial.show("interstitial-1", activity, "level-end")
        StandInSdk.awaitMain { "dismissed" in events && backend.requestsTo(StandInBackend.WATERFALL).size == 2 }

        val lts = lifetimeStats(1)
        assertEquals(lts.toString(), 2.5, lts?.getAsJsonObject("fcpm")?.get("interstitial")?.asDouble ?: 0.0, 0.001)
        assertNotNull(lts?.getAsJsonObject("tslv")?.get("interstitial"))
        val recorded = { runBlocking { ServiceLocator.impressionsRepository.removeStale(emptySet()) } }
        StandInSdk.awaitMain { recorded() == 1 }
        assertEquals(1, recorded())
    }
}
