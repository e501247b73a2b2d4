/*
 * Keeps recent log calls in a bounded in-memory buffer, each stamped with the injected clock's
 * time; clear returns a snapshot and empties the buffer.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.weldedor.android.xmediator.core.internal.Clock
import com.weldedor.android.xmediator.core.internal.SystemClock2

internal class CacheLogger(capacity: Int = 50, private val timeProvider: Clock = SystemClock2()) {

    val cache: LruList<CachedLog> = LruList(capacity)

    fun clear(): List<CachedLog> {
        val list = cache.toList()
        cache.clear()
        return list
    }

    fun log(category: Category, level: Level, message: () -> String) {
        // The message lambda is stored as given and is not invoked here.
        cache.add(CachedLog(timeProvider.now(), category, level, message))
    }
}
