/*
 * Groups a client bidder's untyped slot list with its partner, network and initialization time.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork

internal data class ClientBidSlotWrapper(
    val bidSlot: List<*>,
    val partner: Partner,
    val bidderNetwork: ClientBidderNetwork,
    val initTime: Long,
)
