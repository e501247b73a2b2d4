/*
 * Feeds a debugging screen that shows cached ad configurations with their metrics, plus uptime
 * figures for the smart buffer, the SDK and the current session. Two state flows are rebuilt by a
 * single refresh routine, which merges provider configurations with the latest metrics snapshot
 * and reads the time and session sources. That refresh runs on the initial load, on every cache
 * entry added, removed or expired, and once per second while auto-refresh is on. The first
 * completed load registers the view model as a cache listener; clearing it cancels its jobs and
 * unregisters it, and the remaining actions pass straight to the data provider.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.presentation

import android.app.Activity
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.AdRepositoryGeneralInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.AdRepositoryInspectorDataProvider
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.SessionUptimeInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.UptimeInfo
import com.weldedor.android.xmediator.core.internal.AdFormat2
import com.weldedor.android.xmediator.core.internal.CacheStatsSerializer
import com.weldedor.android.xmediator.core.internal.ConfigFactory
import com.weldedor.android.xmediator.core.internal.EntryListener
import com.weldedor.android.xmediator.core.internal.PlacementInstancePair
import com.weldedor.android.xmediator.core.internal.SessionInfo
import com.weldedor.android.xmediator.core.internal.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class AdRepositoryInspectorViewModel(
    private val dataProvider: AdRepositoryInspectorDataProvider,
    private val scope: CoroutineScope,
    private val metricsSnapshotProvider: ConfigFactory,
    private val sdkTimeTracker: TimeSource,
    private val sessionInfoProvider: () -> SessionInfo,
    private val logFormatter: CacheStatsSerializer,
) : EntryListener {

    /**
     * Starts empty, so the list is blank until the first refresh finishes.
     */
    private val _configurations = MutableStateFlow<List<ConfigInfo>>(emptyList())
    val configurations: StateFlow<List<ConfigInfo>> = _configurations
    /**
     * Null until the first refresh completes.
     */
    private val _generalInfoFlow = MutableStateFlow<AdRepositoryGeneralInfo?>(null)
    val generalInfo: StateFlow<AdRepositoryGeneralInfo?> = _generalInfoFlow
    private var loadJob: Job? = null
    private var autoRefreshJob: Job? = null

    // Whether this view model is registered with the cache services
    private var subscribed = false

    /**
     * Overwrites both flows with fresh values, so calls racing in the scope leave whichever
     * finishes last.
     */
    private suspend fun refreshData() {
        val metricsSnapshot = metricsSnapshotProvider.currentSnapshot()
        // Metrics are matched by ad type; a config gets null metrics when there is no snapshot or
        // the snapshot lacks that type.
        val configurations = dataProvider.getConfigurations()
            .map { it.copy(metrics = metricsSnapshot?.metrics?.get(it.type)) }
        _configurations.value = configurations

        val sessionInfo = sessionInfoProvider()
        val sdkTimeInfo = sdkTimeTracker.currentUptime()

        _generalInfoFlow.value = AdRepositoryGeneralInfo(
            smartBuffer = metricsSnapshot?.let { UptimeInfo(it.activeUptimeMillis, it.totalUptimeMillis) },
            sdk = UptimeInfo(sdkTimeInfo.activeUptimeMillis, sdkTimeInfo.totalUptimeMillis),
            session = SessionUptimeInfo(
                id = sessionInfo.id,
                startDateMillis = sessionInfo.startDate,
                uptime = UptimeInfo(sessionInfo.activeDuration, sessionInfo.totalDuration),
            ),
        )
    }

    /**
     * Cancels any earlier load so only the newest one updates state and possibly subscribes.
     */
    fun loadData() {
        loadJob?.cancel()
        loadJob = scope.launch {
            refreshData()
            // The flag stops repeated loads from registering the listener twice; it is set only
            // after the first refresh has filled the flows.
            if (!subscribed) {
                dataProvider.subscribeToCacheServices(this@AdRepositoryInspectorViewModel)
                subscribed = true
            }
        }
    }

    /**
     * Resetting the flag lets a later loadData subscribe again.
     */
    fun onCleared() {
        loadJob?.cancel()
        loadJob = null
        autoRefreshJob?.cancel()
        autoRefreshJob = null
        dataProvider.unsubscribeFromCacheServices(this)
        subscribed = false
    }

    /**
     * Each cache event launches its own refresh that no job field keeps track of.
     */
    override fun onExpired(expired: PlacementInstancePair) {
        scope.launch { refreshData() }
    }

    override fun onRemoved(removed: PlacementInstancePair) {
        scope.launch { refreshData() }
    }

    override fun onAdded(added: PlacementInstancePair) {
        scope.launch { refreshData() }
    }

    fun showAd(activity: Activity, type: AdFormat2) {
        dataProvider.showAd(activity, type)
    }

    fun popCache(type: AdFormat2) {
        dataProvider.popCache(type)
    }

    fun popEditAd(type: AdFormat2, newEcpm: Float, newPriority: Int) {
        dataProvider.popEditAd(type, newEcpm, newPriority)
    }

    /**
     * Returns null when there is no snapshot or it has no metrics for this type.
     */
    fun metricsSummaryJson(type: AdFormat2): String? {
        val snapshot = metricsSnapshotProvider.currentSnapshot() ?: return null
        val format = snapshot.metrics[type] ?: return null
        val sdkTime = sdkTimeTracker.currentUptime()
        return logFormatter.toJson(
            type,
            format,
            snapshot.activeUptimeMillis,
            snapshot.totalUptimeMillis,
            sdkTime,
            0L,
        )
    }

    fun startAutoRefresh() {
        // A running loop is kept, so repeated calls never start a second one.
        if (autoRefreshJob?.isActive == true) return
        autoRefreshJob = scope.launch {
            while (isActive) {
                // Waits before each refresh, so the first one comes one interval after start.
                delay(AUTO_REFRESH_INTERVAL_MILLIS)
                refreshData()
            }
        }
    }

    companion object {
        val AUTO_REFRESH_INTERVAL_MILLIS: Duration = 1000L.toDuration(DurationUnit.MILLISECONDS)
    }
}
