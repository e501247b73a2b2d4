/*
 * Describes a mediator: its icon, its own adapter status, a status for each of its networks, and a
 * debugger that may be null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

data class Mediator(
    val id: String,
    val name: String,
    val icon: MediatorIcon,
    val adapterStatus: AdapterStatus,
    val networks: List<AdapterStatus>,
    val debugger: MediatorDebugger?
)
