/*
 * Size subtype holding an optional maximum width, printed as Adaptive(maxWidth=…).
 */
package com.weldedor.android.xmediator.core.internal

internal data class AdaptiveSize(val maxWidth: Int?) : Size() {
    override fun toString(): String {
        return "Adaptive(maxWidth=$maxWidth)"
    }
}
