/*
 * Describes one adapter entry of a waterfall: its identity, class, eCPM, timeout, priority and
 * flags. It also supplies params for AdQualitySetting.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration

internal data class WaterfallAdapterConfiguration(
    val id: String,
    val name: String,
    val classname: String,
    val mediationKey: MediationKey,
    val reportSubNetwork: Boolean,
    val enableAutoRefresh: Boolean,
    override val params: Map<String, Any>,
    val ecpm: Float,
    val timeout: Duration,
    val confidence: Int,
    val notifyParams: Map<String, Any?>?,
    val mode: AdFormatType,
    val priority: Int,
    val cacheableFlag: Boolean,
) : AdQualitySetting {
    /**
     * This is true only when cacheableFlag is set and mode is SERVER_BIDDING. A SERVER_BIDDING
     * entry with cacheableFlag false does not count as server bidding.
     */
    val isServerBidding = cacheableFlag && mode == AdFormatType.SERVER_BIDDING
}
