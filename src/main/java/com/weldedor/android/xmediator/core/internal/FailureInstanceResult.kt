package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError
import kotlin.time.Duration

/** A waterfall instance that failed to load (or was skipped), after [latency]. */
internal data class FailureInstanceResult(
    override val information: InstanceInformation2,
    val latency: Duration,
    val instanceError: InstanceError,
) : LoadResultRaw()
