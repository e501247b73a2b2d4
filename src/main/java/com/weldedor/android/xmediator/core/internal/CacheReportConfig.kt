/*
 * Cache report settings: phase names, optional size limits and a partner filter.
 */
package com.weldedor.android.xmediator.core.internal

internal data class CacheReportConfig(
    val phases: List<String>,
    val maxSize: Int?,
    val maxPartnerSize: Int?,
    val partnerFilter: List<String>?,
)
