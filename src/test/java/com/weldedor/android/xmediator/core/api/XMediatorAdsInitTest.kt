/*
 * Starts the SDK through StandInSdk against a fresh StandInBackend per test. The tests check the
 * InitResult for known, unknown and disabled keys, a second startWith, and the disk-cached
 * fallback when the backend is down. They also check values from the init answer that later shape
 * loads. Each test points the SDK at the backend first, and the After step stops the backend. The
 * consent test needs no backend, only the application set on ServiceLocator.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.os.SystemClock
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.google.gson.Gson
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.internal.InitResponseDTO
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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
 * startWith against the stand-in backend. Each test runs in a sandbox of its own (a distinct
 * instrumentation config), so the SDK's process-wide state starts fresh.
 */
@RunWith(RobolectricTestRunner::class)
class XMediatorAdsInitTest {
    private val backend = StandInBackend()
    /**
     * Lazy, so the activity is built inside each test's own sandbox on first use.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun pointAtBackend() = StandInSdk.pointAt(backend, activity.application)

    private fun startWith(appKey: String) = StandInSdk.startWith(activity, appKey)

    @After
    fun stopBackend() = backend.stop()

    @Test
    @Config(instrumentedPackages = ["sandbox.init.known"])
    fun aKnownKeyInitializesAndAnotherKeyIsThenRefused() {
        pointAtBackend()

        val result = startWith("app-key-known")

        assertTrue(result is InitResult.Success)
        // The session id in the result is the session manager's current session.
        assertEquals(ServiceLocator.sessionManager.currentSession.id, (result as InitResult.Success).sessionId)
        // Exactly one init request was sent, and it carried the key passed in.
        assertEquals(listOf("app-key-known"), backend.requestsTo(StandInBackend.INIT).map { it.appKey })
        assertTrue(XMediatorAds.isInitialized())
        // After a successful init, a second startWith answers ReInit even for a key that alone
        // gives AppDisabled.
        assertEquals(InitResult.Error.ReInit, startWith("app-key-disabled"))
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.init.unknown"])
    fun anUnknownKeyFails() {
        pointAtBackend()

        // The backend does not know this key, so init fails as RequestFailed and the SDK stays
        // uninitialized.
        assertEquals(InitResult.Error.RequestFailed, startWith("app-key-unknown"))
        assertFalse(XMediatorAds.isInitialized())
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.init.disabled"])
    fun anAppTheBackendDisabledIsReportedDisabled() {
        pointAtBackend()

        assertEquals(InitResult.Error.AppDisabled, startWith("app-key-disabled"))
        // No INIT request is recorded, so AppDisabled was reached without one.
        assertTrue(backend.requestsTo(StandInBackend.INIT).isEmpty())
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.init.down"])
    fun withTheBackendDownTheDiskCachedConfigOfAnEarlierInitIsUsed() {
        pointAtBackend()
        // An earlier run's successful init left the backend's answer in the disk cache.
        ServiceLocator.appKey = "app-key-known"
        val body = """{"app":{"app_key":"app-key-known"}}""".toRequestBody("application/json".toMediaType())
        // Posts an init request directly with OkHttp to obtain the backend's real answer for the
        // key.
        val answer = OkHttpClient().newCall(Request.Builder().url(backend.start() + StandInBackend.INIT).post(body).build())
            .execute().use { it.body!!.string() }
        val earlierAnswer = Gson().fromJson(answer, InitResponseDTO::class.java)
        runBlocking { ServiceLocator.cacheWarmer.storeInitFallback(earlierAnswer) }
        // Drops the recorded requests, including that direct post, so the check below counts only
        // the SDK's own requests.
        backend.clear()
        backend.down = true

        assertTrue(startWith("app-key-known") is InitResult.Success)
        // The SDK still tried the backend before the cached answer gave it success.
        assertTrue(backend.requestsTo(StandInBackend.INIT).isNotEmpty())
    }

    /** app-key-tuned's init answers a `retry_load` of 1 s; the SDK's default backoff starts at 5 s. */
    @Test
    @Config(instrumentedPackages = ["sandbox.init.retry"])
    fun theRetryLoadOfTheInitAnswerSetsTheDelayOfAFailedLoadsRetry() {
        UnityAds.reset()
        // Every interstitial load from Unity fails, so the SDK schedules retries.
        UnityAds.failingPlacements += "Interstitial_Android"
        pointAtBackend()
        assertTrue(startWith("app-key-tuned") is InitResult.Success)

        XMediatorAds.interstitial.load("interstitial-1")
        StandInSdk.awaitMain { backend.requestsTo(StandInBackend.WATERFALL).size == 1 }
        // Robolectric's uptime clock, which awaitMain advances 10 ms per pass; timing starts once
        // the first waterfall request is seen.
        val requestedAt = SystemClock.uptimeMillis()
        StandInSdk.awaitMain { backend.requestsTo(StandInBackend.WATERFALL).size == 2 }
        val retryAfter = SystemClock.uptimeMillis() - requestedAt
        // A 1 s retry_load gives about 1000 ms. The range 1000–4999 excludes the 5 s default.
        assertTrue("$retryAfter ms", retryAfter in 1_000 until 5_000)
    }

    /** app-key-tuned's toggles disable the segmentation session stats, though its settings ask for reports. */
    @Test
    @Config(instrumentedPackages = ["sandbox.init.sessionstats"])
    fun withSessionStatsDisabledTheWaterfallRequestsReportNoSession() {
        UnityAds.reset()
        pointAtBackend()
        assertTrue(startWith("app-key-tuned") is InitResult.Success)

        XMediatorAds.interstitial.load("interstitial-1")
        StandInSdk.awaitMain { backend.requestsTo(StandInBackend.WATERFALL).isNotEmpty() }
        // The report of the settings' last hour (tfs 3600) counts no session, not even the current one.
        val request = backend.requestsTo(StandInBackend.WATERFALL).first().json()!!
        // Expects exactly one tfs report, with a session count (sc) of 0.
        assertEquals(request.toString(), listOf(0), request.getAsJsonArray("tfs").map { it.asJsonObject["sc"].asInt })
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.init.consent"])
    fun consentSetIsReadBackOnceSavedAndTheDefaultBefore() {
        // getConsentInformation and setConsentInformation need only the application here, not
        // startWith.
        ServiceLocator.application = activity.application
        // Before anything is saved, the default ConsentInformation is returned.
        assertEquals(ConsentInformation(), XMediatorAds.getConsentInformation())

        val consent = ConsentInformation(hasUserConsent = true, doNotSell = false, isChildDirected = true)
        XMediatorAds.setConsentInformation(consent)

        // The save completes asynchronously, so the test polls until the read-back equals what was
        // set.
        StandInSdk.awaitMain { XMediatorAds.getConsentInformation() == consent }
        assertEquals(consent, XMediatorAds.getConsentInformation())
    }
}
