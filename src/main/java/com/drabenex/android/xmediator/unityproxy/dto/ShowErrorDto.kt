/*
 * Converts a ShowError into a ShowErrorDto with an integer type from the companion constants and
 * the error's message. Only ShowFailed fills adapterCode and errorName; every other subtype leaves
 * them at their null defaults.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ShowError

class ShowErrorDto(
    val type: Int,
    val message: String,
    val adapterCode: Int? = null,
    val errorName: String? = null,
) {
    companion object {
        const val Unexpected = -1
        const val NotRequested = 0
        const val NoLongerAvailable = 1
        const val Loading = 2
        const val ShowFailed = 3
        const val AlreadyUsed = 4
        const val Capped = 5
    }
}

/**
 * The when has no else branch, so as an expression it must cover every ShowError subtype; no
 * branch produces Unexpected (-1).
 */
internal fun ShowError.toDto(): ShowErrorDto = when (this) {
    ShowError.NotRequested -> ShowErrorDto(ShowErrorDto.NotRequested, message)
    ShowError.NoLongerAvailable -> ShowErrorDto(ShowErrorDto.NoLongerAvailable, message)
    ShowError.Loading -> ShowErrorDto(ShowErrorDto.Loading, message)
    ShowError.AlreadyUsed -> ShowErrorDto(ShowErrorDto.AlreadyUsed, message)
    is ShowError.ShowFailed -> ShowErrorDto(ShowErrorDto.ShowFailed, message, adapterCode, errorName)
    is ShowError.Capped -> ShowErrorDto(ShowErrorDto.Capped, message)
}
