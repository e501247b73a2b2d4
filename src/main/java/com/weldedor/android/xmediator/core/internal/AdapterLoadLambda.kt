package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class AdapterLoadLambda(
    private val owner: AdapterLoadOwner,
    private val loadable: Loadable
) {

    /**
     * Suspends until the loadable's listener or a thrown load resumes the continuation.
     */
    suspend operator fun invoke(): Any? {
        return suspendCancellableCoroutine { continuation ->
            loadable.loadListener = LoadableContinuationListener(loadable, continuation)
            try {
                // A synchronous throw from load() becomes an Unexpected load error instead of
                // propagating to the caller.
                loadable.load()
            } catch (exception: Throwable) {
                continuation.resume(error(AdapterLoadError.Unexpected))
                XMediatorLogger.warning(
                    MainThreadRunner2.loaderTag,
                    SafeCallErrorMessage4(exception)
                )
                XMediatorLogger.debug(
                    MainThreadRunner2.loaderTag,
                    SafeCallErrorMessage(exception)
                )
            }
            // Registered after load() so a cancelled coroutine hands the loadable to
            // LoadFailureHandler.
            continuation.invokeOnCancellation(LoadFailureHandler(loadable, owner))
        }
    }
}
