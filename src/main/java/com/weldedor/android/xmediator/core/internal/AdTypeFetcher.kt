/*
 * The failure side, AdResult, comes first in the Either; AppDisabledError is one such AdResult.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either

/**
 * Loads a placement's ad for a fullscreen controller: the loaded ad, or why there is none
 * (PlacementDisabledError, AppDisabledError, NoFillResult, RequestErrorResult). onError hears
 * the placement of a loaded ad that was used up.
 */
internal interface AdTypeFetcher {
    suspend fun handleRequest(request: AdLoadData): Either<AdResult, LoadablePair>

    fun onError(error: String)
}
