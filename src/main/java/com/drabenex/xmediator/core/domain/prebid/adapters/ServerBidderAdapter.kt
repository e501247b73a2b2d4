/*
 * getServerParams suspends and yields either an AdapterLoadError or a ServerBidderAdapterResponse,
 * whose params map is what the backend receives.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse

/** Gives the params (e.g. a bidder token) the backend needs to run this network's auction. */
interface ServerBidderAdapter {
    suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse>
}
