/*
 * Gson-mapped retry settings that toPolicy turns into a CappingConfig; equals, hashCode and
 * toString cover the same three fields.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class RetryDTO {

    /**
     * Each field stays 0 when its JSON key is absent.
     */
    @SerializedName("initial_delay_millis")
    private var initialDelayMillis: Long = 0

    @SerializedName("limit")
    private var limit: Int = 0

    @SerializedName("base")
    private var base: Int = 0

    /**
     * Passes the values by position, so {"initial_delay_millis":500,"limit":3,"base":2} gives
     * CappingConfig(500, 3, 2).
     */
    fun toPolicy(): CappingConfig = CappingConfig(
        initialDelayMillis,
        limit,
        base
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RetryDTO) return false

        if (initialDelayMillis != other.initialDelayMillis) return false
        if (limit != other.limit) return false
        return base == other.base
    }

    override fun hashCode(): Int {
        var result = initialDelayMillis.hashCode()
        result = 31 * result + limit
        result = 31 * result + base
        return result
    }

    override fun toString(): String =
        "RetryDTO(initialDelayMillis=$initialDelayMillis, limit=$limit, base=$base)"
}
