package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError

internal object InstanceDtoMapper {

    fun toDtos(shows: List<TimedShowResult<*>>): ArrayList<ShowInfoDto> {
        // filterIsInstance here does not narrow the type, since the list is already typed as
        // TimedShowResult.
        return shows.filterIsInstance<TimedShowResult<*>>().mapTo(arrayListOf()) { toDto(it) }
    }

    fun toDto(shows: TimedShowResult<*>): ShowInfoDto {
        val success = shows as? ShowSuccess
        val subNetworkId = success?.subNetworkId
        val creativeId = success?.creativeId
        // A success's own ecpm wins when it is non-null. Otherwise the ecpm falls back to the
        // instance information.
        val ecpm = success?.ecpm ?: shows.information.ecpm
        val subnetwork = if (success != null) success.subNetworkName else shows.information.subNetworkName
        val failure = shows as? ShowFailed
        val errorLatencyMillis = failure?.latency
        val failureCode = failure?.let { errorCode(it.error) }

        val origin = shows.information.origin
        val originDto = origin?.let {
            PlacementIdentifiersDto(
                placementType = it.type.code,
                lifecycleId = it.lifecycleId,
                waterfallId = it.waterfallId,
                placementId = it.placementId
            )
        }

        // subnetwork always comes from the information, while networkName prefers the success's
        // sub-network name.
        return ShowInfoDto(
            partnerId = shows.information.partnerName,
            subnetwork = shows.information.subNetworkName,
            subnetworkId = subNetworkId,
            placementType = shows.information.adType.code,
            networkName = subnetwork,
            ecpm = ecpm,
            creativeId = creativeId,
            revenuePrecision = success?.revenuePrecision,
            latencyMillis = shows.latency.inWholeMilliseconds,
            errorLatencyMillis = errorLatencyMillis?.inWholeMilliseconds,
            failureCode = failureCode,
            mediationId = shows.information.mapping,
            origin = originDto
        )
    }

    fun errorCode(error: InstanceError): String = error.errorCode()
}
