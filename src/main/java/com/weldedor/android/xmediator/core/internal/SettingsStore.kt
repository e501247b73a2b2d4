/*
 * Wraps a preferences DataStore so that read and write failures are logged and replaced by empty
 * preferences instead of being thrown to callers.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal class SettingsStore(private val delegate: DataStore<Preferences>) : DataStore<Preferences> {

    /**
     * After a read error, the flow emits one empty snapshot and then completes, so collectors see
     * defaults rather than an exception.
     */
    override val data: Flow<Preferences> = delegate.data.catch { exception ->
        XMediatorLogger.warning(Category.dataStore) { "DataStore read failed, falling back to defaults: ${exception.message}" }
        // The full stack trace goes only to debug level, which keeps the warning short.
        XMediatorLogger.debug(Category.dataStore) { "DataStore read failed: ${exception.stackTraceToString()}" }
        emit(emptyPreferences())
    }

    /**
     * Any Throwable from the delegate, including one thrown by the transform, is caught and
     * logged, and empty preferences are returned in place of the updated data.
     */
    override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences): Preferences = try {
        delegate.updateData(transform)
    } catch (exception: Throwable) {
        XMediatorLogger.warning(Category.dataStore) { "DataStore write failed: ${exception.message}" }
        XMediatorLogger.debug(Category.dataStore) { "DataStore write failed: ${exception.stackTraceToString()}" }
        emptyPreferences()
    }
}

/** The name the stores that take a DataStore use for [SettingsStore]. */
internal typealias SafeDataStore = SettingsStore
