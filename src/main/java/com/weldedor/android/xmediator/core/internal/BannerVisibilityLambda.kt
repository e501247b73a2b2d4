/*
 * Logs banner visibility changes at debug level under the banner debug category, and does nothing
 * else on a change.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class BannerVisibilityLambda {

    suspend operator fun invoke(visible: Boolean) {
        XMediatorLogger.debug(Category(BannerDebugCategory.tag)) { visibilityMessage(visible) }
    }

    companion object {
        /**
         * Produces text ending in ": true" when the banner becomes visible.
         */
        internal fun visibilityMessage(visible: Boolean): String = "Banner lifecycle handler - Received visibility change: $visible"
    }
}
