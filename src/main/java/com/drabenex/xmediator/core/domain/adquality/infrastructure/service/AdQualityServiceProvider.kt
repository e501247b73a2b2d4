/*
 * service starts as an EmptyAdQualityService, so it is never null. name stays null until something
 * sets it.
 */
package com.drabenex.xmediator.core.domain.adquality.infrastructure.service

import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService

/** The ad-quality service in use, set once it initialized. */
object AdQualityServiceProvider {
    @JvmStatic
    var service: AdQualityService = EmptyAdQualityService()

    var name: String? = null
}
