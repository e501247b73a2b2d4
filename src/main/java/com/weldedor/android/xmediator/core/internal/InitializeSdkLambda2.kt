package com.weldedor.android.xmediator.core.internal

import android.app.Application

import kotlinx.coroutines.CoroutineScope

/**
 * Initializes every registered property provider in registration order, then makes them the active
 * ones; one that throws stops the ones after it and leaves the active list as it was.
 */
internal fun initializeSettingsTask(application: Application): suspend CoroutineScope.() -> Unit = {
    SettingsRegistry.providers.forEach { it.initialize(application) }
    SettingsRegistry.activeProviders = SettingsRegistry.providers
}
