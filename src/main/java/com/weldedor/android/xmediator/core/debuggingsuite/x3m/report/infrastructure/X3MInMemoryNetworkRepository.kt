/*
 * Holds the partner list in a volatile field, so a save on one thread is seen by readers on other
 * threads.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.xmediator.core.internal.Partner

/** Keeps the partners of the last SDK init in memory. */
internal class X3MInMemoryNetworkRepository : X3MNetworkRepository {
    @Volatile
    private var partners: List<Partner> = emptyList()

    override fun save(partners: List<Partner>) {
        // Copies the list, so later changes to the caller's mutable list do not reach what
        // getPartners returns.
        this.partners = partners.toList()
    }

    override fun getPartners(): List<Partner> = partners
}
