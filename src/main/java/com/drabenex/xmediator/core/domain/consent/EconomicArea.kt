package com.drabenex.xmediator.core.domain.consent

/**
 * Indicates the economic area
 */
@JvmInline
internal value class EconomicArea(val value: String)
