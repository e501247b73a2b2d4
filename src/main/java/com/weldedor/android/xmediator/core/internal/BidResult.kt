package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Either
import kotlin.time.Duration

/** A client bidder's answer for one bid slot, after [elapsedTime]. */
internal data class BidResult(
    val binding: BidSlotBinding,
    val result: Either<InstanceError, ClientBid>,
    val elapsedTime: Duration,
)
