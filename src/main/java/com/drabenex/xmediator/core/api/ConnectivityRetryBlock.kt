/*
 * Stores the latest connectivity state on the banner and logs it at debug level. It then has the
 * banner re-check its retry timer with the new flag.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.utils.logging.Level
import com.weldedor.android.xmediator.core.internal.MessageFormatter2

/**
 * Handles connectivity changes to pause/resume retries.
 */
internal class ConnectivityRetryBlock(
    private val banner: Banner
) {
    suspend operator fun invoke(online: Boolean) {
        banner.isOnline = online
        banner.log(Level.DEBUG) { connectivityMessage(online) }
        banner.updateRetryTimerState()
    }
    companion object {
        @JvmStatic
        fun connectivityMessage(online: Boolean) = MessageFormatter2.format("Retry connectivity changed: online=", online)
    }
}
