/*
 * Turns a callback-based adapter load into a suspending call that returns either a load error or
 * the loadable paired with its load info. A listener bound to the continuation is installed before
 * load(), so the adapter's callbacks can resume the caller. If load() throws, the call resumes
 * with an unexpected error, and the throwable is logged at warning and debug levels.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class AdapterLoadLambda(
    private val owner: AdapterLoadOwner,
    private val loadable: Loadable
) {

    suspend operator fun invoke(): Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>> {
        return suspendCancellableCoroutine { continuation ->
            loadable.loadListener = LoadableContinuationListener(loadable, continuation)
            try {
                loadable.load()
            } catch (exception: Throwable) {
                continuation.resume(AdapterLoadError.Unexpected.error())
                XMediatorLogger.warning(
                    Category.adapterLoader,
                    SafeCallErrorMessage2(exception)
                )
                XMediatorLogger.debug(
                    Category.adapterLoader,
                    SafeCallErrorMessage(exception)
                )
            }
            // Registered after load(): a cancelled load detaches its listener, so a late callback
            // reaches nothing, and its loadable is destroyed on the main thread.
            continuation.invokeOnCancellation(LoadCancellationHandler(loadable, owner)::invoke)
        }
    }
}
