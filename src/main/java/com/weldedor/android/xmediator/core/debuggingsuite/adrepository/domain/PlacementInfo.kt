package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

import com.weldedor.android.xmediator.core.internal.AdPlacementState

// placement info
data class PlacementInfo(
    val id: String,
    val name: String?,
    val isEager: Boolean,
    val single: Boolean,
    val fillOnClose: Boolean,
    val state: AdPlacementState?,
)
