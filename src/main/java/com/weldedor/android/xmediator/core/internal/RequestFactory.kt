/*
 * Declares the two suspending waterfall lookups; each returns either an HttpError or a Waterfall.
 * find takes a full WaterfallRequest and findNext only AdRequestParams.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either

/** Source of waterfalls for a placement: the first one of a load, then the next phase. */
internal interface RequestFactory {
    suspend fun find(request: WaterfallRequest): Either<HttpError, Waterfall>

    suspend fun findNext(params: AdRequestParams): Either<HttpError, Waterfall>
}
