/*
 * Carries a load error to the Unity side as an integer type, taken from the companion constants,
 * plus a message.
 */
package com.drabenex.android.xmediator.unityproxy.dto

class LoadErrorDto(
    val type: Int,
    val message: String,
) {
    companion object {
        const val Unexpected = 0
        const val RequestFailed = 1
        const val NoFill = 2
        const val AlreadyUsed = 3
        const val AppDisabled = 4
        const val PlacementDisabled = 5
    }
}
