package com.drabenex.xmediator.core.api.entities

/** What the user has spent in the app so far, as the host app knows it. */
public data class InAppPurchaseSummary(
    public val numberOfPurchases: Int? = null,
    public val totalAmountSpent: Double? = null,
    public val currencyCode: String? = null,
)
