/*
 * Turns a DataStore read failure into an empty Preferences emission after logging it. The warning
 * carries the exception message and the debug entry the full stack trace.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.Category
import kotlinx.coroutines.flow.FlowCollector

internal class DataStoreReadErrorHandler {

    companion object {
        fun warningMessage(e: Throwable): String = "DataStore read failed: ${e.message}"
        fun debugMessage(e: Throwable): String = "DataStore read failed: ${e.stackTraceToString()}"
    }

    /**
     * As a member extension, this can only be called where a handler instance is in scope.
     * Collectors then see no keys instead of the error.
     */
    suspend fun FlowCollector<Preferences>.handle(e: Throwable) {
        val category = Category(DataStoreLogCategory.category)

        XMediatorLogger.warning(category) { warningMessage(e) }
        XMediatorLogger.debug(category) { debugMessage(e) }

        emit(emptyPreferences())
    }
}
