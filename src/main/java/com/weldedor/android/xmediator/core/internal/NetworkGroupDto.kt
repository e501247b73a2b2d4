/*
 * Gson fills the group name and network map, which stay null when the JSON omits them, then
 * converts them into a NetworkMapping.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

class NetworkGroupDto {
    @SerializedName("name")
    private var name: String? = null

    @SerializedName("networks")
    private var networks: Map<String, String>? = null

    /**
     * Both values pass through unchanged, nulls included.
     */
    fun toMapping(): NetworkMapping {
        return NetworkMapping(
            name = name,
            networks = networks
        )
    }
}
