/*
 * Posts raw JSON to StandInBackend over OkHttp and parses the answers with plain Gson into
 * InitResponseDTO or SettingsResponseDto. It then checks what toInitConfiguration and toSettings
 * map them to. post() sends only an app key, and that key picks the answer the backend gives. The
 * backend starts when the test instance is built and stops after each test.
 */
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The stand-in backend's init and settings answers read through the engine's Gson DTOs. */
class BackendResponseShapeTest {
    private val backend = StandInBackend()
    /**
     * start() returns the base URL that endpoint paths such as StandInBackend.INIT are appended
     * to.
     */
    private val baseUrl = backend.start()
    private val gson = Gson()

    @After
    fun stop() = backend.stop()

    private fun post(path: String, appKey: String): String {
        val body = """{"app":{"app_key":"$appKey"}}""".toRequestBody("application/json".toMediaType())
        // use closes the response after the body is read; body!! throws if the response has no
        // body.
        return OkHttpClient().newCall(Request.Builder().url(baseUrl + path).post(body).build()).execute()
            .use { it.body!!.string() }
    }

    @Test
    fun initPartnersAndTogglesArrive() {
        val dto = gson.fromJson(post(StandInBackend.INIT, "app-key-disabled"), InitResponseDTO::class.java)
        // The fallback strategy passed in is the one the configuration reports. Optional sections
        // missing from this answer map to null.
        val init = dto.toInitConfiguration(FallbackStrategy.NONE)
        // single() fails unless exactly one partner is set for this app key.
        val partner = init.partners.single()
        assertEquals("com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork", partner.classname)
        assertEquals(mapOf("game_id" to "5550002"), partner.params)
        assertEquals(AdFormatType.MEDIATION, partner.mode)
        assertTrue("app_disabled" in init.toggles)
        assertEquals(FallbackStrategy.NONE, init.fallbackStrategy)
        assertNull(init.adRepositoryConfig)
        assertNull(init.cappingConfiguration)
    }

