/*
 * Implements AdQualityService without any effect, and serves as the starting value of
 * AdQualityServiceProvider.service.
 */
package com.drabenex.xmediator.core.domain.adquality.infrastructure.service

import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import com.weldedor.android.xmediator.core.internal.NoOpAdQualityMonitor

/** In place while no ad-quality service is configured: watches nothing, blocks nothing. */
class EmptyAdQualityService : AdQualityService {
    override val sdkVersion: String = ""
    override val adapterVersion: String = ""

    /**
     * Ignores both arguments and returns Unit, so calling it any number of times changes nothing.
     */
    override fun initialize(context: Context, configuration: AdQualityServiceConfiguration) = Unit

    /**
     * Returns a new NoOpAdQualityMonitor on every call, whatever info is passed.
     */
    override fun monitor(info: AdQualityAdInfo): AdQualityAdMonitor = NoOpAdQualityMonitor()
}
