/*
 * Wraps one app event for Gson under the key app_event, and prints it as AppEvent(appEvent=…).
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class AppEventDTO(
    @SerializedName("app_event")
    private val appEvent: AppEventDto2
) : AbstractBase() {
    override fun toString(): String {
        return "AppEvent(appEvent=$appEvent)"
    }
}
