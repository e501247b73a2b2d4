/*
 * An AdFormat keyed by a FullScreenType; equal keys give equal values.
 */
package com.weldedor.android.xmediator.core.internal

internal data class ResultKey(
    val key: FullScreenType
) : AdFormat()
