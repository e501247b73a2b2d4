/*
 * Preferences edit block for a DataStore update. It stores its string under HostRepository's
 * current host key and replaces any value already there.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] into the preferences being edited. */
internal class SetStringPreferenceLambda(
    private val value: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(it: MutablePreferences) {
        it[HostRepository.Companion.currentHostKey] = value
    }
}