    // The stand-in sends none of the optional ar/sbic/capping/events_config sections, so they are
    // added to its init answer here, keyed as the DTOs read them.
    @Test
    fun initOptionalSectionsMap() {
        val json = gson.fromJson(post(StandInBackend.INIT, "app-key-known"), JsonObject::class.java)
        val sections = """{
            "ar": {"parallelism": 4,
                   "itt": {"mn": 1, "mx": 3, "p": 2, "g": true, "r": {"d": 1000, "b": 2, "l": 5},
                           "pl_e": [{"id": "interstitial-1", "sl": false, "foc": true}], "pl_l": []},
                   "ban": {"mn": 0, "mx": 1, "p": 1, "g": false, "r": {"d": 500, "b": 2, "l": 3}, "pl_e": [], "pl_l": []},
                   "cre": {"ph": ["load"], "ms": 10, "pa": ["unity"]},
                   "config": {"itt": [{"sequence": ["itt", "rew"], "min_value_ratio": 0.5}, {"sequence": ["xyz"]}]}},
            "sbic": {"itt": {"size": 3}, "ban": {"size": 1}, "cre": {"ph": ["show"]}},
            "capping": {"rules": [{"rule_id": "r1", "target": {"ad_types": ["interstitial"]}, "conditions": []},
                                  {"rule_id": "r2", "target": {"ad_types": ["unknown"]}, "conditions": []},
                                  {"rule_id": "r3", "conditions": []}, {"rule_id": "r4", "target": {"ad_types": ["interstitial"]}},
                                  {"target": {"ad_types": ["interstitial"]}, "conditions": []}],
                        "snapshot_sec": 60, "imp_ret": {"max_sec": 86400, "exclude_ban": true}},
            "events_config": {"sampling": {"itt": ["Impression", "NoSuchEvent"]},
                              "batch": {"triggers": ["Impression", "Closed"], "max_size": 10, "max_idle_ms": 5000}}
        }"""
        // JsonObject.add replaces any key the answer already has, so these sections override the
        // backend's.
        gson.fromJson(sections, JsonObject::class.java).entrySet().forEach { (key, value) -> json.add(key, value) }
        val init = gson.fromJson(json, InitResponseDTO::class.java).toInitConfiguration(FallbackStrategy.CACHE)

        val repository = init.adRepositoryConfig!!
        // The ban section becomes two ad types, phone and tablet, next to itt.
        assertEquals(listOf("ban-phone", "ban-tablet", "itt"), repository.adTypeConfigs.map { it.adType.toString() })
        val interstitial = repository.findAdType(AdFormat2.itt)
        assertEquals(listOf("interstitial-1"), interstitial.eagerPlacements)
        // mn 1 and mx 3 become the bidding range.
        assertEquals(CacheRange(1, 3), interstitial.bidding)
        // From r, d 1000, l 5 and b 2 go into CappingConfig in that argument order.
        assertEquals(CappingConfig(1000, 5, 2), interstitial.capping)
        // p 2 becomes the concurrency.
        assertEquals(Concurrency(2), interstitial.timing)
        assertTrue(interstitial.greedy)
        // rew has no section, yet findAdType still returns a config with no eager placements.
        assertEquals(emptyList<String>(), repository.findAdType(AdFormat2.rew).eagerPlacements)
        assertEquals(4, repository.parallelism)
        // ms 10 and pa come from cre, and the field the JSON does not give stays null.
        assertEquals(CacheReportConfig(listOf("load"), 10, null, listOf("unity")), repository.cacheReportConfig)
        // Only the itt sequence remains; the one naming xyz is dropped, so single() passes.
        val iaf = repository.config!!.interstitial!!.single()
        assertEquals(listOf("itt", "rew"), iaf.sequence.map { it.toString() })
        assertEquals(0.5f, iaf.minValueRatio)
        assertNull(repository.config!!.rewarded)

        val caching = init.instanceCachingConfig!!
        // sbic's ban size also spreads to phone and tablet.
        assertEquals(setOf("itt", "ban-phone", "ban-tablet"), caching.configurations.keys.map { it.toString() }.toSet())
        // The itt size of 3 is kept as the cache size.
        assertEquals(3, caching.configurations.getValue(AdFormat2.itt).value)
        assertEquals(listOf("show"), caching.cacheReportConfig!!.phases)

        val capping = init.cappingConfiguration!!
        // Only r1 remains: r2 names an unknown ad type, r3 has no target, r4 has no conditions and
        // the last has no rule_id.
        assertEquals(listOf("r1"), capping.items.map { (it as Rule).id })
        // snapshot_sec 60 becomes 60,000 ms.
        assertEquals(60_000L, capping.timeoutMillis)
        // max_sec 86400 stays in seconds.
        assertEquals(86_400L, capping.config!!.delaySeconds)
        assertTrue(capping.config!!.isEnabled)

        val events = init.eventsConfig!!
        // NoSuchEvent is dropped, and with no ban list, banner sampling is null.
        assertEquals(listOf(EventType.Impression), events.sampling!!.interstitial)
        assertNull(events.sampling!!.banner)
        // triggers, max_size and max_idle_ms map in order; the fourth value, absent from the JSON,
        // comes out false.
        assertEquals(BatchNotifierConfiguration(listOf(EventType.Impression, EventType.Closed), 10, 5000L, false), events.batch)
    }

    @Test
    fun settingsTogglesAndLoggersArrive() {
        val disabled = gson.fromJson(post(StandInBackend.SETTINGS, "app-key-disabled"), SettingsResponseDto::class.java).toSettings()
        assertTrue("app_disabled" in disabled.toggles)
        val known = gson.fromJson(post(StandInBackend.SETTINGS, "app-key-known"), SettingsResponseDto::class.java).toSettings()
        assertNotNull(known.loggersConfiguration.local)
        // The settings for app-key-known list these four placements.
        assertEquals(setOf("interstitial-1", "rewarded-1", "app-open-1", "banner-1"), known.placements)
    }
}
