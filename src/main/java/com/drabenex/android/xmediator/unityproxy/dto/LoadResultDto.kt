/*
 * Copies a LoadResult's waterfall and lifecycle ids into a Unity-facing DTO, converts its
 * instances with toInstancesDtoArray, and converts its extras through PropertiesMapDto.from, which
 * splits them by value type.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.LoadResult

class LoadResultDto(
    val waterfallId: String,
    val lifecycleId: String,
    val instances: Array<InstanceDto>,
    val extras: PropertiesMapDto,
) {
    companion object {
        fun from(loadResult: LoadResult) = LoadResultDto(
            loadResult.waterfallId,
            loadResult.lifecycleId,
            loadResult.toInstancesDtoArray(),
            PropertiesMapDto.from(loadResult.extras),
        )
    }
}
