package com.weldedor.android.xmediator.core.internal

import kotlinx.serialization.Serializable

/** Body of POST xmediator/logs: the app and device a batch of log entries comes from. */
@Serializable
internal data class LogsRequestBody(
    val app: AppInfoLogDTO,
    val device: DeviceInfoLogDTO,
    val logs: List<LogEntryDTO>,
)
