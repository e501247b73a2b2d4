/*
 * Publishes the capping settings to DefaultConfig, then has the repository load their config, and
 * only after both may start the controller's observation.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class DefaultCappingCollector(
    private val cappingController: CappingController,
    private val cappingRepository: AdRequestRepository,
) : CappingCollector2 {

    override suspend fun collect(cappingSettings: CappingSettings) {
        DefaultConfig.defaultSettings = cappingSettings
        cappingRepository.loadWaterfall(cappingSettings.config)
        // A disabled toggle or an empty item list skips observation, but the settings are still
        // stored and loaded above.
        if (XMediatorToggles.isCappingEnabled && cappingSettings.items.isNotEmpty()) {
            cappingController.observe(cappingSettings.timeoutMillis)
        }
    }
}
