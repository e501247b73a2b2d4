package com.weldedor.android.xmediator.core.internal

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.weldedor.android.xmediator.backend.StandInBackend
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The stand-in backend's init and settings answers read through the engine's Gson DTOs. */
class BackendResponseShapeTest {
    private val backend = StandInBackend()
    private val baseUrl = backend.start()
    private val gson = Gson()

    @After
    fun stop() = backend.stop()

    private fun post(path: String, appKey: String): String {
        val body = """{"app":{"app_key":"$appKey"}}""".toRequestBody("application/json".toMediaType())
        return OkHttpClient().newCall(Request.Builder().url(baseUrl + path).post(body).build()).execute()
            .use { it.body!!.string() }
    }

    // InitResponseDTO is still out of the build (its ar/sbic/capping/events_config sections need
    // ad-loading types), so this reads its partner entries and toggles through the same DTO types.
    @Test
    fun initPartnersAndTogglesArrive() {
        val json = gson.fromJson(post(StandInBackend.INIT, "app-key-disabled"), JsonObject::class.java)
        val partner = gson.fromJson(json["partners"], Array<AdapterInfo>::class.java).single().toPartner()
        assertEquals("com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork", partner.classname)
        assertEquals(mapOf("game_id" to "5550002"), partner.params)
        assertEquals(AdFormatType.MEDIATION, partner.mode)
        assertTrue("app_disabled" in gson.fromJson(json["toggles"], Array<String>::class.java))
    }

    @Test
    fun settingsTogglesAndLoggersArrive() {
        val disabled = gson.fromJson(post(StandInBackend.SETTINGS, "app-key-disabled"), SettingsResponseDto::class.java).toSettings()
        assertTrue("app_disabled" in disabled.toggles)
        val known = gson.fromJson(post(StandInBackend.SETTINGS, "app-key-known"), SettingsResponseDto::class.java).toSettings()
        assertNotNull(known.loggersConfiguration.local)
        assertEquals(setOf("interstitial-1", "rewarded-1", "app-open-1"), known.placements)
    }
}
