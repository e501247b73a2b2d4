/*
 * A purchase for analytics: an amount and a currency, with an optional sku and name.
 */
package com.drabenex.xmediator.core.domain.plugin.entities

data class AnalyticsPurchaseEvent(
    val amount: Double,
    val currency: String,
    val sku: String?,
    val name: String?,
)
