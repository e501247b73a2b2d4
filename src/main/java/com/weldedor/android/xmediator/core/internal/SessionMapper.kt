/*
 * Turns a waterfall response into a Waterfall for the given lifecycle in one pass. Each instance
 * DTO is mapped by toConfiguration, and the confidence block gives the threshold and timeout.
 * Auto-refresh and autoload delay decide the refresh record, and the remaining fields are copied
 * or defaulted. The class keeps no state, so one instance can serve any number of calls.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration.Companion.milliseconds

/**
 * Maps a waterfall response DTO to the Waterfall domain object, filling in defaults for missing
 * fields.
 */
internal class SessionMapper {
    fun toSession(waterfallResponseDto: WaterfallResponseDto, lifecycle: AdLifecycle): Waterfall {
        // The response's instance order is kept, since map preserves order.
        val instances = waterfallResponseDto.instances.map { it.toConfiguration() }
        val confidence = waterfallResponseDto.confidence
        // Without confidence data the threshold is -1 and the timeout is Long.MAX_VALUE.
        val threshold = confidence?.threshold?.toInt() ?: -1
        val timeout = confidence?.timeout ?: Long.MAX_VALUE
        // An auto-refresh of 0 counts as missing, so it gives DefaultCapability below.
        val autoRefresh = waterfallResponseDto.autoRefresh?.takeIf { it != 0L }
        // A missing or zero autoload delay becomes 1, for example null gives 1 and 500 stays 500.
        val autoloadDelay = waterfallResponseDto.autoloadDelay?.takeIf { it != 0L } ?: 1L
        // Example: autoRefresh 30000 with a null autoloadDelay gives Milliseconds(30000, 1), while
        // an autoRefresh of 0 or null gives DefaultCapability whatever the delay.
        val refresh: BaseRecord = if (autoRefresh == null) DefaultCapability.instance else Milliseconds(autoRefresh, autoloadDelay)
        return Waterfall(
            id = waterfallResponseDto.waterfallId,
            adLifecycle = lifecycle,
            instances = instances,
            confidenceThreshold = threshold,
            confidenceTimeout = timeout,
            autoRefresh = refresh,
            notifyParams = waterfallResponseDto.notifyParams,
            nextPhase = waterfallResponseDto.nextPhase?.toPhaseEntity(),
            // Instance caching is off unless the server says true.
            serverBidsInstanceCaching = waterfallResponseDto.serverBidsInstanceCaching ?: false,
            waterfallInfo = WaterfallInfo(waterfallResponseDto.cacheReason),
            // Extra time is read as milliseconds, for example 250 gives a 250 ms Duration; a missing
            // value gives null.
            resolutionExtraTime = waterfallResponseDto.resolutionExtraTime?.milliseconds,
        )
    }
}
