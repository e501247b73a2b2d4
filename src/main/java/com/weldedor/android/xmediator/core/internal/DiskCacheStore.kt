/*
 * Persists the last init response as JSON in a preferences store, together with the time it was
 * saved. save and clear write only the tag-scoped keys. load reads those keys when present and
 * otherwise falls back to the unscoped companion keys. Failures in save and clear, and JSON errors
 * in load, are logged, not thrown; a failed load returns null so the caller proceeds without a
 * cached fallback.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.firstOrNull

/**
 * Caches the last init response under keys scoped by tag, so several caches share one store without
 * overwriting each other.
 */
internal class DiskCacheStore(
    private val store: SafeDataStore,
    clock: Clock = SystemClock2(),
    tag: String,
) : DiskCacheHolder {

    private val clock = clock
    /**
     * The scoped name is the shared base name plus ":" and the tag, so tag "banner" gives
     * "init_fallback:banner". Each tag therefore gets its own entry.
     */
    private val fallbackKey: Preferences.Key<String> = stringPreferencesKey("${FALLBACK_KEY.name}:$tag")
    private val savedAtKey: Preferences.Key<Long> = longPreferencesKey("${SAVED_AT_KEY.name}:$tag")
    private val gson = Gson()

    override suspend fun save(dto: InitResponseDTO) {
        try {
            store.edit {
                it[fallbackKey] = gson.toJson(dto, InitResponseDTO::class.java)
                // If the clock throws, 0 is stored as the timestamp so the JSON is still saved.
                it[savedAtKey] = runCatching { clock.now() }.getOrDefault(0L)
            }
        } catch (e: Exception) {
            XMediatorLogger.error(Category.initFallback) { "An error occurred while saving init fallback in cache" }
            XMediatorLogger.debug(Category.initFallback) { "exception: ${e.message}" }
        }
    }

    override suspend fun load(): InitFallbackCacheEntry? {
        // Only the current snapshot is read; null when the store emits nothing.
        val prefs = store.data.firstOrNull() ?: return null
        // Prefer the tag-scoped entry; otherwise read the unscoped keys
        val hasScoped = prefs[fallbackKey] != null
        // The data key and the timestamp key are chosen together from the same scoped-or-unscoped
        // branch. This keeps a payload paired with its own savedAt.
        val dataKey = if (hasScoped) fallbackKey else FALLBACK_KEY
        val savedAtKey = if (hasScoped) this.savedAtKey else SAVED_AT_KEY
        val json = prefs[dataKey] ?: return null
        return try {
            InitFallbackCacheEntry(
                dto = gson.fromJson(json, InitResponseDTO::class.java),
                savedAt = prefs[savedAtKey],
            )
        } catch (e: Exception) {
            XMediatorLogger.error(Category.initFallback) { "An error occurred deserializing cached init fallback" }
            XMediatorLogger.debug(Category.initFallback) { "exception: ${e.message}" }
            null
        }
    }

    override suspend fun clear() {
        try {
            store.edit {
                // Only the scoped keys are removed. Unscoped entries stay in the store, so load
                // can still return them after a clear.
                it.remove(fallbackKey)
                it.remove(savedAtKey)
            }
        } catch (e: Exception) {
            XMediatorLogger.error(Category.initFallback) { "An error occurred while clearing init fallback cache" }
            XMediatorLogger.debug(Category.initFallback) { "exception: ${e.message}" }
        }
    }

    companion object {
        /**
         * These unscoped keys are never written by this class. load reads them only when no scoped
         * entry exists.
         */
        val FALLBACK_KEY: Preferences.Key<String> = stringPreferencesKey("init_fallback")
        val SAVED_AT_KEY: Preferences.Key<Long> = longPreferencesKey("init_fallback_saved_at")
    }
}
