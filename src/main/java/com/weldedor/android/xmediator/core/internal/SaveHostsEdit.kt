/*
 * Stores the host list as one JSON string under the saved-hosts key, serialized with the
 * repository's Gson.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveHostsEdit(private val repository: HostRepository, private val hosts: List<String>) {
    operator fun invoke(it: MutablePreferences) {
        it.set(key = HostRepository.savedHostsKey, value = repository.gson.toJson(hosts))
    }
}
