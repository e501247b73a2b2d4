package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon

/**
 * Data Transfer Object for a mediator.
 */
internal data class MediatorDTO(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("classname")
    val classname: String,
    @SerializedName("networks")
    val networkClassnames: List<NetworkClassnameDTO>,
) {
    /**
     * Converts this DTO to the domain model.
     *
     * @return Domain model of the mediator
     */
    fun toMediator(): Mediator =
        Mediator(
            id,
            name,
            MediatorIcon.NONE,
            AdapterStatus.Unknown(id),
            networkClassnames.map { network ->
                AdapterStatus.Unknown(network.id)
            },
            null
        )
}
