/*
 * Bundles an initialization call's inputs: session id, test and verbose flags, plus user, app,
 * device, status, consent and stats details, with the behavioral time series and debugging allowed
 * to be null.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.Debugging

internal data class InitializationRequest(
    val sessionId : String,
    val test: Boolean,
    val verbose: Boolean,
    val userProperties: UserProperties,
    val appDetails: AppDetails,
    val device: Device,
    val appStatus: AdInfo2,
    val consent: CmpEnrichedConsent,
    val globalStatsReport: GlobalStatsReport,
    val behavioralStatsReportTimeSeries: BidResponse?,
    val debugging: Debugging?
)
