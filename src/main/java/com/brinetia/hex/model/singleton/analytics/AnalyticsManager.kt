/*
 * Builds analytics events and passes them to HexTracker with session, advertising and run ids
 * attached. initIds loads those ids into companion state shared by every instance, then
 * initializes the tracker. trackEvent and trackUserProperties notify the host callback at once,
 * then build the payload on an IO coroutine. A shared mutex makes events get built and handed over
 * one at a time.
 */
package com.brinetia.hex.model.singleton.analytics

import android.content.Context
import com.brinetia.common.model.models.feature.Feature
import com.brinetia.common.util.storage.PreferenceStorage
import com.brinetia.hex.Hex
import com.brinetia.hex.HexEvent
import com.brinetia.hex.HexTracker
import com.brinetia.hex.api.repository.AdvertisingRepository
import com.brinetia.hex.scope
import com.brinetia.library.analytics.entities.AnalyticsEvent
import com.brinetia.library.analytics.entities.HexAnalyticsData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

class AnalyticsManager(private val context: Context) {

    companion object {
        /**
         * Both stay null until initIds runs; they are shared by all instances.
         */
        private var advertisingId: String? = null
        private var sessionId: String? = null

        /**
         * Created once when the companion loads, so every event from one process carries the same
         * run id.
         */
        private val runId: String = UUID.randomUUID().toString()

        /**
         * Shared by both tracking paths, so payload building and HexTracker.track calls never
         * overlap.
         */
        private val eventMutex = Mutex()

        // Falls back to a fresh random id while the stored install id has not been loaded yet.
        private fun getSessionId(analyticsManager: AnalyticsManager): String =
            sessionId ?: UUID.randomUUID().toString()

        private fun getAdvertisingId(): String? = advertisingId

        private fun getRunId(): String = runId

        private fun getEventMutex(): Mutex = eventMutex

        /**
         * Adds three fixed keys first, then copies each source key, so a source key with the same
         * name overwrites a fixed one. Any value that is not a String, Number or Boolean, such as
         * a nested JSONObject of feature params, is stored as its toString text.
         */
        private fun JSONObject.toJsonObject(analyticsManager: AnalyticsManager): JsonObject {
            val map = mutableMapOf<String, JsonElement>()

            map["hex_sdk_version"] = JsonPrimitive("1.5.1")
            map["host_app_id"] = JsonPrimitive(analyticsManager.context.packageName)
            map["country"] = JsonPrimitive(Locale.getDefault().country)

            for (key in this.keys()) {
                when (val value = this[key]) {
                    is String -> map[key] = JsonPrimitive(value)
                    is Number -> map[key] = JsonPrimitive(value)
                    is Boolean -> map[key] = JsonPrimitive(value)
                    else -> map[key] = JsonPrimitive(value.toString())
                }
            }

            return JsonObject(map)
        }
    }

    /**
     * The ids are set before the tracker is initialized, so events built after this see them.
     */
    suspend fun initIds() {
        advertisingId = AdvertisingRepository().fetchAdvertisingId(context)
        sessionId = getInstallId()

        HexTracker.initialize(context)
    }

    fun trackEvent(event: HexEvent) {
        val eventName = event.name
        val eventData = event.params

        // Runs on the caller's thread before the asynchronous work, so the callback fires even if
        // tracking later fails.
        Hex.onEventCallback?.onEvent(eventName)

        scope().launch(Dispatchers.IO) {
            getEventMutex().withLock {
                // Built inside the lock, so the timestamp marks when the event is processed, not
                // when trackEvent was called; each event gets its own random UUID.
                val analyticsData = HexAnalyticsData(
                    getSessionId(this@AnalyticsManager),
                    UUID.randomUUID().toString(),
                    System.currentTimeMillis(),
                    getAdvertisingId() ?: "",
                    getRunId(),
                    eventName,
                    context = eventData.toJsonObject(this@AnalyticsManager)
                )

                HexTracker.track(
                    eventName, AnalyticsEvent.fromData(analyticsData)
                )
            }
        }
    }

    suspend fun trackUserProperties(features: List<Feature>? = null) {
        // Runs on every call, even when features is null or empty and nothing is tracked.
        initIds()

        if (features.isNullOrEmpty()) return

        val params = JSONObject()

        features.forEach { feature ->
            if (feature.enabled && feature.params.length() > 0) {
                params.put(feature.name, feature.params)
            } else {
                params.put(feature.name, feature.enabled)
            }
        }

        val eventName = "USER_PROPERTIES"

        Hex.onEventCallback?.onEvent(eventName)

        scope().launch(Dispatchers.IO) {
            getEventMutex().withLock {
                val analyticsData = HexAnalyticsData(
                    getSessionId(this@AnalyticsManager),
                    UUID.randomUUID().toString(),
                    System.currentTimeMillis(),
                    getAdvertisingId() ?: "",
                    getRunId(),
                    eventName,
                    context = params.toJsonObject(this@AnalyticsManager)
                )

                HexTracker.track(
                    eventName, AnalyticsEvent.fromData(analyticsData)
                )
            }
        }
    }

    /**
     * An empty stored value counts as absent; a new UUID is then saved so later loads return the
     * same install id.
     */
    private suspend fun getInstallId(): String {
        val installId = PreferenceStorage.getString(context, "hex_install_id")
        if (installId.isNotEmpty()) {
            return installId
        } else {
            val newInstallId = UUID.randomUUID().toString()

            PreferenceStorage.putString(context, "hex_install_id", newInstallId)

            return newInstallId
        }
    }
}
