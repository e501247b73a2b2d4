/*
 * Holds one network list, which each save replaces whole.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Network

/** Keeps the last saved network list in memory. */
internal class InMemoryNetworkRepository : NetworkRepository {
    /**
     * Volatile, so a list saved on one thread is seen by reads on another.
     */
    @Volatile
    private var networks: List<Network> = emptyList()

    override fun save(networks: List<Network>) {
        // Copied so that later changes to the caller's list do not reach the stored one.
        this.networks = networks.toList()
    }

    override fun list(): List<Network> = networks
}
