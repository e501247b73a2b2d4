package com.weldedor.android.xmediator.core.internal

/**
 * One SDK session: its id, its wall-clock start in milliseconds, and the milliseconds the app has
 * spent in the background during it.
 */
data class Session(
    val id: String,
    val startDate: Long,
    var inactiveDuration: Long = 0,
)
