/*
 * Flattens the SDK's per-instance results into DTOs for the Unity side, one per instance, with
 * each result's kind as a lowercase string and kind-specific fields left null where they do not
 * apply.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * One instance of a waterfall or prebid result for the Unity side: [result] is "success", "failure"
 * or "unused"; latency only for attempted instances, [error] only for failures.
 */
class InstanceDto(
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float,
    val result: String,
    val latencyInMillis: Long?,
    val error: InstanceErrorDto?,
)

/**
 * Keeps the instances in the load result's order.
 */
internal fun LoadResult.toInstancesDtoArray(): Array<InstanceDto> = instances.map { it.toInstanceDto() }.toTypedArray()

/** A prebid result is an instance result that the waterfall has not run yet. */
internal fun InstanceResult.toPrebidResultDto(): InstanceDto = toInstanceDto()

/**
 * Latency is set only for an Attempted result and the error only for a Failure; other kinds leave
 * both null.
 */
private fun InstanceResult.toInstanceDto() = InstanceDto(
    information.id,
    information.name,
    information.classname,
    information.ecpm,
    when (this) {
        is InstanceResult.Success -> "success"
        is InstanceResult.Failure -> "failure"
        is InstanceResult.Unused -> "unused"
    },
    (this as? InstanceResult.Attempted)?.latencyInMillis,
    (this as? InstanceResult.Failure)?.error?.toInstanceErrorDto(),
)
