/*
 * Pairs a session's id and start time with its uptime figures.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

data class SessionUptimeInfo(val id: String, val startDateMillis: Long, val uptime: UptimeInfo)
