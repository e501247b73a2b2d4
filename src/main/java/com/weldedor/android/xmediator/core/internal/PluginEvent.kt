/*
 * Serializes a plugin event with Gson under the names name, source, properties, lifecycle_payload
 * and sub_event. The sub-event is set to "ad_blocked" at construction and is not a constructor
 * parameter. equals and hashCode cover all five fields, so two events match only when every field
 * is equal, the nullable ones included.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

internal class PluginEvent(
    @SerializedName("name")
    private val name: String,
    @SerializedName("source")
    private val source: String,
    @SerializedName("properties")
    private val properties: JsonObject?,
    @SerializedName("lifecycle_payload")
    private val lifecyclePayload: Waterfall3?
) : AbstractBase() {
    @SerializedName("sub_event")
    private val subEvent: String = "ad_blocked"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluginEvent) return false

        if (name != other.name) return false
        if (source != other.source) return false
        if (subEvent != other.subEvent) return false
        if (properties != other.properties) return false
        if (lifecyclePayload != other.lifecyclePayload) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + subEvent.hashCode()
        // A null properties object adds 0; otherwise JsonObject's own hashCode is used through the
        // JsonElement type.
        result = 31 * result + ((properties as JsonElement?)?.hashCode() ?: 0)
        result = 31 * result + (lifecyclePayload?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "PluginEvent(name=$name, source=$source, subEvent=$subEvent, properties=$properties, lifecyclePayload=$lifecyclePayload)"
}
