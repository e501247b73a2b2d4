/*
 * Wraps one SDK state for Gson under the key state, printed as SdkState.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class SdkState2(
    @SerializedName("state")
    private val state: SdkStateDto,
) : AbstractBase() {
    override fun toString(): String = "SdkState(state=$state)"
}
