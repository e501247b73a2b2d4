/*
 * Builds the SDK's initialization request with a ConsentSnapshotBuilder wired mostly from
 * ServiceLocator and checks the JSON that Retrofit's Gson converter would send. The test first
 * prepares device state: device settings, a network marked ready, and a recorded native crash exit
 * with its tracking toggle on. It also puts TCF values in the default preferences and waits until
 * the consent store has loaded. The request is mapped to its DTO and serialized by wireBody, so
 * the assertions read the real wire field names.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.ApplicationExitInfo
import android.os.Build
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.gson.JsonParser
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager
import okhttp3.RequestBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlin.time.Duration

@RunWith(RobolectricTestRunner::class)
class InitializationRequestTest {

    // Lifetime stats come from SessionTimingRepository, not joined yet; a fixed value stands in.
    private val lifetimeStats = EventFactoryProvider {
        // Zero durations and a count of 1 give a fixed report; no assertion reads these values.
        GlobalStatsReport(LifetimeStatsReport(Duration.ZERO, Duration.ZERO, 1, null, null))
    }

    /**
     * A new builder on each call, with test set to true and debugging yielding null.
     */
    private fun builder() = ConsentSnapshotBuilder(
        test = true,
        verbose = false,
        consentStore = ServiceLocator.appDetails(clientVersion = "host-1.0"),
        consentFetcher = ServiceLocator.deviceInfoFetcher.value,
        adInfoProvider = ServiceLocator.appSnapshotProvider,
        snapshotProvider = ServiceLocator.consentSnapshotProvider.value,
        userPropertiesHolder = UserPropertiesHolder(ServiceLocator.mediationRegistry),
        requestConfigHolder = ServiceLocator.sessionManager,
        eventFactoryProvider = lifetimeStats,
        metricsProvider = NoOpStep(),
        debugging = { null },
    )

    /** The body Retrofit's Gson converter writes for the init POST. */
    private fun wireBody(request: InitializationRequest): String {
        // This base URL is never contacted; the converter factory only takes a Retrofit instance
        // as an argument.
        val retrofit = Retrofit.Builder().baseUrl("http://127.0.0.1/").build()
        // The factory returns Converter<*, RequestBody>; the cast fixes its input type to the DTO.
        @Suppress("UNCHECKED_CAST")
        val converter = GsonConverterFactory.create()
            .requestBodyConverter(InitializationRequestDTO::class.java, emptyArray(), emptyArray(), retrofit)
            as Converter<InitializationRequestDTO, RequestBody>
        val buffer = Buffer()
        // ConfigMapper2 maps the domain request to the DTO the converter was made for.
        converter.convert(ConfigMapper2.toDomainConfig(request, null))!!.writeTo(buffer)
        return buffer.readUtf8()
    }

    @Test
    fun theInitBodyCarriesTheConfiguredAppKeyAndASessionId() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        ServiceLocator.application = app
        ServiceLocator.appKey = "app-key-42"
        ServiceLocator.initializeDeviceSettings(app)
        // Marks one network ready, so network_ready below holds exactly applovin.
        ServiceLocator.bannerRepository.value.recordNetworkReady("applovin", 120L)
        // The last exit is reported only with the exit-tracking toggle on.
        XMediatorToggles.setInternalToggles(setOf("xmediator_application_exit_tracking_enabled"))
        // A native crash while in the foreground; the body reports it as crash_native_foreground.
        shadowOf(app.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder().setReason(ApplicationExitInfo.REASON_CRASH_NATIVE)
                .setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND).setTimestamp(1_000L).build()
        )
        // A CMP left its TCF values in the default preferences; the consent store loads them.
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit()
            .putString("IABTCF_TCString", "CP-tc-string").putInt("IABTCF_gdprApplies", 1).commit()
        // Polls every 10 ms, up to five seconds, so the request is built only after the consent
        // store has read the preferences.
        withTimeout(5_000) { while (ServiceLocator.consentStateStore.value.unit == null) delay(10) }

        val request = builder().buildInitializationRequest()
        // Toggles are cleared right after building and before any assertion can fail, so they do
        // not stay on for later tests.
        XMediatorToggles.setInternalToggles(emptySet())
        val body = JsonParser.parseString(wireBody(request)).asJsonObject

        assertEquals("app-key-42", body["app"].asJsonObject["app_key"].asString)
        assertEquals(app.packageName, body["app"].asJsonObject["bundle_id"].asString)
        assertEquals(request.sessionId, body["session_id"].asString)
        assertTrue(request.sessionId.isNotBlank())
        val device = body["device"].asJsonObject
        assertEquals(Build.MODEL, device["model"].asString)
        assertEquals(Build.BRAND, device["make"].asString)
        assertEquals(app.resources.displayMetrics.widthPixels, device["w"].asInt)
        val appStatus = body["app_status"].asJsonObject
        assertEquals("background", appStatus["lifecycle_app_visibility"].asString)
        assertEquals("applovin", appStatus["network_ready"].asJsonArray.single().asString)
        // Only relations between the memory values are checked, because the numbers themselves
        // depend on the runtime.
        assertTrue(appStatus["memory_app_max"].asInt >= appStatus["memory_app_usage"].asInt)
        assertTrue(appStatus["memory_app_free_percentage"].asInt in 0..100)
        assertEquals("crash_native_foreground", appStatus["last_exit_reason"].asString)
        assertEquals("host-1.0", body["sdk"].asJsonObject["client_version"].asString)
        assertEquals("CP-tc-string", body["consent"].asJsonObject["consent_string"].asString)
        assertEquals(1, body["consent"].asJsonObject["gdpr_applies"].asInt)
        // The request's session id is that of the session manager's current session.
        assertEquals(ServiceLocator.sessionManager.currentSession.id, request.sessionId)
    }
}
