package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.api.entities.CMPDebugSettings

/** What a CMP needs to know to ask for consent. */
data class CMPParams(
    val isChildDirected: Boolean?,
    val cmpDebugSettings: CMPDebugSettings?,
)
