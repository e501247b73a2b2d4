/*
 * A stats entry for a failed adapter load, holding its latency, load error and price resolution
 * info.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlin.time.Duration

internal data class Failure(val latency: Duration, val adapterLoadError: AdapterLoadError, val resolutionInfo: PriceInfo2) : AbstractStatsEntry()
