/*
 * Exercises the proxy layer that the C# side calls, under Robolectric against a local
 * StandInBackend. run wires the host repository to the backend, builds a plain activity and starts
 * the SDK through XMediatorAdsProxy with initCallback. On success, initCallback registers the
 * listeners, loads the interstitial, rewarded and banner placements and tracks one app event. The
 * listeners show each ad as it loads and add finished placements to done. run pumps the main
 * looper until done holds three ids or 20 seconds pass.
 */
package com.weldedor.example

import android.app.Activity
import android.os.Looper
import com.drabenex.android.xmediator.unityproxy.dto.AppEventDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import com.weldedor.android.xmediator.unityproxy.XMediatorAdsProxy
import com.weldedor.android.xmediator.unityproxy.banner.BannerAdsProxy
import com.weldedor.android.xmediator.unityproxy.banner.UnityBannerAdsListener
import com.weldedor.android.xmediator.unityproxy.events.EventTrackerProxy
import com.weldedor.android.xmediator.unityproxy.fullscreen.InterstitialAdsProxy
import com.weldedor.android.xmediator.unityproxy.fullscreen.RewardedAdsProxy
import com.weldedor.android.xmediator.unityproxy.fullscreen.UnityRewardedAdsListener
import java.time.Duration
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Unity side of the Unity bridges (README: `mvn -B -Pexample test -Dtest=UnityExampleRun`):
 * implements the listeners as the C# plug-in does, calls the proxies by their Java API and prints
 * the DTOs that come back, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class UnityExampleRun {
    /**
     * A concurrent set, so the waiting loop's size checks stay consistent with adds made from
     * whatever thread the callbacks run on.
     */
    private val done = CopyOnWriteArraySet<String>()

    /**
     * One listener instance is registered with both fullscreen proxies; INTERSTITIAL selects the
     * interstitial proxy, and every other id goes to RewardedAdsProxy.
     */
    private val fullscreenListener = object : UnityRewardedAdsListener {
        override fun onLoaded(placementId: String, loadResult: LoadResultDto) {
            // Prints the waterfall id and one name:result pair per instance in the load result.
            println("$placementId onLoaded waterfall=${loadResult.waterfallId} instances=${loadResult.instances.map { "${it.name}:${it.result}" }}")
            // A placement already dismissed is not shown again, so a load reported after dismissal
            // only prints.
            if (placementId in done) return
            if (placementId == ExampleActivity.INTERSTITIAL) InterstitialAdsProxy.show(placementId, activity)
            else RewardedAdsProxy.show(placementId, activity)
        }
        override fun onShowed(placementId: String) = println("$placementId onShowed")
        override fun onImpression(placementId: String, impressionData: ImpressionDataDto) =
            println("$placementId onImpression network=${impressionData.adNetwork} ecpm=${impressionData.ecpm} adType=${impressionData.adType}")
        override fun onEarnedReward(placementId: String) = println("$placementId onEarnedReward")
        override fun onFailedToShow(placementId: String, showError: ShowErrorDto) = println("$placementId onFailedToShow ${showError.message}")
        override fun onDismissed(placementId: String) {
            println("$placementId onDismissed")
            done += placementId
        }
    }

    private val bannerListener = object : UnityBannerAdsListener {
        override fun onLoaded(placementId: String, loadResult: LoadResultDto) {
            println("$placementId onLoaded waterfall=${loadResult.waterfallId}")
            // The banner is shown from its own load callback; done gets its id only once an
            // impression arrives.
            BannerAdsProxy.show(placementId)
        }
        override fun onImpression(placementId: String, impressionData: ImpressionDataDto) {
            println("$placementId onImpression network=${impressionData.adNetwork}")
            done += placementId
        }
    }

    private val initCallback = object : UnityInitCallback {
        override fun onInitCompleted(initResult: InitResultDto) {
            println("InitResultDto: isSuccess=${initResult.isSuccess} sessionId=${initResult.sessionId} error=${initResult.errorMessage}")
            // A failed init prints the error message and stops here; nothing loads, and run waits
            // until its deadline.
            if (!initResult.isSuccess) return
            // Listeners are added before each load so the first load callbacks reach them.
            InterstitialAdsProxy.addListener(fullscreenListener)
            RewardedAdsProxy.addListener(fullscreenListener)
            InterstitialAdsProxy.load(ExampleActivity.INTERSTITIAL)
            RewardedAdsProxy.load(ExampleActivity.REWARDED)
            BannerAdsProxy.addListener(bannerListener)
            BannerAdsProxy.create(activity, ExampleActivity.BANNER, 0, 1)
            BannerAdsProxy.load(ExampleActivity.BANNER)
            // Sends one app event; nothing waits on it or checks its outcome.
            EventTrackerProxy.trackAppEvent(AppEventDto("level_up", null))
        }
    }

    /**
     * Assigned in run before startWith, because the callbacks that show ads read it; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity

    @Test
    fun run() {
        val backend = StandInBackend()
        val url = backend.start()
        ServiceLocator.application = org.robolectric.RuntimeEnvironment.getApplication()
        runBlocking {
            ServiceLocator.hostRepository.saveHosts(arrayListOf(url))
            ServiceLocator.hostRepository.saveCurrentHost(url)
        }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        XMediatorAdsProxy.startWith(activity, "2022.3.1f1", "app-key-known", InitSettingsDto(null, null, null, false, false), initCallback)
        val deadline = System.currentTimeMillis() + 20_000
        // Three ids end the wait: interstitial-1 and rewarded-1 once dismissed, and banner-1 once
        // it counts an impression.
        while (done.size < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        backend.stop()
        println("isInitialized: ${XMediatorAdsProxy.isInitialized()}")
        assertEquals(setOf(ExampleActivity.INTERSTITIAL, ExampleActivity.REWARDED, ExampleActivity.BANNER), done.toSet())
    }
}
