/*
 * Stores and returns the network list as a whole: save takes the full list, and list hands it
 * back.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Network

/** Networks named by the debugging suite init response (name, logo, vendor ids). */
internal interface NetworkRepository {
    fun save(networks: List<Network>)
    fun list(): List<Network>
}
