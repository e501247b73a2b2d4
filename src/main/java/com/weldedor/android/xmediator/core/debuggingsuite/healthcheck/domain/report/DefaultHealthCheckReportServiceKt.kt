/*
 * Defines two logging categories, HEALTH-CHECK for diagnostics and HEALTH-REPORT for JSON reports,
 * as extensions on Category's companion.
 */
@file:JvmName("DefaultHealthCheckReportServiceKt")

package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report

import com.drabenex.xmediator.core.utils.logging.Category

private val healthCheckCategory = Category("HEALTH-CHECK")
private val healthCheckReportCategory = Category("HEALTH-REPORT")

val Category.Companion.healthCheck get() = healthCheckCategory
val Category.Companion.healthCheckReport get() = healthCheckReportCategory
