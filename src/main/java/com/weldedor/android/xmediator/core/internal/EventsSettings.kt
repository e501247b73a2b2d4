/*
 * Pairs optional event sampling settings with the required batch notifier configuration.
 */
package com.weldedor.android.xmediator.core.internal

internal data class EventsSettings(
    val sampling: EventsSampling?,
    val batch: BatchNotifierConfiguration
)
