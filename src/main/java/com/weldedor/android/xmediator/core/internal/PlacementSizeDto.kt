/*
 * Gson model for a placement's width and height, and its toString uses the label PlacementSizeDTO.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class PlacementSizeDto(@SerializedName("width") val width: Int, @SerializedName("height") val height: Int) {
    override fun toString(): String {
        return "PlacementSizeDTO(width=${width}, height=${height})"
    }
}
