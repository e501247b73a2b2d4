/*
 * Writes the repository clock's current time under a Long preferences key and hands the same
 * instant to onStored as a Duration.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class DurationStoreLambda(
    private val repository: SessionTimingRepository,
    private val key: Preferences.Key<Long>,
    private val onStored: (Duration) -> Unit
) {

    suspend operator fun invoke(mutablePreferences: MutablePreferences) {
        val nowMs = repository.clock.now()
        mutablePreferences[key] = nowMs
        // The stored value is read as milliseconds, so a clock value of 1500 reaches the callback
        // as 1.5 seconds.
        onStored(nowMs.toDuration(DurationUnit.MILLISECONDS))
    }
}
