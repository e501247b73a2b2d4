/*
 * Declares the three logging calls an analytics plugin implements, covering app events, purchases
 * and impression data, as registered under the ANALYTICS role.
 */
package com.drabenex.xmediator.core.domain.plugin

import com.drabenex.xmediator.core.domain.plugin.entities.AnalyticsAppEvent
import com.drabenex.xmediator.core.domain.plugin.entities.AnalyticsImpressionData
import com.drabenex.xmediator.core.domain.plugin.entities.AnalyticsPurchaseEvent

/**
 * Role and interface for Analytics plugins.
 */
interface AnalyticsService {
    fun logEvent(event: AnalyticsAppEvent)

    fun logPurchase(purchase: AnalyticsPurchaseEvent)

    fun logImpression(impressionData: AnalyticsImpressionData)
}
