/*
 * The storage contract for the single network under in-app test. A null in the stream means no
 * test is running.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain

import kotlinx.coroutines.flow.Flow

/** The network the developer forced for in-app testing: waterfalls keep only its instances. */
internal interface SelectedNetworkRepository {
    val selectedNetwork: Flow<String?>
    suspend fun save(networkName: String)
    suspend fun clear()
}
