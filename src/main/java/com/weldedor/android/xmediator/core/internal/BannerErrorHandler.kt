/*
 * Logs one banner lifecycle error at error level under the banner debug category, building the
 * message lazily from the throwable's string form.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class BannerErrorHandler(
    private val error: Throwable,
) {

    fun report() =
        XMediatorLogger.error(Category(BannerDebugCategory.tag)) {
            errorMessage(error)
        }

    private fun errorMessage(throwable: Throwable): String {
        return "Banner lifecycle handler error: $throwable"
    }
}
