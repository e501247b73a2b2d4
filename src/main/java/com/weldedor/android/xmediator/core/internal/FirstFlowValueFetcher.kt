package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.flow.firstOrNull

/**
 * Reads one value from the owner's data store instead of observing it, so later updates are not
 * seen.
 */
internal class FirstFlowValueFetcher(private val owner: HostRepository) {

    /**
     * Collects the first value from the owner's data store flow, wrapped in a [MappedFlow].
     *
     * @return The first emitted value, or `null` if the flow completes without emitting a value.
     */
    suspend fun fetch() = MappedFlow(owner.dataStore.data).firstOrNull()
}
