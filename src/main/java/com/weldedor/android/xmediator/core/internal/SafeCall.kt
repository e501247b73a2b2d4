/*
 * Being inline, safeCall lets block use the caller's locals and return from it. Only Exception
 * subclasses are caught, so Errors still propagate.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/** Runs [block], logging under [category] what it throws instead of letting it reach the caller. */
internal inline fun safeCall(category: Category, block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        XMediatorLogger.error(category) { "Call failed: $e" }
    }
}
