/*
 * A thin action over SelectedNetworkRepository.clear. Afterwards, the repository stream reports no
 * selection.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository

/** Stops the in-app test, so waterfalls keep all their networks again. */
internal class ClearSelectedNetwork(private val repository: SelectedNetworkRepository) {
    suspend fun execute() = repository.clear()
}
