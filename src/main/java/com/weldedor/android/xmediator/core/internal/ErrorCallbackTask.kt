/*
 * Passes an error result's error to the callback with FallbackStrategy.NONE.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either

internal class ErrorCallbackTask(private val callback: (XMediatorError, FallbackStrategy) -> Unit, private val result: Either<XMediatorError, *>)  {
    suspend fun run() {
        // The cast requires result to be an Either.Error; any other value throws
        // ClassCastException.
        callback((result as Either.Error).error, FallbackStrategy.NONE)
    }
}
