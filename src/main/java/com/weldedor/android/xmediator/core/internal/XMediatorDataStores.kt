/*
 * Declares four preferences DataStores as top-level Context extension properties, each with its
 * own file name and corruption handler. When a file can't be read, its handler logs an error under
 * the dataStore category and supplies empty preferences in its place. XMediatorDataStores is the
 * entry point: each getter reads one delegate from the given ContextWrapper and wraps the
 * resulting DataStore in a new SettingsStore.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import android.content.ContextWrapper
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Being top-level delegates, each file name maps to one DataStore per process. The four names must
 * stay distinct, because DataStore rejects two active instances on the same file.
 */
private val Context.rawXMediatorDataStore by
    preferencesDataStore(
        name = "xmediator_datastore",
        corruptionHandler =
            ReplaceFileCorruptionHandler(
                ::handleXMediatorCorruption,
            ),
    )
private val Context.rawWaterfallDataStore by
    preferencesDataStore(
        name = "xmediator_waterfall_datastore",
        corruptionHandler =
            ReplaceFileCorruptionHandler(
                ::handleWaterfallCorruption,
            ),
    )
private val Context.rawCdnFallbackDataStore by
    preferencesDataStore(
        name = "xmediator_cdn_fallback_datastore",
        corruptionHandler =
            ReplaceFileCorruptionHandler(
                ::handleCdnFallbackCorruption,
            ),
    )
private val Context.rawInitFallbackDataStore by
    preferencesDataStore(
        name = "xmediator_init_fallback_datastore",
        corruptionHandler =
            ReplaceFileCorruptionHandler(
                ::handleInitFallbackCorruption,
            ),
    )

/**
 * ReplaceFileCorruptionHandler calls this when the file can't be parsed. The empty preferences it
 * returns are written over the file, so every key in that store is lost.
 */
fun handleXMediatorCorruption(e: CorruptionException): Preferences {
    XMediatorLogger.error(Category.dataStore) { xMediatorCorruptionMessage(e) }
    return emptyPreferences()
}

fun handleWaterfallCorruption(e: CorruptionException): Preferences {
    XMediatorLogger.error(Category.dataStore) { waterfallCorruptionMessage(e) }
    return emptyPreferences()
}

fun handleCdnFallbackCorruption(e: CorruptionException): Preferences {
    XMediatorLogger.error(Category.dataStore) { cdnFallbackCorruptionMessage(e) }
    return emptyPreferences()
}

/**
 * The store name here is a literal and must match the name given to its preferencesDataStore
 * delegate above.
 */
fun xMediatorCorruptionMessage(e: CorruptionException) =
    "Preference xmediator_datastore" +
        " corrupted, replace with empty preferences. " +
        "Error: ${e.message}"

fun waterfallCorruptionMessage(e: CorruptionException) =
    "Preference xmediator_waterfall_datastore" +
        " corrupted, replace with empty preferences. " +
        "Error: ${e.message}"

fun cdnFallbackCorruptionMessage(e: CorruptionException) =
    "Preference xmediator_cdn_fallback_datastore" +
        " corrupted, replace with empty preferences. " +
        "Error: ${e.message}"

/**
 * Same recovery as the other three handlers, applied to the init fallback store.
 */
fun handleInitFallbackCorruption(e: CorruptionException): Preferences {
    XMediatorLogger.error(Category.dataStore) { initFallbackCorruptionMessage(e) }
    return emptyPreferences()
}

fun initFallbackCorruptionMessage(e: CorruptionException) =
    "Preference xmediator_init_fallback_datastore" +
        " corrupted, replace with empty preferences. " +
        "Error: ${e.message}"

internal object XMediatorDataStores {
    /**
     * Wrapping through let gives the same result as the direct constructor calls in the other
     * three getters.
     */
    fun getXMediatorDataStore(context: ContextWrapper): SettingsStore = context.rawXMediatorDataStore.let { SettingsStore(it) }

    fun getWaterfallDataStore(context: ContextWrapper): SettingsStore = SettingsStore(context.rawWaterfallDataStore)

    fun getCdnFallbackDataStore(context: ContextWrapper): SettingsStore = SettingsStore(context.rawCdnFallbackDataStore)

    fun getInitFallbackDataStore(context: ContextWrapper): SettingsStore = SettingsStore(context.rawInitFallbackDataStore)
}
