/*
 * Tracks loaded ads that can expire and, on expiration, reports it and runs the callback kept for
 * that ad. startObserving stores one CallbackHolder per Loadable in a concurrent map and, when
 * reported expiration is enabled, sets an ExpirationListener2 on the ad. handleExpiration looks
 * the holder up, passes its load result to the listener from expirationCallbackProvider, then runs
 * the callback unless the ad declined a reload. clearCallback keeps the entry without its
 * callback, while stopObserving drops both the entry and that listener.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * Implementation of [AdConfigProvider]
 * Handles the mechanics of listening for ad expiration and invoking callbacks.
 */
internal class ExpirationService(
    private val expirationCallbackProvider: () -> ExpirationInfoListener,
) : AdConfigProvider {
    private companion object {
        fun expiredMessage(expirationInfo: AdapterExpirationInfo): String = "Handle expired: $expirationInfo"
        fun missingObservationMessage(): String = "Skipping callback because observation is null"
        fun skippedReloadMessage(): String = "Skipping callback because should_load_new_ad is false"
        fun callbackFailureMessage(throwable: Throwable): String = "ExpirationService callback threw: ${throwable.message}"
    }

    // Using ConcurrentHashMap for thread safety
    private val observations = ConcurrentHashMap<Loadable, CallbackHolder>()

    override fun startObserving(
        loadable: Loadable,
        handlerContext: InternalLoadResult,
        callback: (AdapterExpirationInfo) -> Unit,
    ) {
        // Non-Expirable ads are never stored, so handleExpiration finds no holder for them.
        val expirable = loadable as? Expirable ?: return

        // Observing an ad again updates its holder in place instead of adding another.
        synchronized(observations) {
            val existing = observations[loadable]
            if (existing != null) {
                existing.handlerContext = handlerContext
                existing.callback = callback
            } else {
                observations[loadable] = CallbackHolder(handlerContext, callback)
            }
        }

        // Install our expiration listener once, when reported expiration is enabled
        if (XMediatorToggles.isAdReportedExpirationEnabled) {
            // An existing ExpirationListener2 is kept, and any other listener is overwritten.
            if (expirable.expirationListener !is ExpirationListener2) {
                expirable.expirationListener = ExpirationListener2(this, loadable)
            }
        }
    }

    override fun clearCallback(loadable: Loadable) {
        // A later expiration of this ad is still reported through trackExpired but runs no
        // callback.
        observations[loadable]?.let { it.callback = null }
    }

    override fun stopObserving(loadable: Loadable) {
        observations.remove(loadable)
        val expirable = loadable as? Expirable ?: return
        // Listeners set by other code stay in place.
        if (expirable.expirationListener is ExpirationListener2) {
            expirable.expirationListener = null
        }
    }

    fun handleExpiration(
        loadable: Loadable,
        expirationInfo: AdapterExpirationInfo,
    ) {
        XMediatorLogger.debug(Category.expirationService) { expiredMessage(expirationInfo) }

        val holder = observations[loadable]
        if (holder == null) {
            XMediatorLogger.debug(Category.expirationService) { missingObservationMessage() }
            return
        }

        // Notify the expiration, then respect the ad's reload flag
        expirationCallbackProvider().trackExpired(holder.handlerContext, expirationInfo)

        // Skips only when the toggle is on and the extra is the Boolean false; missing extras, a
        // missing key or the string "false" still run the callback.
        val shouldSkip = XMediatorToggles.isAdExpirationReloadCheckFlagEnabled &&
            expirationInfo.extras?.get("should_load_new_ad") == false

        if (shouldSkip) {
            XMediatorLogger.debug(Category.expirationService) { skippedReloadMessage() }
            return
        }

        val callback = holder.callback ?: return
        // A throwing callback is logged as an error, not rethrown.
        runCatching { callback(expirationInfo) }
            .onFailure { XMediatorLogger.error(Category.expirationService) { callbackFailureMessage(it) } }
    }

    private class CallbackHolder(
        var handlerContext: InternalLoadResult,
        var callback: ((AdapterExpirationInfo) -> Unit)?,
    )
}

/** Told of every expiration the service handles, with the load of the expired ad. */
internal fun interface ExpirationInfoListener {
    fun trackExpired(result: InternalLoadResult, info: AdapterExpirationInfo)
}
