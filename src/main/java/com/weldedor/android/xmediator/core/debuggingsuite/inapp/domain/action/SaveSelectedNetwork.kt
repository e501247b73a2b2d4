/*
 * A thin action over SelectedNetworkRepository.save. The new name replaces any earlier selection,
 * because only one is kept.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository

/** Starts an in-app test of one network. */
internal class SaveSelectedNetwork(private val repository: SelectedNetworkRepository) {
    suspend fun execute(networkName: String) = repository.save(networkName)
}
