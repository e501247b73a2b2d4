package com.weldedor.android.xmediator.core.internal

import android.os.Build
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
import okhttp3.RequestBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlin.time.Duration

@RunWith(RobolectricTestRunner::class)
class InitializationRequestTest {

    // App status and lifetime stats come from other parts of the engine (AppSnapshotProvider,
    // SessionTimingRepository); fixed values stand in for them here.
    private val appStatus = object : AdInfoProvider {
        override fun collectSnapshot() = AdInfo2("foreground", null, null, null, null, null)
    }
    private val lifetimeStats = EventFactoryProvider {
        GlobalStatsReport(LifetimeStatsReport(Duration.ZERO, Duration.ZERO, 1, null, null))
    }

    private fun builder() = ConsentSnapshotBuilder(
        test = true,
        verbose = false,
        consentStore = ServiceLocator.appDetails(clientVersion = "host-1.0"),
        consentFetcher = ServiceLocator.deviceInfoFetcher.value,
        adInfoProvider = appStatus,
        snapshotProvider = ServiceLocator.consentSnapshotProvider.value,
        userPropertiesHolder = UserPropertiesHolder(ServiceLocator.mediationRegistry),
        requestConfigHolder = ServiceLocator.sessionManager,
        eventFactoryProvider = lifetimeStats,
        metricsProvider = NoOpStep(),
        debugging = { null },
    )

    /** The body Retrofit's Gson converter writes for the init POST. */
    private fun wireBody(request: InitializationRequest): String {
        val retrofit = Retrofit.Builder().baseUrl("http://127.0.0.1/").build()
        @Suppress("UNCHECKED_CAST")
        val converter = GsonConverterFactory.create()
            .requestBodyConverter(InitializationRequestDTO::class.java, emptyArray(), emptyArray(), retrofit)
            as Converter<InitializationRequestDTO, RequestBody>
        val buffer = Buffer()
        converter.convert(ConfigMapper2.toDomainConfig(request, null))!!.writeTo(buffer)
        return buffer.readUtf8()
    }

    @Test
    fun theInitBodyCarriesTheConfiguredAppKeyAndASessionId() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        ServiceLocator.application = app
        ServiceLocator.appKey = "app-key-42"
        SettingsRegistry.activeProviders = SettingsRegistry.providers
        SettingsRegistry.providers.forEach { (it as PropertiesProvider).initialize(app) }
        // A CMP left its TCF values in the default preferences; the consent store loads them.
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit()
            .putString("IABTCF_TCString", "CP-tc-string").putInt("IABTCF_gdprApplies", 1).commit()
        withTimeout(5_000) { while (ServiceLocator.consentStateStore.value.unit == null) delay(10) }

        val request = builder().buildInitializationRequest()
        val body = JsonParser.parseString(wireBody(request)).asJsonObject

        assertEquals("app-key-42", body["app"].asJsonObject["app_key"].asString)
        assertEquals(app.packageName, body["app"].asJsonObject["bundle_id"].asString)
        assertEquals(request.sessionId, body["session_id"].asString)
        assertTrue(request.sessionId.isNotBlank())
        assertEquals(Build.MODEL, body["device"].asJsonObject["model"].asString)
        assertEquals("host-1.0", body["sdk"].asJsonObject["client_version"].asString)
        assertEquals("CP-tc-string", body["consent"].asJsonObject["consent_string"].asString)
        assertEquals(1, body["consent"].asJsonObject["gdpr_applies"].asInt)
        assertEquals(ServiceLocator.sessionManager.currentSession.id, request.sessionId)
    }
}
