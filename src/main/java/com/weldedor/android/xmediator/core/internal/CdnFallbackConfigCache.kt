/*
 * Stores one CDN fallback configuration entry per app in a DataStore as a Gson JSON string. put
 * turns the entry into a DTO with a TTL in whole seconds and writes it. get reads the current
 * string, parses it and rebuilds the TTL as a Duration. Both directions log and absorb
 * serialization failures, so callers get null or a no-op instead of an exception.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class CdnFallbackConfigCache(
    private val dataStore: SettingsStore,
    appId: String,
) : CdnFallbackRepository {

    private val gson: Gson = Gson()
    /**
     * For appId "abc" the key name is "cdn_fallback_configuration:abc", so each app keeps its own
     * entry in the shared store.
     */
    internal val cacheKey = stringPreferencesKey("${cdnFallbackKey.name}:$appId")

    override suspend fun get(): CdnFallbackConfigurationCacheEntry? {
        // Only the first emission of the data flow, the current snapshot, is read. A missing key
        // yields null without parsing. The try covers parsing only.
        return dataStore
            .data
            .map { it[cacheKey] }
            .firstOrNull()
            ?.let { json ->
                try {
                    val dto = gson.fromJson(json, CdnFallbackCacheEntryDto::class.java)
                    processDto(dto)
                } catch (e: Exception) {
                    XMediatorLogger.error(Category.cdnFallback) { deserializeErrorMessage() }
                    XMediatorLogger.debug(Category.cdnFallback) { deserializeExceptionMessage(e) }
                    null
                }
            }
    }

    /**
     * Returns null when configuration, savedAt or ttlSeconds is absent from the JSON. init is
     * passed through even when null.
     */
    private fun processDto(dto: CdnFallbackCacheEntryDto): CdnFallbackConfigurationCacheEntry? {
        val configuration = dto.configuration ?: return null
        val savedAt = dto.savedAt ?: return null
        val ttlSeconds = dto.ttlSeconds ?: return null

        return CdnFallbackConfigurationCacheEntry(
            init = dto.init,
            configuration = configuration,
            savedAt = savedAt,
            ttl = ttlSeconds.toDuration(DurationUnit.SECONDS)
        )
    }

    override suspend fun put(entry: CdnFallbackConfigurationCacheEntry) {
        try {
            // The TTL is truncated to whole seconds, so 90.5 s is stored as 90 and read back as 90
            // s.
            val dto = CdnFallbackCacheEntryDto(
                configuration = entry.configuration,
                init = entry.init,
                savedAt = entry.savedAt,
                ttlSeconds = entry.ttl.inWholeSeconds
            )
            val json = gson.toJson(dto)
            // Writes the key in one edit transaction and suspends until it is persisted. A failure
            // is logged and swallowed.
            dataStore.edit { preferences ->
                preferences[cacheKey] = json
            }
        } catch (e: Exception) {
            XMediatorLogger.error(Category.cdnFallback) { saveErrorMessage() }
            XMediatorLogger.debug(Category.cdnFallback) { saveExceptionMessage(e) }
        }
    }

    companion object {
        internal val cdnFallbackKey = stringPreferencesKey("cdn_fallback_configuration")

        fun saveErrorMessage() = "An error occurred while saving CDN fallback configuration in cache"
        fun saveExceptionMessage(e: Exception): String = ExceptionMessageFormatter.appendMessage(e, StringBuilder("exception: "))

        fun deserializeErrorMessage() = "An error occurred deserializing cached CDN fallback configuration"
        fun deserializeExceptionMessage(e: Exception): String = ExceptionMessageFormatter.appendMessage(e, StringBuilder("exception: "))
    }
}
