/*
 * Pairs an auto-refresh record with an optional impression timeout value.
 */
package com.weldedor.android.xmediator.core.internal

data class AdConfiguration(
    val autoRefresh: BaseRecord,
    val impressionTimeout: Long?
)
