/*
 * Holds the Gson-parsed events configuration and converts it into EventsSettings.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class EventsConfigDTO(
    @SerializedName("sampling") private val sampling: EventsSamplingDTO?,
    @SerializedName("batch") private val batch: BatchNotifierConfigDTO,
) {
    /**
     * A missing sampling block stays null, while batch is declared non-null and is always
     * converted.
     */
    fun toDomain(): EventsSettings =
        EventsSettings(
            sampling = sampling?.toSamplingEvents(),
            batch = batch.toBatchNotifierConfig(),
        )
}
