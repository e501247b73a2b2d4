/*
 * Records when an ad of one type was last viewed. The current clock time goes into an in-memory
 * per-type map, then is persisted to the preferences DataStore.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class TimeSinceLastAdViewedSuspendLambda(
    private val owner: SessionStats,
    private val adType: AdType,
) {

    suspend operator fun invoke() {
        val repo = owner.timingRepository
        // When the toggle is off, nothing is recorded, either in memory or on disk.
        if (!XMediatorToggles.isTimeSinceLastAdViewedEnabled) return
        val nowMs = repo.clock.now()
        // The map is created on first use and stored back on the repository, so later calls reuse
        // it.
        val map =
            repo.timeSinceLastViewByAdType ?: ConcurrentHashMap<AdType, kotlin.time.Duration>()
                .also { repo.timeSinceLastViewByAdType = it }
        // Overwrites any earlier entry for this type; a reading of 5000 becomes a 5000-millisecond
        // duration.
        map[adType] = nowMs.toDuration(DurationUnit.MILLISECONDS)
        // Memory is updated before the DataStore edit, so if the edit throws, the map still holds
        // the new time.
        repo.dataStore.edit { SaveLastShownTimestampLambda(repo, adType, nowMs)(it) }
    }
}
