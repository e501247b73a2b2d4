package com.weldedor.android.xmediator.core.internal

import android.app.Application
import kotlin.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Connectivity that is up from the start: initialize does nothing, and every connectivity query
 * returns true.
 */
object DefaultReadiness : SdkInitializer2 {
    private val readyFlow = MutableStateFlow(true)
    override fun initialize(application: Application) {
        // No-op
    }

    override val isConnected: Boolean = true
    override val connectedState: MutableStateFlow<Boolean> get() {
        return readyFlow
    }

    /**
     * Returns true at once without suspending, whatever the duration.
     */
    override suspend fun awaitConnected(timeout: Duration?): Boolean {
        return true
    }
}
