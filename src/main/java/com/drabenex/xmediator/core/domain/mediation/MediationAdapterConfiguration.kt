package com.drabenex.xmediator.core.domain.mediation

/** Settings the engine pushes to configurable networks after init. */
data class MediationAdapterConfiguration(
    val userId: MediationAdapterProperty<String?> = MediationAdapterProperty.Unchanged,
)
