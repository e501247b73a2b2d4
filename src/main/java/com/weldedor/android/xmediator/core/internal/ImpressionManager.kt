/*
 * Records ad impressions through the data source and keeps the stored impressions trimmed. Until
 * loadWaterfall first runs, cleanupSettings is null and every impression is recorded. After that,
 * banner impressions (and native ones when the toggle shares banner settings) are skipped while
 * those settings are enabled. loadWaterfall drops impressions older than the configured delay and
 * caps the banner and native counts by deleting the oldest rows. The remaining key-set methods
 * pass straight through to dataSource.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class ImpressionManager(
    private val dataSource: RefreshScheduler,
    clock: SystemClock2,
    private val config: SessionManager,
) : AdRequestRepository {
    /**
     * Holds the settings from the most recent loadWaterfall call, read by requestWaterfallAd.
     */
    private var cleanupSettings: CacheEntryConfig? = null

    override suspend fun requestWaterfallAd(
        adId: String,
        instance: String?,
        adType: AdType,
        eCpm: Float,
        ilrd: String,
    ) {
        // Check cleanup configuration
        if (adType == AdType.BANNER || (XMediatorToggles.nativeSharesBannerImpressionDbSettings && adType == AdType.NATIVE)) {
            val settings = cleanupSettings
            // Enabled cleanup settings suppress the insert entirely, so no banner-type row is
            // written at all.
            if (settings != null && settings.isEnabled) {
                return
            }
        }

        // If cleanup is not enabled or ad type doesn't use banner settings, track normally
        val impression = ImpressionEvent(
            id = ilrd,
            sessionId = config.currentSession.id,
            date = System.currentTimeMillis(),
            placementId = adId,
            adType = adType,
            ecpm = eCpm,
            appAdSpace = instance,
        )
        dataSource.insertImpression(impression)
    }

    override suspend fun deleteByIds(keys: Set<Any>): Double {
        return dataSource.deleteByIds(keys)
    }

    override suspend fun loadByIds(keys: Set<Any>): Double {
        return dataSource.loadByIds(keys)
    }

    override suspend fun upsertAll(keys: Set<Any>): Long {
        return dataSource.upsertAll(keys)
    }

    override suspend fun removeStale(keys: Set<Any>): Int {
        return dataSource.removeStale(keys)
    }

    override suspend fun countByIds(keys: Set<Any>): Double {
        return dataSource.countByIds(keys)
    }

    override suspend fun loadWaterfall(config: CacheEntryConfig) {
        // Store current cleanup settings
        this.cleanupSettings = config

        if (XMediatorToggles.isImpressionDbCleanupEnabled) {
            // Converts the delay to milliseconds before subtracting. With delaySeconds 3600, the
            // cutoff is now minus 3,600,000 ms.
            val maxValidTimestamp = System.currentTimeMillis() - config.delaySeconds * 1000
            dataSource.deleteImpressionsOlderThan(maxValidTimestamp)
        }

        // With no maxAttempts, count trimming is skipped, but the age-based deletion above has
        // already run.
        val impressionsToKeep = config.maxAttempts ?: return
        purgeExcess(AdType.BANNER, impressionsToKeep)

        if (XMediatorToggles.nativeSharesBannerImpressionDbSettings) {
            purgeExcess(AdType.NATIVE, config.maxAttempts)
        }
    }

    private suspend fun purgeExcess(
        adType: AdType,
        impressionsToKeep: Int,
    ) {
        val impressionCount = dataSource.countImpressions(adType)
        // A count at or below the cap deletes nothing. For example, 12 stored with 10 to keep
        // deletes the 2 oldest.
        if (impressionCount <= impressionsToKeep) return
        val impressionsToDelete = impressionCount - impressionsToKeep
        dataSource.deleteOldestImpressions(adType, impressionsToDelete)
    }
}
