/*
 * Copies the float held for each AdType into the preferences under a key built from the type's
 * value; a type with no entry in the map leaves its key untouched.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import java.util.concurrent.ConcurrentHashMap

internal class SaveEcpmCoroutine(
    private val store: SessionTimingRepository,
    private val ecpmByAdType: ConcurrentHashMap<AdType, Float>,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        AdType.entries.map { type -> type to floatPreferencesKey("x3m_fcpm_${type.value}") }.forEach { (type, key) ->
            ecpmByAdType[type]?.let { prefs[key] = it }
        }
    }
}
