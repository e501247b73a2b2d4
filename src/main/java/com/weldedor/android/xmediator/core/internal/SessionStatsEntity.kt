/*
 * Holds one session's id, start and durations, plus running totals per ad format: each format
 * counts impressions and sums eCPM, and itt, rew and apo also count closes and sum durations.
 * Every total starts at zero.
 */
package com.weldedor.android.xmediator.core.internal

internal data class SessionStatsEntity(
    val sessionId: String,
    val startedAt: Long,
    val activeDuration: Long,
    val totalDuration: Long,

    // per ad format totals
    val banImps: Int = 0,
    val sumBanEcpm: Double = 0.0,

    val ittImps: Int = 0,
    val sumIttEcpm: Double = 0.0,
    val ittCloses: Int = 0,
    val sumIttDuration: Long = 0,

    val rewImps: Int = 0,
    val sumRewEcpm: Double = 0.0,
    val rewCloses: Int = 0,
    val sumRewDuration: Long = 0,

    val apoImps: Int = 0,
    val sumApoEcpm: Double = 0.0,
    val apoCloses: Int = 0,
    val sumApoDuration: Long = 0,

    val natImps: Int = 0,
    val sumNatEcpm: Double = 0.0
)
