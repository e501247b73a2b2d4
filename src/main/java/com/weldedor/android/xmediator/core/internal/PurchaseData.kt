package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties

/** A stored purchase with what its `xmediator/purchase` request carries beside it (EventFactory2 builds it). */
internal class PurchaseData(
    @JvmField val transaction: ReportedPurchase,
    @JvmField val sessionId: String,
    @JvmField val test: Boolean,
    @JvmField val verbose: Boolean,
    @JvmField val appDetails: AppDetails,
    @JvmField val device: Device,
    @JvmField val userProperties: UserProperties,
    @JvmField val consent: CmpEnrichedConsent,
    @JvmField val stats: GlobalStatsReport,
) {
    /** The request body, with the user context to send. */
    fun create(userContext: UserContextDto?): PurchaseRequestDto = RemoteConfigMapper.create(this, userContext)
}
