/*
 * Serializes a user context snapshot to JSON with the owner's Gson and writes it under the user
 * context key. It is shaped as a suspend block that edits mutable preferences.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class PersistEntriesAction(
    private val owner: UserContextRepository,
    private val snapshot: UserContext,
) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[UserContextRepository.userContextKey] =
            owner.gson.toJson(
                UserContextDto(
                    snapshot.values.map { UserContextItemDto(it.encoding, it.version, it.hash, it.data) },
                ),
            )
    }
}
