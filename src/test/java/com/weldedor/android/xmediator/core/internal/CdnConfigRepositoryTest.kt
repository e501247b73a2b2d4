/*
 * Builds CdnConfigRepository over a controllable clock, a mirror API that records each URL and
 * answers with a fixed DTO or HTTP 503, and a disk cache on the CDN DataStore for the known app
 * key. Each repository is built fresh, so only the disk entry, written with an explicit savedAt
 * and ttl, carries state between calls. The cases are a fresh entry served without fetching, a
 * stale entry served after every mirror fails, and a fetched config written back to disk.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import kotlin.time.Duration.Companion.seconds

/** The CDN fallback config: memory, then disk (the CDN DataStore), then the mirrors; a stale disk entry when all mirrors fail. */
@RunWith(RobolectricTestRunner::class)
class CdnConfigRepositoryTest {
    private val gson = Gson()
    private val init = gson.fromJson(
        """{"partners":[{"id":"unity","name":"unity","classname":"com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork",
            "params":{"game_id":"5550001"},"init_timeout":10000}],"init_timeout":10000,"auction_timeout":10000,"stats":{},"toggles":[]}""",
        InitResponseDTO::class.java,
    )
    private val waterfall = gson.fromJson(
        """{"waterfall_id":"w1","instances":[{"id":"i1","name":"unity","classname":"com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork",
            "params":{"placement_id":"Interstitial_Android"},"ecpm":2.5,"timeout":10000,"confidence":0,"priority":0}],"notify_params":{"k":"v"}}""",
        WaterfallResponseDto::class.java,
    )
    /**
     * Milliseconds the clock reports; the savedAt values below are set relative to it.
     */
    private var now = 1_000_000L
    private val clock = object : Clock { override fun now() = now }

    /** Mirrors that answer [answer] (null: HTTP 503) and count the calls. */
    private class FakeMirrors(var answer: CdnConfigurationDTO?) : UrlFetchApi {
        val urls = mutableListOf<String>()
        override suspend fun fetchUrl(url: String): Response<CdnConfigurationDTO> {
            urls += url
            return answer?.let { Response.success(it) } ?: Response.error(503, "down".toResponseBody())
        }
    }

    private lateinit var disk: CdnFallbackConfigCache

    @Before
    fun setUp() = runBlocking {
        disk = CdnFallbackConfigCache(XMediatorDataStores.getCdnFallbackDataStore(RuntimeEnvironment.getApplication()), "app-key-known")
        XMediatorDataStores.getCdnFallbackDataStore(RuntimeEnvironment.getApplication()).updateData { it.toMutablePreferences().apply { clear() } }
        Unit
    }

    private fun repository(mirrors: FakeMirrors) =
        CdnConfigRepository(mirrors, "app-key-known", SessionMapper(), StateHolder(), disk, clock)

    @Test
    fun freshDiskEntryIsServedWithoutFetching() = runBlocking {
        // The entry was saved 10 s ago with a 300 s ttl, so it is fresh and no mirror is called.
        disk.put(CdnFallbackConfigurationCacheEntry(init, mapOf("interstitial" to waterfall), savedAt = now - 10_000, ttl = 300.seconds))
        val mirrors = FakeMirrors(null)
        val repository = repository(mirrors)

        val settings = repository.getSettings()
        assertNotNull(settings)
        assertEquals("com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork", settings!!.partners.single().classname)
        val source = repository.getAdSource("interstitial")!!
        // The served source's waterfall id is cdn, not the w1 stored in the entry.
        assertEquals("cdn", source.waterfallId)
        assertEquals("unity", source.instances.single().name)
        assertEquals(emptyList<String>(), mirrors.urls)
    }

    @Test
    fun staleDiskEntryIsServedWhenAllMirrorsFail() = runBlocking {
        // The entry was saved 400 s ago against a 300 s ttl, so it is stale; all four mirrors are
        // tried before it is served anyway.
        disk.put(CdnFallbackConfigurationCacheEntry(init, mapOf("interstitial" to waterfall), savedAt = now - 400_000, ttl = 300.seconds))
        val mirrors = FakeMirrors(null)

        val settings = repository(mirrors).getSettings()!!

        assertEquals(init.partners.single().classname, settings.partners.single().classname)
        assertEquals(4, mirrors.urls.size)
        assertEquals("https://config-mirror-one.example/app-key-known/android/config.json", mirrors.urls.first())
    }

    @Test
    fun fetchedConfigIsCachedOnDiskAndNothingServedWithoutAnyEntry() = runBlocking {
        val mirrors = FakeMirrors(null)
        assertNull(repository(mirrors).getSettings())

        mirrors.answer = CdnConfigurationDTO(ttl = 300, init = init, request = mapOf("interstitial" to waterfall))
        assertEquals(init, repository(mirrors).getSettings())
        // Four failed calls from the first repository plus one call from the second make five, so
        // the first mirror that answers ends the search.
        assertEquals(5, mirrors.urls.size)
        val stored = disk.get()!!
        // savedAt is the clock's now at fetch time, and the 300 in the DTO becomes a 300-second
        // ttl.
        assertEquals(now, stored.savedAt)
        assertEquals(300.seconds, stored.ttl)
        assertEquals("w1", stored.configuration.getValue("interstitial").waterfallId)
    }
}
