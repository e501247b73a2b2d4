/*
 * Every vendor implements this contract. First initialize is called with the app context and the
 * backend configuration. Then monitor is called for each ad and returns an AdQualityAdMonitor
 * built from its AdQualityAdInfo. Both version properties are read-only strings.
 */
package com.drabenex.xmediator.core.domain.adquality.domain.service

import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration

/** An ad-quality vendor's service, loaded by the class name the backend sends. */
interface AdQualityService {
    /** Version of the vendor's SDK, shown by the debugging suite. */
    val sdkVersion: String

    /** Version of the vendor adapter, shown by the debugging suite. */
    val adapterVersion: String

    fun initialize(context: Context, configuration: AdQualityServiceConfiguration)

    fun monitor(info: AdQualityAdInfo): AdQualityAdMonitor
}
