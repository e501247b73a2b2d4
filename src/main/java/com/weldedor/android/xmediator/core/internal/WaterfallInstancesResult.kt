package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

data class WaterfallInstancesResult(
    val internalInstancesResult: List<InstanceAttempt?>,
    val instanceSuccess: LoadSuccess?,
    val instanceSuccessResolutionInfo: ResolutionInfoBuilder?,
    val successAdapterResult: AdapterLoadSuccess?,
) {
    /**
     * Null whenever no adapter load succeeded, even if other attempts are recorded.
     */
    fun getLoadable(): Loadable? = successAdapterResult?.adapter
}
