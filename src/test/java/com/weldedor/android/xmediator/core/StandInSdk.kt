/*
 * Holds the steps the SDK tests repeat: start a StandInBackend and save its URL as the SDK's host,
 * call XMediatorAds.startWith and pump the Robolectric main looper until its callback fires, and
 * set the device's network state. pointAt must run before startWith, because it writes the host
 * the SDK then uses. awaitMain is the one wait loop the other helpers and the tests build on.
 * FullscreenRecorder turns callbacks into strings in a list the test owns, so a test can compare
 * whole event sequences in one assertion.
 */
package com.weldedor.android.xmediator.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.api.AppOpenAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.NativeAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** Test steps shared by the tests that start the SDK against the stand-in backend. */
object StandInSdk {
    /** Starts [backend] and points the SDK at it through its stored base URL (the setting for this machine). */
    fun pointAt(backend: StandInBackend, application: Application) {
        // start returns the base URL the backend listens on. That URL becomes both the only saved
        // host and the current host.
        val url = backend.start()
        ServiceLocator.application = application
        // Blocks until both saves finish, so a startWith right after pointAt already sees the
        // backend's URL.
        runBlocking {
            ServiceLocator.hostRepository.saveHosts(arrayListOf(url))
            ServiceLocator.hostRepository.saveCurrentHost(url)
        }
    }

    /** Runs the main looper, its clock keeping pace with real time, until [done] or 20 s. */
    fun awaitMain(done: () -> Boolean) {
        // Caps the wait at 20 000 ms. If done never becomes true, the loop just returns and the
        // caller's next check fails; for example, startWith's !! throws.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // idleFor moves Robolectric's paused main-looper clock 10 ms and runs whatever task is
            // then due. The sleep gives background threads the same 10 ms of real time. A 1 s
            // delayed task therefore runs after about 100 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Points the SDK at [backend] and starts it for its known app, served by the (reset) Unity stand-in; true on success. */
    fun startKnownApp(backend: StandInBackend, activity: Activity): Boolean {
        // The known app is served by Unity, so the UnityAds object is reset before the SDK
        // initializes it.
        UnityAds.reset()
        pointAt(backend, activity.application)
        return startWith(activity, "app-key-known") is InitResult.Success
    }

    /** The device's network, validated (online) or not, as the ConnectivityManager callback reports it. */
    fun setOnline(context: Context, online: Boolean) {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // INTERNET, NOT_RESTRICTED, TRUSTED, NOT_VPN and NOT_VCN_MANAGED are always added.
        // VALIDATED is added only when online; offline, takeIf gives null and listOfNotNull drops
        // it.
        listOfNotNull(
            NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED.takeIf { online },
            NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED,
        ).forEach { shadowOf(capabilities).addCapability(it) }
        // Replaces the capabilities of whatever network is currently active.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
    }

    /** XMediatorAds.startWith, waiting for its result. */
    fun startWith(activity: Activity, appKey: String): InitResult {
        // Stays null until the startWith callback assigns it. awaitMain pumps the looper until
        // then.
        var result: InitResult? = null
        XMediatorAds.startWith(activity, appKey) { result = it }
        awaitMain { result != null }
        // Throws NullPointerException if no result arrived within awaitMain's 20 s.
        return result!!
    }

    /** Records the callbacks of every fullscreen facade and of native ads, each as "event placementId", and the last load. */
    class FullscreenRecorder(private val events: MutableList<String>) : InterstitialAds.Listener, RewardedAds.Listener, AppOpenAds.Listener, NativeAds.Listener {
        /**
         * Overwritten on every onLoaded, whatever the placement, so it holds only the most recent
         * load.
         */
        var lastLoad: LoadResult? = null

        override fun onLoaded(placementId: String, loadResult: LoadResult) {
            lastLoad = loadResult
            events += "loaded $placementId"
        }
        override fun onShowed(placementId: String) { events += "showed $placementId" }
        override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression $placementId" }
        override fun onClicked(placementId: String) { events += "clicked $placementId" }
        override fun onDismissed(placementId: String) { events += "dismissed $placementId" }
        /**
         * The ShowError's string form is appended, so assertions see which error occurred.
         */
        override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failedToShow $placementId $showError" }
        override fun onEarnedReward(placementId: String) { events += "earnedReward $placementId" }
    }
}
