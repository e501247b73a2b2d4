/*
 * Suspend function object for a DataStore edit. Removing an absent key is no error, and other
 * preferences stay untouched.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

/** DataStore edit that removes the stored user context. */
internal class ClearEditAction : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs.remove(UserContextRepository.userContextKey)
    }
}
