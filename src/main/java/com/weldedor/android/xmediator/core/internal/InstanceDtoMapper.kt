/*
 * Converts raw instance load results into show-info DTOs for reporting. Safe casts take success
 * fields (creative id, ecpm, subnetwork, revenue precision, latency) and failure fields (latency,
 * error code), and these stay null for any other kind of result. The instance id, instance name
 * and mediation key come from the instance information that every result shares.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError

internal object InstanceDtoMapper {

    /**
     * Keeps the input order with one DTO per result, and an empty list gives an empty ArrayList.
     */
    fun toDtos(shows: List<LoadResultRaw>): ArrayList<ShowInfoDto> {
        return shows.mapTo(arrayListOf()) { toDto(it) }
    }

    fun toDto(shows: LoadResultRaw): ShowInfoDto {
        val success = shows as? LoadSuccess
        val creativeId = success?.creativeId
        // A success's own ecpm wins. Otherwise the ecpm falls back to the instance information.
        val ecpm = success?.ecpm ?: shows.information.ecpm
        val subnetwork = success?.getMappedSubNetwork()
        val failure = shows as? FailureInstanceResult
        val errorLatencyMillis = failure?.latency
        val failureCode = failure?.let { errorCode(it.instanceError) }

        val origin = shows.information.origin
        // With no origin the DTO's origin is null; otherwise the type's name is lowercased, so
        // BANNER would become banner.
        val originDto = origin?.let {
            PlacementIdentifiersDto(
                type = it.type.name.lowercase(),
                lifecycleId = it.lifecycleId,
                waterfallId = it.waterfallId,
                placementId = it.placementId
            )
        }

        // An unused instance has no latency; a failed one reports its latency twice.
        return ShowInfoDto(
            partnerId = shows.information.instanceId,
            subnetwork = shows.information.instanceName,
            networkName = subnetwork,
            ecpm = ecpm,
            creativeId = creativeId,
            revenuePrecision = success?.revenuePrecision,
            latencyMillis = (success?.latency ?: errorLatencyMillis)?.inWholeMilliseconds,
            errorLatencyMillis = errorLatencyMillis?.inWholeMilliseconds,
            failureCode = failureCode,
            mediationId = shows.information.mediationKey.name,
            origin = originDto
        )
    }

    fun errorCode(error: InstanceError): String = error.errorCode()
}
