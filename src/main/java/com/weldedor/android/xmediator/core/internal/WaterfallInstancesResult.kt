package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/** What a waterfall run ended with: each instance's result and, when one loaded, its adapter. */
internal data class WaterfallInstancesResult(
    val internalInstancesResult: List<LoadResultRaw>,
    val instanceSuccess: LoadSuccess?,
    val instanceSuccessResolutionInfo: PriceInfo2?,
    val successAdapterResult: AdapterLoadSuccess?,
) {
    /**
     * Null whenever no adapter load succeeded, even if other attempts are recorded.
     */
    fun getLoadable(): Loadable? = successAdapterResult?.adapter
}
