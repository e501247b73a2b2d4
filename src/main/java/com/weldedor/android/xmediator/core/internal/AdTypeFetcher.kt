package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either

/** Loads a placement for an ad: the loaded ad, or why none loaded. */
internal interface AdTypeFetcher {

    suspend fun handleRequest(request: AdLoadData): Either<AdResult, AdTypeDefinition>

    fun onError(error: String)
}
