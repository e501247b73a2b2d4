package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.api.Banner
import com.bytedance.sdk.openadsdk.api.PAGStandIn
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.mediation.NetworkAdEvents
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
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
 * The Pangle network from the program's start: startWith with the stand-in backend's small-networks
 * app key, where Pangle bids on the device for the interstitial placement; the bid's ad wins at the
 * price of its media extra info and shows, and the rewarded ad from the waterfall earns its reward.
 * A banner, from its client bid or from the waterfall, puts Pangle's view in the banner's layout.
 */
@RunWith(RobolectricTestRunner::class)
class PangleNetworkTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val ads = NetworkAdEvents()

    @Before
    fun startSdk() {
        PAGStandIn.reset()
        StandInSdk.pointAt(backend, activity.application)
        assertEquals(InitResult.Success::class, StandInSdk.startWith(activity, "app-key-smallnets")::class)
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    @Config(instrumentedPackages = ["sandbox.pangle.fullscreen"])
    fun interstitialWinsAsAClientBidAndShowsAndRewardedEarnsItsReward() {
        PAGStandIn.prices["PAG_ITT_BID"] = 7.5
        assertEquals(listOf("loaded", "showed", "impression", "dismissed"), ads.loadAndShowInterstitial("pangle-interstitial", activity))
        val success = ads.loaded.first().successResultOrNull()!!
        assertEquals("pangle-interstitial-pangle-0", success.information.id)
        assertEquals(7.5f, success.ecpm)
        assertEquals(mapOf("PAG_ITT_BID" to 7.5), PAGStandIn.won)
        assertEquals(listOf("loaded", "showed", "impression", "earnedReward", "dismissed"), ads.loadAndShowRewarded("pangle-rewarded", activity))
    }

    /** Loads the banner placement into the activity's layout; the network's view inside it once loaded. */
    private fun loadBanner(): View? {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
        XMediatorAds.banner.apply {
            addListener(ads)
            create("pangle-banner", Banner.Size.Phone)
            activity.addContentView(getView("pangle-banner"), ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            load("pangle-banner")
        }
        ads.await("loaded pangle-banner")
        return ((XMediatorAds.banner.getView("pangle-banner") as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.pangle.bidbanner"])
    fun aBannerWonByItsClientBidShowsPanglesView() {
        PAGStandIn.prices["PAG_BAN_BID"] = 3.0
        assertTrue(loadBanner() is FrameLayout)
        assertEquals(mapOf("PAG_BAN_BID" to 3.0), PAGStandIn.won)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.pangle.banner"])
    fun aBannerFromTheWaterfallShowsPanglesView() {
        PAGStandIn.failingPlacements += "PAG_BAN_BID"
        assertTrue(loadBanner() is FrameLayout)
        assertEquals("pangle-banner-pangle-1", ads.loaded.single().successResultOrNull()!!.information.id)
    }
}
