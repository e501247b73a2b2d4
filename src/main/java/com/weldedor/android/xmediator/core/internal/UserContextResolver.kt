/*
 * Keeps a bounded list of user context items in a repository. It merges each incoming context into
 * the stored list and hands the stored context back on request. Both paths do nothing when the
 * user context toggle is off, and loading returns null in that case. resolveIncoming runs under a
 * mutex, so each load, merge and persist finishes before the next begins. A null context leaves
 * storage untouched, an empty one clears it, and otherwise only the first incoming item is merged
 * and persisted with the clamped limit.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class UserContextResolver(
    private val store: UserContextRepository,
) : ImpressionReporter {
    /**
     * Serializes resolveIncoming only; loadStoredContext reads the store without taking this lock.
     */
    private val mutex = Mutex()

    override suspend fun resolveIncoming(incoming: UserContext?) {
        mutex.withLock {
            if (!XMediatorToggles.isUserContextDataEnabled) {
                return
            }

            if (incoming == null) {
                XMediatorLogger.debug(BagLogCategory.CATEGORY) {
                    noIncomingMessage()
                }
                return
            }

            // The limit is clamped to 2..10, so 0 becomes 2 and 15 becomes 10, and this clamped
            // value is the one persisted.
            val maxValues = incoming.maxValues.coerceIn(2, 10)
            val stored = store.loadUserContext()

            XMediatorLogger.debug(BagLogCategory.CATEGORY) {
                describeIncoming(incoming, maxValues)
            }

            XMediatorLogger.debug(BagLogCategory.CATEGORY) {
                describeStored(stored)
            }

            if (incoming.values.isEmpty()) {
                XMediatorLogger.info(BagLogCategory.CATEGORY) {
                    emptyIncomingMessage()
                }
                store.dataStore.edit(ClearEditAction())
                return
            }
            val updated = mergeValue(stored.values, incoming.values.first(), maxValues)

            XMediatorLogger.debug(BagLogCategory.CATEGORY) {
                describeResolved(updated)
            }

            XMediatorLogger.info(BagLogCategory.CATEGORY) {
                describeUpdate(stored, updated, maxValues)
            }
            store.dataStore.edit(PersistEntriesAction(store, UserContext(updated, maxValues)))
            return
        }
    }

    override fun loadStoredContext(): UserContext? {
        if (!XMediatorToggles.isUserContextDataEnabled) return null

        val stored = store.loadUserContext()

        XMediatorLogger.debug(BagLogCategory.CATEGORY) {
            describeOutgoing(stored)
        }

        return stored
    }

    private fun describeOutgoing(data: UserContext) =
        "Providing outgoing user context with ${data.values.size} value(s). Values: ${data.values.map { value ->
            "${value.data}:${value.version}:${value.hash}"
        }}"

    private fun noIncomingMessage() =
        "No incoming user context received from backend."

    private fun emptyIncomingMessage() =
        "Incoming user context is empty. Clearing stored user context."

    private fun describeIncoming(data: UserContext, maxValues: Int) =
        "Received incoming user context with ${data.values.size} value(s), maxValues=$maxValues. " +
            "Incoming values: ${data.values.map { value ->
                "${value.data}:${value.version}:${value.hash}"
            }}"

    private fun describeStored(
        data: UserContext,
    ) = "Current stored user context has ${data.values.size} value(s). " +
        "Current values: ${data.values.map { value ->
            "${value.data}:${value.version}:${value.hash}"
        }}"

    private fun describeResolved(list: List<UserContextItem>) = "Resolved user context: ${list.size} value(s). " +
        "Updated values: ${list.map { value ->
            "${value.data}:${value.version}:${value.hash}"
        }}"

    private fun describeUpdate(
        data: UserContext,
        list: List<UserContextItem>,
        maxValues: Int,
    ) = "Updating user context from ${data.values.size} to ${list.size} value(s); " +
        "maxValues=$maxValues."

    /**
     * Example with stored items [2:a, 2:b] and a limit of 3. An incoming 3:x gives [3:x] and an
     * incoming 1:y keeps the stored list. An incoming 2:c gives [2:a, 2:b, 2:c], while a repeated
     * 2:a keeps the list. An empty stored list always yields just the incoming item.
     */
    private fun mergeValue(
        list: List<UserContextItem>,
        incomingValue: UserContextItem,
        maxValues: Int,
    ): List<UserContextItem> {
        val currentMaxVersion = list.maxOfOrNull { it.version }
        // a newer version replaces all stored values; the current version appends unseen hashes
        val resolved = when {
            currentMaxVersion == null -> listOf(incomingValue)

            incomingValue.version > currentMaxVersion -> listOf(incomingValue)

            incomingValue.version < currentMaxVersion -> list

            list.none { it.version == incomingValue.version && it.hash == incomingValue.hash } &&
                list.any { it.version == incomingValue.version } -> list + incomingValue

            else -> list
        }

        // Keeps the last maxValues entries, so an append that overflows drops the earliest items;
        // [a, b, c] plus d with a limit of 3 leaves [b, c, d].
        return resolved
            .takeLast(maxValues)
    }
}
