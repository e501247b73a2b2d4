/*
 * Outcome of one server bid for a load key: either an InstanceError or a ServerBid, plus the
 * measured latency.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Either
import kotlin.time.Duration

internal data class ServerBidResult internal constructor(
    val configuration: LoadKey,
    val value: Either<InstanceError, ServerBid>,
    val latency: Duration,
)
