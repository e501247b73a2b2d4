/*
 * createRequest assembles a placement's InternalLoadResult in one pass. It uses a fresh random id,
 * extras from buildExtras, refill metrics from the optional repository, an auto-refresh setting
 * picked by feature toggles, and an impression timeout read from the instance's params. With no
 * repository, both the stats and the extras' metrics are empty maps. buildExtras and
 * findAppropriateCapability hold the toggle-dependent choices.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.UUID

/** Builds a placement's load result from its waterfall and what became of each instance. */
internal class WaterfallResolver(
    val scopeProvider: CacheRepository?,
) {
    suspend fun createRequest(
        placementId: String,
        adType: AdType,
        waterfall: Waterfall,
        customProperties: CustomProperties,
        instances: List<LoadResultRaw>,
        instance: WaterfallAdapterConfiguration?,
    ): InternalLoadResult {
        // A new random id is made per call, so repeated results for the same waterfall never share
        // it.
        val uuid = UUID.randomUUID().toString()
        val waterfallId = waterfall.id
        val extras = buildExtras(waterfall, placementId, adType)
        // A null provider gives an empty map. buildExtras fetches the same metrics again on its
        // own.
        val stats = scopeProvider?.getRefillMetrics(placementId).orEmpty()
        // With the configuration toggle off, the waterfall's own auto-refresh setting is used
        // unchanged. Otherwise the capability is chosen from the first successful load's instance
        // name.
        val autoRefresh =
            if (XMediatorToggles.isNetworkAutorefreshConfigurationEnabled.not()) {
                waterfall.autoRefresh
            } else {
                val unifiedCapability =
                    findAppropriateCapability(
                        instances.filterIsInstance<LoadSuccess>().firstOrNull()?.information?.instanceName,
                        waterfall,
                        instance,
                    )
                unifiedCapability
            }
        // The param is stringified and parsed as a Long. A missing value or a non-integer like
        // "1.5" or "abc" falls back to DEFAULT_IMPRESSION_TIMEOUT_MS.
        val impressionTimeoutMs =
            instance
                ?.params
                ?.get(IMPRESSION_TIMEOUT_PARAM)
                ?.toString()
                ?.toLongOrNull() ?: DEFAULT_IMPRESSION_TIMEOUT_MS
        val adConfiguration = AdConfiguration(autoRefresh, impressionTimeoutMs)
        return InternalLoadResult(
            uuid,
            placementId,
            waterfallId,
            instances,
            waterfall.adLifecycle,
            extras,
            stats,
            customProperties,
            waterfall.notifyParams,
            adConfiguration,
            adType,
            waterfall.waterfallInfo,
            null,
        )
    }

    /**
     * Checks run in order: the per-network SDK toggle, then the instance's enableAutoRefresh under
     * the configuration toggle, then the waterfall's setting. From createRequest the configuration
     * toggle is already on.
     */
    private fun findAppropriateCapability(
        networkName: String?,
        waterfall: Waterfall,
        instance: WaterfallAdapterConfiguration?,
    ): BaseRecord =
        if (XMediatorToggles.autorefreshNetworkSdkEnabled(networkName)) {
            DefaultCapability.instance
        } else if (
            XMediatorToggles.isNetworkAutorefreshConfigurationEnabled &&
            instance?.enableAutoRefresh == true
        ) {
            DefaultCapability.instance
        } else {
            waterfall.autoRefresh
        }

    private suspend fun buildExtras(
        waterfall: Waterfall,
        placementId: String,
        adType: AdType,
    ): Map<String, Any?> =
        if (!XMediatorToggles.isPopulateExtrasEnabled) {
            mutableMapOf<String, Any?>()
        } else {
            val extras = mutableMapOf<String, Any?>()
            // Long.MAX_VALUE is written as -1, while any other value passes through unchanged,
            // e.g. 3000 stays 3000.
            val orNotTimeout = if (waterfall.confidenceTimeout == Long.MAX_VALUE) -1L else waterfall.confidenceTimeout
            extras.put(CONFIDENCE_TIMEOUT_KEY, orNotTimeout)
            val refillMetrics = scopeProvider?.getRefillMetrics(placementId).orEmpty()
            extras.putAll(
                refillMetrics.toMutableMap().mapKeys {
                    when {
                        it.key.contains("cpm_last") -> "bta${if (it.key.contains("hist_")) "_hist" else ""}_cpm"
                        it.key.contains("impression_count") -> "bta${if (it.key.contains("hist_")) "_hist" else ""}_count"
                        else -> it.key
                    }
                },
            )
            // Notify params go in last, so they overwrite same-named timeout or metrics keys.
            waterfall.notifyParams?.let { extras.putAll(it) }
            extras
        }

    private companion object {
        const val CONFIDENCE_TIMEOUT_KEY = "waterfall_confidence_timeout"
        const val IMPRESSION_TIMEOUT_PARAM = "impression_timeout"
        const val DEFAULT_IMPRESSION_TIMEOUT_MS = 50L
    }
}
