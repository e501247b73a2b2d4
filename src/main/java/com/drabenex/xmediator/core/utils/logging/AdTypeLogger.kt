/*
 * Adds a placement and ad-instance prefix to each message and routes it to XMediatorLogger at the
 * chosen level, under a category named after the ad type.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Logs for one ad object under its ad type's category, prefixed with the placement and the ad
 * instance id, e.g. "[placement-1][a1b2] Called load".
 */
class AdTypeLogger(
    private val type: AdType,
    private val adInstanceId: String,
    private val placementId: String,
) {
    /**
     * Built from the ad type's longName, so all ads of one type share one category and one
     * configured level.
     */
    private val category = Category(type.longName)

    fun log(level: Level, message: () -> String) {
        // The prefix is added inside a new lambda, so the text is still built only when
        // XMediatorLogger evaluates the message.
        val prefixed = { "[$placementId][$adInstanceId] ${message()}" }
        when (level) {
            Level.DEBUG -> XMediatorLogger.debug(category, prefixed)
            Level.INFO -> XMediatorLogger.info(category, prefixed)
            Level.WARN -> XMediatorLogger.warning(category, prefixed)
            Level.ERROR -> XMediatorLogger.error(category, prefixed)
            Level.NONE -> Unit
        }
    }
}
