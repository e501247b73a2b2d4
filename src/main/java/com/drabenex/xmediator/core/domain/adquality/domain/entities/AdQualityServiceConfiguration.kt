package com.drabenex.xmediator.core.domain.adquality.domain.entities

import kotlin.time.Duration

/** The ad-quality service the backend names, loaded by class name. */
data class AdQualityServiceConfiguration(
    val name: String,
    val className: String,
    val params: Map<String, Any>,
    val initTimeout: Duration,
)
