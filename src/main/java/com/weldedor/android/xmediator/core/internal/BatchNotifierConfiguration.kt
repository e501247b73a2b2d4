/*
 * Groups the event triggers, maximum size, idle limit in milliseconds and a flag for ignoring ban
 * triggers.
 */
package com.weldedor.android.xmediator.core.internal

internal data class BatchNotifierConfiguration(
    val triggers: List<EventType>,
    val maxSize: Int,
    val maxIdleMillis: Long,
    val ignoreBanTriggers: Boolean,
)
