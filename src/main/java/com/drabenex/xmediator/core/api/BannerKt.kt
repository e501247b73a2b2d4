/*
 * Decides whether a banner load result should use the impression callback. It looks up a
 * viewability configuration for the result's ad type and logs the chosen configuration at debug
 * level.
 */
@file:JvmName("BannerKt")

package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.InternalLoadResult
import com.weldedor.android.xmediator.core.internal.ViewabilityConfiguration
import com.weldedor.android.xmediator.core.internal.ViewabilityConfigurationService

@JvmName("useImpressionCallback")
internal fun InternalLoadResult.useImpressionCallback(
    viewabilityConfigurationService: ViewabilityConfigurationService
): Boolean {
    val adapterInstance = firstAdapterInstance
    val type: AdType = adType
    // With an adapter instance, the lookup uses its mediation key, mapped sub-network and the
    // placement id. Without one, the default configuration for the ad type is used.
    val configuration: ViewabilityConfiguration = if (adapterInstance != null) {
        viewabilityConfigurationService.findConfiguration(
            type,
            adapterInstance.information.mediationKey,
            adapterInstance.getMappedSubNetwork(),
            placementId
        )
    } else {
        viewabilityConfigurationService.findDefaultConfiguration(type)
    }
    XMediatorLogger.debug(Category.banner) { viewabilityConfigurationMessage(configuration) }
    return configuration.useImpressionCallback
}

/**
 * trimMargin drops the blank first and last lines and the "|" margin, leaving one line with the
 * configuration's string form.
 */
internal fun viewabilityConfigurationMessage(configuration: ViewabilityConfiguration): String = """
    |ViewabilityConfiguration from service $configuration
""".trimMargin()
