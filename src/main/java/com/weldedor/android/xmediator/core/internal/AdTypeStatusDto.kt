/*
 * Holds one ad type's status as a Gson-mapped record whose JSON uses the short keys in each
 * SerializedName, so renaming a Kotlin property leaves the wire format unchanged.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdTypeStatusDto(
    @SerializedName("co")
    val counter: Int,
    @SerializedName("cfg")
    val configuration: AdRepoConfigurationDto?,
    @SerializedName("cache")
    val cache: AdRepoCacheDto?,
    @SerializedName("strv")
    val starvation: AdRepoStarvationDto?,
    @SerializedName("flow")
    val flow: AdRepoCacheFlowDto?,
    @SerializedName("wf")
    val waterfall: AdRepoWaterfallDto?,
    @SerializedName("retry")
    val retry: AdRepoRetryDto?,
    @SerializedName("ld")
    val loadDemand: AdRepoLoadDemandDto?,
    @SerializedName("sd")
    val showDemand: AdRepoShowDemandDto?,
    @SerializedName("iaf")
    val iaf: RequestState?,
)
