/*
 * Maps a LoadError to a LoadErrorDto by keeping its message and choosing the integer type from
 * LoadErrorDto's constants; any subtype the when does not list falls back to Unexpected (0).
 */
@file:JvmName("LoadErrorDtoKt")

package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.LoadError

internal fun LoadError.toErrorDto(): LoadErrorDto = LoadErrorDto(
    toErrorType(),
    message,
)

private fun LoadError.toErrorType() = when (this) {
    is LoadError.RequestFailed -> LoadErrorDto.RequestFailed
    is LoadError.NoFill -> LoadErrorDto.NoFill
    LoadError.AlreadyUsed -> LoadErrorDto.AlreadyUsed
    LoadError.AppDisabled -> LoadErrorDto.AppDisabled
    LoadError.PlacementDisabled -> LoadErrorDto.PlacementDisabled
    else -> LoadErrorDto.Unexpected
}
