/*
 * Gson DTO whose size, 0 when absent, becomes an InstanceCachingServiceConfig.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class InstanceCachingServiceConfigDto(
    @SerializedName("size")
    private var size: Int = 0
) {
    fun toConfig() = InstanceCachingServiceConfig(size)
}
