/*
 * Reads the selected network either once or as a live stream, both from the same repository flow.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/** The network under in-app test, or null when none is selected. */
internal class GetSelectedNetwork(private val repository: SelectedNetworkRepository) {
    /**
     * first() suspends until the flow emits, then cancels it, which gives a one-off snapshot.
     */
    suspend fun execute(): String? = repository.selectedNetwork.first()

    fun executeAsFlow(): Flow<String?> = repository.selectedNetwork
}
