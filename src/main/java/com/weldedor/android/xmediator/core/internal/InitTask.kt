/*
 * Fetches the cmp configuration through ServiceLocator; execute must run in a coroutine.
 */
package com.weldedor.android.xmediator.core.internal

class InitTask {
    suspend fun execute() {
        ServiceLocator.cmp.fetchConfig()
    }
}
