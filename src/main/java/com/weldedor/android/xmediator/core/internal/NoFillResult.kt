/*
 * Ad result for a load with no fill; it wraps the load result and prints as "no_fill".
 */
package com.weldedor.android.xmediator.core.internal

internal data class NoFillResult(
    val loadResult: InternalLoadResult,
) : AdResult() {
    override fun toString(): String =
        "no_fill"

}
