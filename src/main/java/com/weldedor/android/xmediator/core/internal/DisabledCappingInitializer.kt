/*
 * Capping collector that only logs, at debug level, that the capping service stays off, ignoring
 * the settings passed to it.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class DisabledCappingInitializer : CappingCollector2 {
    override suspend fun collect(cappingSettings: CappingSettings) {
        XMediatorLogger.debug { disabledMessage }
    }

    private val disabledMessage: String get() = "Won't initialize capping service. Toggle is disabled."

}
