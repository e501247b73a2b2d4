/*
 * Removes every key from the holder's DataStore in one edit transaction, suspending until the
 * cleared state is written.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit

internal class ClearPreferencesLambda(private val holder: UserContextRepository) {
    suspend operator fun invoke() {
        holder.dataStore.edit { preferences: MutablePreferences ->
            preferences.clear()
        }
    }
}
