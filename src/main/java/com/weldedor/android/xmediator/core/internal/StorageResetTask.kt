/*
 * Clears the cache manager's storage while holding the replay dispatcher's semaphore.
 */
package com.weldedor.android.xmediator.core.internal

internal class StorageResetTask(private val owner: CacheManager) {
    suspend fun run() {
        owner.replayDispatcher.withSemaphore("") {
            owner.clearStorage()
        }
    }
}
