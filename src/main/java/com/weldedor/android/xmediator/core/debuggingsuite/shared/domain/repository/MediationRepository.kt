/*
 * Holds mediators that callers add one at a time and read back as a list or test by id.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator

/** Stores the mediators the debugging suite init response names. */
internal interface MediationRepository {
    fun getList(): List<Mediator>
    fun exists(id: String): Boolean
    fun save(mediator: Mediator)
}
