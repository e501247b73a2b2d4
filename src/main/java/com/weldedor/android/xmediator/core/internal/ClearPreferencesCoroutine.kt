/*
 * Empties the given mutable DataStore preferences by removing all of their entries.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class ClearPreferencesCoroutine {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences.clear()
    }
}
