/*
 * Holds two millisecond durations, one for active time, one for total time.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

data class UptimeInfo(val activeMillis: Long, val totalMillis: Long)
