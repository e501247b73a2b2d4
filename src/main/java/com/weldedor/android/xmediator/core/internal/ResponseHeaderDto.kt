/*
 * Holds the x3m-response value, which stays null when absent.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class ResponseHeaderDto {
    @SerializedName("x3m-response")
    val x3mResponse: String? = null
}
