/*
 * Only start and stop; what a sample holds is left to the implementation.
 */
package com.weldedor.android.xmediator.core.internal

/** Starts and stops memory sampling. */
internal interface MemorySampler {
    fun start()

    fun stop()
}
