/*
 * Bounded queue: add drops elements from the head until there is room, then appends.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

internal class LruList<T>(
    private val capacity: Int,
    private val delegate: Queue<T> = ConcurrentLinkedQueue<T>(),
) : Queue<T> by delegate {

    override fun add(element: T): Boolean {
        while (size >= capacity) {
            // A null poll means the queue is already empty, which ends the loop.
            poll() ?: break
        }
        return delegate.add(element)
    }
}
