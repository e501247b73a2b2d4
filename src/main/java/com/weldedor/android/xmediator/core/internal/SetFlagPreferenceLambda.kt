/*
 * Sets the child-directed flag to true in the given preferences when invoked.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class SetFlagPreferenceLambda {
    operator suspend fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.childDirectedKey] = true
    }
}
