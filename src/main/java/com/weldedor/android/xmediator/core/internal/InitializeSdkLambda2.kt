package com.weldedor.android.xmediator.core.internal

import android.app.Application

import kotlinx.coroutines.CoroutineScope

/**
 * Runs every registered settings initializer in registration order; one that throws stops the ones
 * after it.
 */
internal fun initializeSettingsTask(application: Application): suspend CoroutineScope.() -> Unit = {
    SettingsRegistry.initializers.forEach { it.initialize(application) }
}
