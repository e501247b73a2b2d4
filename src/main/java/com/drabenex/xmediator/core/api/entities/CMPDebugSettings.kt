package com.drabenex.xmediator.core.api.entities

/** Debug options for the consent form, e.g. to see it as a user in the EEA would. */
public data class CMPDebugSettings(
    public val cmpDebugGeography: CMPDebugGeography? = null,
)
