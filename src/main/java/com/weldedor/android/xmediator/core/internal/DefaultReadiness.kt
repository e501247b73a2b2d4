package com.weldedor.android.xmediator.core.internal

import android.app.Application
import kotlin.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * An initializer that is ready from the start: init does nothing, and every readiness query
 * returns true.
 */
object DefaultReadiness : SdkInitializer2 {
    private val readyFlow = MutableStateFlow(true)
    override fun init(application: Application) {
        // No-op
    }

    override fun isReady(): Boolean = true
    override fun getState(): MutableStateFlow<Boolean> {
        return readyFlow
    }

    /**
     * Returns true at once without suspending, whatever the duration.
     */
    override suspend fun awaitReady(duration: Duration): Boolean {
        return true
    }
}
