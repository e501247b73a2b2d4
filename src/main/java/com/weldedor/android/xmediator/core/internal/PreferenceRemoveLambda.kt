package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

/** Lambda that wraps a DataStore preference removal operation. */
internal class PreferenceRemoveLambda {
    /**
     * Removes only the removable key and leaves the other preferences in place.
     */
    suspend operator fun invoke(pref: MutablePreferences) {
        pref.remove(PreferenceKeys.removableKey)
    }
}
