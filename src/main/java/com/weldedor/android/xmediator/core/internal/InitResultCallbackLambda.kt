/*
 * Reports a successful initialization to the callback, passing the current session id and the
 * fallback strategy taken from the init response.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.Either

object InitResultCallbackLambda {

    internal operator fun invoke(
        callback: (InitResult, FallbackStrategy) -> Unit,
        initializer: ConfigRepository,
        result: Either<InitResult.Error, InitResponse>
    ) {
        // Requires result to be an Either.Success, because the cast is not checked first.
        callback(InitResult.Success(initializer.networkConfig.currentSession.id), (result as Either.Success).value.fallbackStrategy)
    }
}
