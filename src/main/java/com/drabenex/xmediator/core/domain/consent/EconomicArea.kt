package com.drabenex.xmediator.core.domain.consent

/**
 * Indicates the economic area
 */
@JvmInline
value class EconomicArea(val value: String)
