package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.longPreferencesKey
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Saves into preferences the given timestamp under a key for the ad type.
 */
internal class SaveLastShownTimestampLambda(
    private val context: SessionTimingRepository,
    private val adType: AdType, private val timestamp: Long
) {

    suspend operator fun invoke(prefs: MutablePreferences) {
        // The key depends on the ad type, so each type keeps its own timestamp. Saving again for
        // the same type overwrites the earlier value.
        val key = longPreferencesKey("x3m_tslv_${adType.value}")
        prefs[key] = timestamp
    }
}
