/*
 * Reads the stored user context, kept as a JSON string under one DataStore preferences key, and
 * parses it with Gson into a UserContext.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

internal class UserContextRepository(
    internal val dataStore: SafeDataStore
) {

    internal val gson = Gson()

    /**
     * Blocks the calling thread until DataStore's first value arrives; a missing key or JSON that
     * parses to null gives UserContext.EMPTY.
     */
    fun loadUserContext(): UserContext = runBlocking {
        dataStore.data.first()[userContextKey]
    }?.let { userContextJson ->
        try {
            gson.fromJson(
                userContextJson,
                UserContextDto::class.java
            )?.toModel() ?: UserContext.EMPTY
        } catch (e: Exception) {
            XMediatorLogger.error(Category.UserContext) {
                describeLoadError(e)
            }

            // Unreadable JSON clears the whole preferences store, not just this key, so the next
            // load starts from EMPTY.
            runBlocking {
                dataStore.edit { it.clear() }
            }

            UserContext.EMPTY
        }
    } ?: UserContext.EMPTY

    companion object {
        val userContextKey = stringPreferencesKey("x3m_user_context")

        private fun describeLoadError(e: Exception) =
            "An error occurred while retrieving user context from DataStore: ${e.message}"
    }
}
