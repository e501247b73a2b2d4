/*
 * Gson target for retry timing settings, handed positionally to RetryConfig as initial delay,
 * multiplier and max delay, with value equality over those three fields.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class RetryLoadConfigurationDTO {

    /**
     * Absent keys keep these zeros, so an empty JSON object yields RetryConfig(0, 0f, 0).
     */
    @SerializedName("initial_delay")
    private var initialDelay: Int = 0

    @SerializedName("multiplier")
    private var multiplier: Float = 0f

    @SerializedName("max_delay")
    private var maxDelay: Int = 0

    /**
     * No checks run here; zero or negative values pass straight through to RetryConfig.
     */
    fun toRetryConfig(): RetryConfig {
        return RetryConfig(
            initialDelay,
            multiplier,
            maxDelay,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RetryLoadConfigurationDTO) return false
        if (initialDelay != other.initialDelay) return false
        if (multiplier.compareTo(other.multiplier) != 0) return false
        if (maxDelay != other.maxDelay) return false
        return true
    }

    override fun hashCode(): Int {
        var result = initialDelay
        result = 31 * result + multiplier.hashCode()
        result = 31 * result + maxDelay
        return result
    }

    override fun toString(): String =
        "RetryLoadConfigurationDTO(initialDelay=$initialDelay, multiplier=$multiplier, maxDelay=$maxDelay)"
}
