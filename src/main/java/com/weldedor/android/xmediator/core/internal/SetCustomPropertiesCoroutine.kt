/*
 * Passes the stored controller and custom properties to the static
 * FullscreenAdController.loadSuspend, and suspends until that call returns.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties

class SetCustomPropertiesCoroutine(
    private val repository: FullscreenAdController,
    private val customProperties: CustomProperties,
) {
    suspend fun execute() {
        FullscreenAdController.loadSuspend(repository, customProperties)
    }
}
