/*
 * Turns the Debugging Suite init response, as deserialized by Gson, into the domain model.
 * toDebuggingSuiteInitResponse hands each field to a private extension function and copies appKey
 * as is. Network map entries become a flat list keyed by their map key, and each entry of the
 * placement names becomes an id and name pair. A/B group mediator strings become icons, while
 * mediators go through MediatorDTO.toMediator.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABGroup
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.DebuggingSuiteInitResponse
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Network
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Placement

/**
 * Data Transfer Object for the Debugging Suite initialization response.
 */
internal data class DebuggingSuiteInitResponseDTO(
    @SerializedName("med_app_key")
    val appKey: String,
    @SerializedName("abs")
    val abTests: List<ABTestDTO>,
    @SerializedName("networks")
    val networks: Map<String, NetworkDTO>,
    @SerializedName("mediators")
    val mediators: List<MediatorDTO>,
    @SerializedName("placements")
    val placements: PlacementsDTO,
) {
    /**
     * Converts this DTO to the domain model.
     *
     * @return Domain model of the Debugging Suite initialization response
     */
    fun toDebuggingSuiteInitResponse(): DebuggingSuiteInitResponse {
        // Each field is converted on its own, so nothing here links A/B test mediator names to the
        // mediators list or network ids.
        return DebuggingSuiteInitResponse(
            appKey = appKey,
            abTests = abTests.toABTests(),
            networks = networks.toNetworks(),
            mediators = mediators.toMediators(),
            placements = placements.toPlacements()
        )
    }
}

private fun List<ABTestDTO>.toABTests(): List<ABTest> =
    map { it.toABTest() }

/**
 * Groups keep the order they have in the response, and id and userGroup are copied without checks.
 */
private fun ABTestDTO.toABTest(): ABTest =
    ABTest(
        id = id,
        name = name,
        userGroup = userGroup,
        groups = groups.map { it.toABGroup() }
    )

/**
 * Percent is copied unchanged, so nothing here checks that a test's groups add up to 100.
 */
private fun ABGroupDTO.toABGroup(): ABGroup =
    ABGroup(
        name = name,
        percent = percent,
        mediators = mediators.map { it.mapMediatorName() }
    )

/**
 * Matching is exact and case-sensitive, so "AdMobMediation" or "admob" both give NONE; an unknown
 * name never throws.
 */
private fun String.mapMediatorName(): MediatorIcon =
    when (this) {
        "admobmediation" -> MediatorIcon.ADMOB
        "applovinmaxmediation" -> MediatorIcon.MAX
        "fairbid" -> MediatorIcon.FAIRBID
        "x3m" -> MediatorIcon.X3M
        "levelplaymediation" -> MediatorIcon.LEVELPLAY
        else -> MediatorIcon.NONE
    }

/**
 * The map key becomes Network.id, so an entry "123" gives Network(id = "123"). The list follows
 * the map's iteration order.
 */
private fun Map<String, NetworkDTO>.toNetworks(): List<Network> =
    map { (id, network) ->
        Network(
            id = id,
            name = network.name,
            imageUrl = network.imageUrl,
            acVendorId = network.acVendorId,
            tcfVendorId = network.tcfVendorId
        )
    }

/**
 * Through toMediator, every mediator gets icon NONE and Unknown adapter statuses, even when its id
 * matches one mapped by mapMediatorName.
 */
private fun List<MediatorDTO>.toMediators(): List<Mediator> =
    map { it.toMediator() }

/**
 * Each entry of names is destructured into an id and a name, and a Placement is built from the
 * pair.
 */
private fun PlacementsDTO.toPlacements(): List<Placement> =
    names.map { (id, name) ->
        Placement(
            id = id,
            name = name
        )
    }
