/*
 * Gson target for batch notifier settings that converts to the domain BatchNotifierConfiguration,
 * with value equality, hashing and a readable string over all four fields.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class BatchNotifierConfigDTO {

    /**
     * Gson uses the implicit no-argument constructor, so these initial values stay when a key is
     * missing: no triggers, size 0, idle 0.
     */
    @SerializedName("triggers")
    private var triggers: List<String> = emptyList()

    @SerializedName("max_size")
    private var maxSize: Int = 0

    @SerializedName("max_idle_ms")
    private var maxIdleMs: Long = 0

    /**
     * This field is nullable, so a missing key differs from false in equals and toString, though
     * the conversion treats both as false.
     */
    @SerializedName("ignore_ban_triggers")
    private var ignoreBanTriggers: Boolean? = null

    /**
     * Trigger names that name no EventType are dropped silently; a missing
     * ignore_ban_triggers becomes false.
     */
    fun toBatchNotifierConfig(): BatchNotifierConfiguration = BatchNotifierConfiguration(
        triggers = triggers.mapNotNull { EventType.findByName(it) },
        maxSize = maxSize,
        maxIdleMillis = maxIdleMs,
        ignoreBanTriggers = ignoreBanTriggers ?: false,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BatchNotifierConfigDTO) return false
        if (triggers != other.triggers) return false
        if (maxSize != other.maxSize) return false
        if (maxIdleMs != other.maxIdleMs) return false
        if (ignoreBanTriggers != other.ignoreBanTriggers) return false
        return true
    }

    override fun hashCode(): Int {
        var result = triggers.hashCode()
        result = 31 * result + maxSize
        result = 31 * result + maxIdleMs.hashCode()
        result = 31 * result + (ignoreBanTriggers?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "BatchNotifierConfigDTO(triggers=$triggers, maxSize=$maxSize, maxIdle=$maxIdleMs, " +
            "ignoreBanTriggers=$ignoreBanTriggers)"
}
