package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

/** Stores the given value under the store's mappings key. */
internal class SetPreferenceLambda (
    private val store: MediationNamesStore,
    private val value: String,
) {
    /**
     * Overwrites any existing mapping under the same key; called inside a DataStore edit
     * transaction.
     */
    fun invoke(preferences: MutablePreferences): Unit = preferences.set(store.mappingsKey, value)
}
