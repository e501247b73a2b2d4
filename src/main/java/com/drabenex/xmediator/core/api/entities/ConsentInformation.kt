package com.drabenex.xmediator.core.api.entities

/**
 * Consent the host app passes in; a null flag means "unknown" and leaves the decision to the
 * networks or to the CMP.
 */
public data class ConsentInformation(
    public val hasUserConsent: Boolean? = null,
    public val doNotSell: Boolean? = null,
    public val isChildDirected: Boolean? = null,
    public val isCMPAutomationEnabled: Boolean = false,
    public val cmpDebugSettings: CMPDebugSettings? = null,
)
