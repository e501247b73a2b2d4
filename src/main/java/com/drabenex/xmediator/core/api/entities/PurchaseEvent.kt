package com.drabenex.xmediator.core.api.entities

/** An in-app purchase made by the user. */
public data class PurchaseEvent @JvmOverloads constructor(
    public val amount: Double,
    public val currency: String,
    public val sku: String? = null,
    public val name: String? = null,
    public val transactionId: String? = null,
)
