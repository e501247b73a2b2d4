/*
 * Groups uptime figures; smartBuffer may be null, while sdk and session are non-null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

data class AdRepositoryGeneralInfo(
    val smartBuffer: UptimeInfo?,
    val sdk: UptimeInfo,
    val session: SessionUptimeInfo,
)
