/*
 * Describes circuit-breaker settings read by Gson: how long the circuit stays open in
 * milliseconds, which error codes count, and how many errors trip it. DEFAULT keeps the two
 * default values and supplies a fixed code list.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class CircuitBreakerConfigurationDTO(
    @SerializedName("open_circuit_time") val openCircuitTime: Long = 2 * 60 * 1000L, // 2 minutes
    @SerializedName("error_codes") val errorCodes: List<Int>,
    @SerializedName("error_count_threshold") val errorCountThreshold: Int = 2, // 2 errors
) {
    /**
     * errorCodes is checked for null even though its type is non-null, since a deserializer may
     * leave it unset. An open time of zero or less is also rejected.
     */
    fun isValid(): Boolean = errorCodes != null && openCircuitTime > 0

    companion object {
        val DEFAULT = CircuitBreakerConfigurationDTO(
            errorCodes = listOf(
                500,
                501,
                502,
                503,
                504,
                -1001,
                -1003,
                -1004,
                997,
                980,
                981,
                451,
                996,
            )
        )
    }
}
