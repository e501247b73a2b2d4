/*
 * Deletes preference keys whose names, once the suffix is stripped, are not excluded, and adds
 * those names to removedKeys. It then deletes a string key for every name in removedKeys,
 * including names added before this call.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

internal class RemoveStaleKeysAction(
    private val removedKeys: LinkedHashSet<String>,
    private val suffix: String,
    private val excludedKeys: Set<String>,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        val staleKeys = prefs.asMap().keys
            .mapNotNull { key ->
                val originalName = key.name
                // With suffix "_v", "a_v" becomes "a", "x:y" is skipped, and "b" stays "b".
                val cleanName = when {
                    originalName.endsWith(suffix) -> originalName.removeSuffix(suffix)
                    originalName.contains(':') -> null
                    else -> originalName
                }
                cleanName?.takeIf { it !in excludedKeys }?.let { key to it }
            }

        staleKeys.forEach { (key, name) ->
            prefs.remove(key)
            removedKeys += name
        }

        removedKeys.forEach { key ->
            prefs.remove(stringPreferencesKey(key))
        }
    }
}
