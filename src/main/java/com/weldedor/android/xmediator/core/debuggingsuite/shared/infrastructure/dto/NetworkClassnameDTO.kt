package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation

/**
 * Pairs a network id with the adapter class names listed for it; the list is passed on as
 * received, so it may be empty or hold duplicates.
 */
internal data class NetworkClassnameDTO(
    @SerializedName("id")
    val id: String,
    @SerializedName("adapter_classnames")
    val adapterClassnames: List<String>,
) {
    /**
     * Converts this DTO to an AdapterInformation domain model object.
     *
     * @return Domain model of the network classnames for the mediator
     */
    fun toAdapterInformation(): AdapterInformation =
        AdapterInformation(
            id,
            adapterClassnames,
        )
}
