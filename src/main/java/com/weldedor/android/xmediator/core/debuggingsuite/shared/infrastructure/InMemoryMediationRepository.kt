/*
 * Holds mediators in a copy-on-write list, so reads never see a half-done save.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.MediationRepository
import java.util.concurrent.CopyOnWriteArrayList

/** Keeps the mediators in memory, in the order they were saved. */
internal class InMemoryMediationRepository : MediationRepository {
    private val mediators = CopyOnWriteArrayList<Mediator>()

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    override fun getList(): List<Mediator> = mediators.toList()

    override fun exists(id: String): Boolean = mediators.any { it.id == id }

    override fun save(mediator: Mediator) {
        // Appends even when the id is already stored; exists lets a caller check first.
        mediators.add(mediator)
    }
}
