/*
 * Suspend function object that loads the partner's bidder through the owning ServerBidParamsLoader
 * and, when that succeeds, fetches its server bid params; the CoroutineScope argument is not used.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import kotlinx.coroutines.CoroutineScope
import kotlin.time.Duration

internal class ResolveAdapterLambda(
      private val owner: ServerBidParamsLoader,
      private val bidderInfo: Partner
    ) : suspend (CoroutineScope) -> ServerBidResult {
        override suspend fun invoke(scope: CoroutineScope): ServerBidResult {
            // When loadBidder returns null, the result is an InvalidClassname error keyed by
            // partner id and name, with zero duration.
            return owner.loadBidder(bidderInfo)?.let { owner.fetchServerParams(it) } ?: ServerBidResult(
                LoadKey(bidderInfo.id, bidderInfo.name),
                AdapterLoadError.InvalidClassname.toInstanceError().error(),
                Duration.ZERO
            )
        }
    }
