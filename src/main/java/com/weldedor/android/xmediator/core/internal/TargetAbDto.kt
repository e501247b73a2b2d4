/*
 * Holds a target id and a group, which Gson reads from the id and group keys. Equality and hashing
 * use both fields. toString prints them under the id and group labels.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class TargetAbDto(
    @field:SerializedName("id")
    private val targetId: Int,
    @field:SerializedName("group")
    private val group: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TargetAbDto) return false
        if (targetId != other.targetId) return false
        if (group != other.group) return false
        return true
    }

    override fun hashCode(): Int = 31 * targetId.hashCode() + group.hashCode()

    override fun toString(): String = "TargetABDTO(id=$targetId, group=$group)"
}
