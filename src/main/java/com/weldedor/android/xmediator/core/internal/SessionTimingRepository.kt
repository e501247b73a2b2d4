/*
 * Keeps lifetime timing stats that initialize loads from a preferences data store, and snapshot
 * turns them into a LifetimeStatsReport of durations measured against the clock. onReady and
 * SDK_EVENT snapshots persist a new last activity time in the background scope without changing
 * the loaded fields. Before initialize, snapshots see zero install time, zero sessions and null
 * maps.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class SessionTimingRepository(
    internal val clock: SystemClock2,
    internal val dataStore: SafeDataStore,
    private val sessionState: SessionManager,
    dispatcherHolder: DispatcherProvider,
) : EventFactoryProvider,
    EmptyHook,
    SessionListener {

    /**
     * SupervisorJob keeps one failed background write from cancelling the scope, so later onReady
     * or snapshot writes still launch.
     */
    private val scope =
        CoroutineScope(SupervisorJob() + dispatcherHolder.dispatcher.value)

    private var installTime: Duration = Duration.ZERO
    /**
     * Set only in initialize; later writes reach the data store alone, so snapshots in this run
     * measure from the value persisted before it.
     */
    private var lastActivityTime: Duration? = null
    internal var fcpmByAdType: ConcurrentHashMap<AdType, Float>? = null
    internal var timeSinceLastViewByAdType: ConcurrentHashMap<AdType, Duration>? = null
    private var sessionCount: Int = 0

    internal companion object {
        val installTimeKey = longPreferencesKey("x3m_install_time")
        val lastActivityTimeKey = longPreferencesKey("x3m_last_activity_time")
        val sessionCountKey = intPreferencesKey("x3m_session_count")
    }

    /**
     * Each call adds one to the persisted session count.
     */
    suspend fun initialize() {
        sessionState.listeners += this
        loadInstallTime()
        loadLastActivityTime()
        loadFcpmByAdType()
        loadTimeSinceLastViewByAdType()
        incrementSessionCount()
    }

    private suspend fun loadFcpmByAdType() {
        val result = ConcurrentHashMap<AdType, Float>()
        // A missing data store value leaves the map empty, not null; ad types with no stored key
        // are absent.
        val preferences = dataStore.data.firstOrNull()
        AdType.entries.forEach { adType ->
            preferences?.get(floatPreferencesKey("x3m_fcpm_${adType.value}"))?.let { result[adType] = it }
        }
        fcpmByAdType = result
    }

    private suspend fun loadInstallTime() {
        val existing = readDuration(installTimeKey)
        if ( existing != null ) {
            installTime = existing
        } else {
            // On first run the current clock value becomes the install time: stored at 1,000 ms, a
            // snapshot at 61,000 ms reports 60 s since first activity.
            storeCurrentTime(installTimeKey) { installTime = it }
        }
    }

    // Writes the current clock time under the given key and reports it back
    private suspend fun storeCurrentTime(key: Preferences.Key<Long>, onStored: (Duration) -> Unit) {
        dataStore.edit { prefs ->
            val now = clock.now()
            prefs[key] = now
            onStored(now.milliseconds)
        }
    }

    private suspend fun loadLastActivityTime() {
        val existing = readDuration(lastActivityTimeKey)
        if ( existing != null ) {
            lastActivityTime = existing
        }
    }

    private suspend fun loadTimeSinceLastViewByAdType() {
        if (!XMediatorToggles.isTimeSinceLastAdViewedEnabled) {
            // With the toggle off at load the map stays null, so a snapshot taken after the toggle
            // turns on reports an empty map.
            timeSinceLastViewByAdType = null
            return
        }
        val result = ConcurrentHashMap<AdType, Duration>()
        val preferences = dataStore.data.firstOrNull()
        AdType.entries.forEach { adType ->
            preferences?.get(longPreferencesKey("x3m_tslv_${adType.value}"))?.let {
                result[adType] = it.milliseconds
            }
        }
        timeSinceLastViewByAdType = result
    }

    private suspend fun readDuration(key: Preferences.Key<Long>): Duration? =
        dataStore.data.map { it[key] }.firstOrNull()?.milliseconds

    private suspend fun incrementSessionCount() {
        // An absent count counts as 0, so the first session stores 1; a stored 4 becomes 5.
        dataStore.data.map { it[sessionCountKey] }.firstOrNull()?.let { sessionCount = it }
        sessionCount++
        dataStore.edit {
            it[sessionCountKey] = sessionCount
        }
    }

    override fun onReady() {
        scope.launch {
            val now = clock.now()
            dataStore.edit { prefs ->
                prefs[lastActivityTimeKey] = now.toDuration(DurationUnit.MILLISECONDS).inWholeMilliseconds
            }
        }
    }

    override fun snapshot(eventType: EventType): GlobalStatsReport {
        val now = clock.now()

        // With no stored last activity, timeSinceLastActivity is zero.
        val report = LifetimeStatsReport(
            timeSinceFirstActivity = now.toDuration(DurationUnit.MILLISECONDS) - installTime,
            timeSinceLastActivity = lastActivityTime?.let { clock.now().toDuration(DurationUnit.MILLISECONDS) - it } ?: Duration.ZERO,
            sessionCount = sessionCount,
            firstEcpms = this.fcpmByAdType,
            lastAdViewedTimes = when {
                // Toggle off gives null; on but never loaded gives an empty map; otherwise each
                // entry is now minus its stored view time, e.g. 1,060,000 minus 1,000,000 ms gives
                // 60 s.
                !XMediatorToggles.isTimeSinceLastAdViewedEnabled -> null
                else -> timeSinceLastViewByAdType?.let { lastViews ->
                    val current = clock.now().toDuration(DurationUnit.MILLISECONDS)
                    lastViews.mapValues { (_, lastViewTime) ->
                        current - lastViewTime
                    }
                } ?: emptyMap()
            }
        )

        if (eventType == EventType.SDK_EVENT) {
            // The report above is already built, so this write only affects the last activity time
            // loaded by a later initialize.
            scope.launch {
                dataStore.edit { prefs ->
                    prefs[lastActivityTimeKey] = clock.now()
                }
            }
        }

        return GlobalStatsReport(report)
    }

}
