/*
 * Gives read-only access to the sampled memory: the newest sample, which may be null, and every
 * retained one.
 */
package com.weldedor.android.xmediator.core.internal

/** Read side of the memory sample buffer: the newest sample and all retained samples, oldest first. */
internal interface QueueReader {
    fun latest(): MemorySample?

    fun readAll(): List<MemorySample>
}
