/*
 * Gson-mapped user context: toModel converts every item to its domain form and uses 3 when
 * max_values is absent.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class UserContextDto(
    @SerializedName("values")
    private val values: List<UserContextItemDto>,
    @SerializedName("max_values")
    private val maxValues: Int? = null,
) {
    fun toModel(): UserContext = UserContext(
        values.map { it.toDomain() },
        maxValues ?: 3
    )
}
