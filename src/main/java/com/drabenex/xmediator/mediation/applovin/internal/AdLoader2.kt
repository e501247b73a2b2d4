/*
 * Suspends until one ad load finishes and returns either an AdapterLoadError or the loaded ad as
 * Any.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * The Java loaders implement it as a suspending callback wrapper, with the continuation as their
 * last parameter; the result is the load's Either.
 */
interface AdLoader2 {
    suspend fun awaitAd(): Either<AdapterLoadError, Any>
}
