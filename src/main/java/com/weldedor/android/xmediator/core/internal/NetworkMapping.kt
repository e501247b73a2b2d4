package com.weldedor.android.xmediator.core.internal

/** A mediation network group from the init `mappings`: its name and the names of its networks. */
data class NetworkMapping(
    val name: String?,
    val networks: Map<String, String>?,
)
